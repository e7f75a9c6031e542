/*
 * A WebView set up for one host Activity: the constructor installs a chrome client and a page
 * client, then applies the settings. Load results reach the callback given to the three-argument
 * loadUrl through one shared PiResult object. The chrome client sends progress 0–100 with PI_OK.
 * The page client ends each load with PI_OK and data 101, or with PI_FAIL and data 0. JavaScript
 * alerts, confirms and prompts appear as app dialogs, popups open as new views stacked in the
 * opener's parent, and non-web schemes are not loaded.
 */
package com.pi.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.pi.util.AppUtil;
import com.pi.util.DialogUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class AndroidWebView extends WebView {
    /**
     * Receiver of load reports, set only by the three-argument loadUrl. A plain loadUrl keeps
     * whatever callback an earlier call left, and while it is null no reports are sent.
     */
    private PiCallback<Integer> mPageFinishCallback;
    /**
     * One result object is reused for every report. Progress reports set only code and data, so
     * msg still holds the text from the last finished load.
     */
    private PiResult<Integer> mUrlLoadResult;
    private Activity mActivity;
    /**
     * Marker tokens appended to the engine's default user agent; the leading space keeps them
     * separate from the existing text.
     */
    private final String uAgent = " PI_ANDROID PI_WEBVIEW ";

    public AndroidWebView(Activity context) {
        super(context, null);
        // Created before the clients are installed, because both clients write into it.
        this.mUrlLoadResult = new PiResult<Integer>(0,0);
        // The Activity supplies dialog title strings and is the context for popup views made in
        // onCreateWindow.
        this.mActivity = context;
        this.initClient(this);
        this.initSettings(this);
    }

    /**
     * Any exception from the superclass call is printed and swallowed, so setting the mode cannot
     * abort the caller.
     */
    public void setOverScrollMode(int val) {
        try {
            super.setOverScrollMode(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is stored before the load starts so the first progress report already reaches
     * it. It stays in place for later loads started with the two-argument form.
     */
    public void loadUrl(String url, Map<String, String> headers,PiCallback<Integer> cb) {
        this.mPageFinishCallback = cb;
        this.loadUrl(url, headers);
    }

    private void initClient(AndroidWebView v) {
        try {
            // If installing a client throws, the error is logged and the view keeps the engine's
            // default for any client not yet installed.
            v.setWebChromeClient(new AndroidWebView.MyWebChromeClient());
            v.setWebViewClient(new AndroidWebView.MyWebViewClient());
        } catch (Exception e) {
            LogUtils.e("AndroidWebView初始化出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void initSettings(AndroidWebView v) {
        WebSettings settings = v.getSettings();
        String uaSettings = settings.getUserAgentString() + uAgent;
        settings.setUserAgentString(uaSettings);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // Compatibility mode lets an https page load some http subresources, such as images,
        // instead of blocking all mixed content.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setLoadWithOverviewMode(true);
        // file: URLs may be opened, but scripts in them get no access to other file URLs or to
        // other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Together with multiple-window support, this makes window.open and target=_blank links
        // reach onCreateWindow in the chrome client.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Remote debugging follows WebViewProxy.isDebug(); this is a static switch that applies to
        // every WebView in the process.
        setWebContentsDebuggingEnabled(WebViewProxy.isDebug());
    }

    private class MyWebChromeClient extends WebChromeClient {
        private MyWebChromeClient() {
        }

        /**
         * Errors go to the error log; every other level is logged verbose with the level name in
         * the tag. The superclass result is returned unchanged.
         */
        public boolean onConsoleMessage(ConsoleMessage message) {
            ConsoleMessage.MessageLevel level = message.messageLevel();
            switch (level){
                case ERROR:
                    LogUtils.e("JS高层打印:",message.message());
                    break;
                default:
                    LogUtils.v("JS高层打印:" + level, message.message());
            }
            return super.onConsoleMessage(message);
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells the engine the app handles the alert; result.confirm() releases
            // it when the dialog's confirm button is pressed.
            DialogUtils.createAlertDialog1(mActivity.getString(R.string.dialog_title_prompt), message, new DialogUtils.DialogClickListener() {
                public void onClick(View v, boolean isConfirm) {
                    if (isConfirm) {
                        result.confirm();
                    }
                }
            });
            return true;
        }

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The text typed into the dialog becomes the value window.prompt returns in the page;
            // cancelling makes it return null.
            DialogUtils.createInputDialog(message, new DialogUtils.InputDialogClickListener() {
                public void onClick(View v, boolean isConfirm, String input) {
                    if (isConfirm) {
                        result.confirm(input);
                    } else {
                        result.cancel();
                    }

                }
            });
            return true;
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // window.confirm in the page gets true through result.confirm() and false through
            // result.cancel().
            DialogUtils.createAlertDialog2(mActivity.getString(R.string.dialog_title_prompt), message, new DialogUtils.DialogClickListener() {
                public void onClick(View v, boolean isConfirm) {
                    if (isConfirm) {
                        result.confirm();
                    } else {
                        result.cancel();
                    }
                }
            });
            return true;
        }

        /**
         * The popup is a fresh view added over the opener in the opener's layout; the engine loads
         * the URL the page asked to open into it.
         */
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup gets the same clients and settings as any AndroidWebView but no load
            // callback, so its progress is never reported.
            AndroidWebView newWebView = new AndroidWebView(mActivity);
            ((ViewGroup) view.getParent()).addView(newWebView);
            ((WebViewTransport)resultMsg.obj).setWebView(newWebView);
            // Sending the message hands the new view back to the engine; returning true says a
            // window was created.
            resultMsg.sendToTarget();
            return true;
        }

        public void onCloseWindow(WebView window) {
        }
        public void onProgressChanged(WebView view, int newProgress) {
            //在进度变化时调用
            super.onProgressChanged(view, newProgress);
            // Each progress change, 0 to 100, goes out as PI_OK with the percentage as data,
            // reusing the shared result object.
            if (mPageFinishCallback!=null){
                mUrlLoadResult.code = PiResult.PI_OK;
                mUrlLoadResult.data  = newProgress;
                mPageFinishCallback.on(mUrlLoadResult);
            }
        }
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            return true;
        }
    }

    /**
     * Tracks whether the current load hit an error between onPageStarted and onPageFinished, and
     * turns that into the final report.
     */
    private class MyWebViewClient extends WebViewClient {
        private boolean mIsLoadError = false;
        private String mErrMsg;
        //网站证书验证
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request, so such pages do not load.
            handler.cancel();
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.d("开始加载网页:"+url);
            // Clearing here keeps an error from a previous page from marking the new load as
            // failed.
            mIsLoadError = false;
            mErrMsg = null;
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.e("网页加载错误:","errorCode="+errorCode,"description="+description,"failingUrl="+failingUrl);
            mIsLoadError = true;
            // Example: errorCode -2, description "x" and failingUrl "u" give "-2 x u";
            // onPageFinished adds the 错误: prefix.
            mErrMsg = errorCode+" "+description+" "+failingUrl;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.v("网页加载完成:onPageFinished:"+url);

            if (mPageFinishCallback!=null){
                // Data 101 lies outside the 0–100 progress range, which lets the receiver tell a
                // finished load from a progress report. A failure sends data 0 with PI_FAIL.
                if (mIsLoadError){
                    mUrlLoadResult.code = PiResult.PI_FAIL;
                    mUrlLoadResult.msg = "错误:"+mErrMsg;
                    mUrlLoadResult.data  = 0;
                } else {
                    mUrlLoadResult.code = PiResult.PI_OK;
                    mUrlLoadResult.msg = "加载成功";
                    mUrlLoadResult.data  = 101;
                }
                mPageFinishCallback.on(mUrlLoadResult);
            }

        }

        //return true，拦截此次请求，WebView不再加载。其余交给默认处理
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri;
            // A null request or URL falls through to the default handling.
            if (request!=null){
                uri = request.getUrl();
            } else {
                uri = null;
            }
            if (uri!=null){
                String url = uri.toString();
                // The prefix checks accept data:, file and http, and "http" also matches https.
                // Any other scheme, for example tel:, returns true and is not loaded.
                if (!url.startsWith("data:") && !url.startsWith("file") && !url.startsWith("http")){
                    //如果不是网页类协议,则return true以拦截相关调用;
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                // If getting the URL throws, the outer catch returns the default handling.
                String url = request.getUrl().toString();
                String path = "local://android_assets/img/";
                if (url.contains(path)) {
                    url = url.replace(path, "");
                    InputStream inputStream = null;
                    try {
                        inputStream = AppUtil.getApp().getAssets().open(url);
                        // Every file served through this path gets the MIME type image/jpg.
                        return new WebResourceResponse("image/jpg", "UTF-8", inputStream);
                    } catch (FileNotFoundException e) {
                        LogUtils.e("shouldInterceptRequest:报错:"+url,e.getClass(),e.getMessage());
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, request);
            } catch (Exception e) {
                e.printStackTrace();
                return super.shouldInterceptRequest(view, request);
            }
        }
    }
}
