package com.pi.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.pi.util.AppUtil;
import com.pi.util.DialogUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class X5WebView extends WebView {
    /**
     * A single result object is reused for every report. Progress reports set only code and data,
     * so msg still holds whatever the previous page finish wrote.
     */
    private PiResult<Integer> mUrlLoadResult;
    /**
     * Stays null until the three-argument loadUrl runs, and while it is null neither client
     * reports anything. Each later call replaces it.
     */
    private PiCallback<Integer> mPageFinishCallback;
    private Activity mActivity;
    private final String uAgent = " PI_ANDROID PI_WEBVIEW ";

    public X5WebView(Activity activity) {
        super(activity);
        mUrlLoadResult = new PiResult<>(0, 0);
        mActivity = activity;
        // Both the clients and the settings are in place before any caller can start a load.
        initClient(this);
        initSettings(this);
    }

    /**
     * This overload is the only place the callback is set; it then hands off to the engine's
     * two-argument loadUrl.
     */
    public void loadUrl(String url, Map<String, String> headers, PiCallback<Integer> callback) {
        mPageFinishCallback = callback;
        loadUrl(url, headers);
    }

    /**
     * If installing a client throws, the exception is logged and swallowed, and the view keeps
     * whatever clients were set before the throw.
     */
    private void initClient(X5WebView that) {
        try {
            that.setWebChromeClient(new MyWebChromeClient());
            that.setWebViewClient(new MyWebViewClient());
        } catch (Exception ex) {
            LogUtils.e("AndroidWebView初始化出错: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void initSettings(X5WebView that) {
        WebSettings webSettings = that.getSettings();
        webSettings.setUserAgentString(webSettings.getUserAgentString() + uAgent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Mode 2 (compatibility), as the system web view: an https page loads no http scripts.
        webSettings.setMixedContentMode(2);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // -1 is WebSettings.LOAD_DEFAULT, the normal cache-or-network mode.
        webSettings.setCacheMode(-1);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Fixing text zoom at 100 percent stops the system font size from rescaling page text.
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        // Fills the parent view; the params are RelativeLayout ones, so the view is expected to
        // sit in such a layout.
        that.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Remote debugging of page contents follows WebViewProxy.isDebug().
        that.setWebContentsDebuggingEnabled(WebViewProxy.isDebug());
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Returning true tells the engine not to show its own alert and to wait for this
            // dialog to settle the result.
            DialogUtils.createAlertDialog1(mActivity.getString(R.string.dialog_title_prompt), message, new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(View v, boolean isConfirm) {
                    if (isConfirm) {
                        jsResult.confirm();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String msg, String defVal, JsPromptResult jsPromptResult) {

            // On OK the page's prompt() receives the typed text; otherwise cancel makes prompt()
            // return null.
            DialogUtils.createInputDialog(msg, new DialogUtils.InputDialogClickListener() {
                @Override
                public void onClick(View v, boolean isOkClick, String input) {
                    if (isOkClick) {
                        jsPromptResult.confirm(input);
                    } else {
                        jsPromptResult.cancel();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String msg, JsResult jsResult) {
            // The page's confirm() returns true on OK and false on the other button.
            DialogUtils.createAlertDialog2(mActivity.getString(R.string.dialog_title_prompt), msg, new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(View v, boolean isOkClick) {
                    if (isOkClick) {
                        jsResult.confirm();
                    } else {
                        jsResult.cancel();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new window is a fresh view added over the opener in the opener's layout; the
            // engine loads the address the page asked for into it.
            X5WebView newWebView = new X5WebView(mActivity);
            ((ViewGroup) webView.getParent()).addView(newWebView);
            ((WebViewTransport) resultMsg.obj).setWebView(newWebView);
            // Sending the message hands the transport back, so the engine continues the load in
            // newWebView.
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Each progress step is reported as PI_OK with the percent in data; the finish report
         * later uses 101, a value above any percent.
         */
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            if (mPageFinishCallback != null) {
                mUrlLoadResult.code = PiResult.PI_OK;
                mUrlLoadResult.data = progress;
                mPageFinishCallback.on(mUrlLoadResult);
            }
        }

        @Override
        public void onCloseWindow(WebView webView) {

        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // ERROR messages are logged at error level, and every other level is logged verbosely
            // with the level added to the tag.
            ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
            switch (level) {
                case ERROR:
                    LogUtils.e("JS高层打印:", consoleMessage.message());
                    break;
                default:
                    LogUtils.v("JS高层打印:" + level, consoleMessage.message());
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Per-load error flag: onPageStarted clears it, onReceivedError sets it, and
         * onPageFinished reads it.
         */
        private boolean mIsLoadError = false;
        private String mErrMsg;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

            Uri uri = null;
            if (webResourceRequest != null) {
                uri = webResourceRequest.getUrl();
            }
            if (null != uri) {
                String url = uri.toString();
                // Only addresses starting with data:, file or http (which also covers https) go on
                // to load. For example, "tel:123" matches none of them, so it returns true and
                // nothing loads.
                if (!url.startsWith("data:") && !url.startsWith("file") && !url.startsWith("http")) {
                    return true;
                }
            }
            // A null request or URI also falls through to the default handling.
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.v("网页加载完成:onPageFinished:" + url);
            if (mPageFinishCallback != null) {
                if (mIsLoadError) {
                    mUrlLoadResult.code = PiResult.PI_FAIL;
                    mUrlLoadResult.msg = "错误:" + mErrMsg;
                    mUrlLoadResult.data = 0;
                } else {
                    mUrlLoadResult.code = PiResult.PI_OK;
                    mUrlLoadResult.msg = "加载成功";
                    mUrlLoadResult.data = 101;
                }
                mPageFinishCallback.on(mUrlLoadResult);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            try {
                String url = webResourceRequest.getUrl().toString();
                final String prefix = "local://android_assets/img/";
                if (url.contains(prefix)) {
                    url = url.replace(prefix, "");
                    try {
                        InputStream is = AppUtil.getApp().getAssets().open(url);
                        // Every asset served this way is labelled image/jpg, whatever its
                        // extension.
                        return new WebResourceResponse("image/jpg", "UTF-8", is);
                    } catch (FileNotFoundException ex) {
                        LogUtils.e("shouldInterceptRequest:报错:" + url, ex.getClass(), ex.getMessage());
                        ex.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            LogUtils.e("网页加载错误:", "errorCode=" + errorCode, "description=" + description, "failingUrl=" + failingUrl);
            mIsLoadError = true;
            mErrMsg = errorCode + " " + description + " " + failingUrl;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            LogUtils.d("开始加载网页:" + url);
            // Clearing this state means a successful load after a failed one reports PI_OK.
            mIsLoadError = false;
            mErrMsg = null;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Every certificate error cancels the request; nothing lets the page proceed past it.
            sslErrorHandler.cancel();
        }
    }

}
