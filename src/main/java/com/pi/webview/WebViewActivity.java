/*
 * Base Activity that shows one web page through a WebViewProxy and reports to the subclass hooks.
 * onCreate builds the proxy and starts its initialisation. Values 0–100 are core download
 * progress. 101 means ready: the view is attached to the subclass's container and the first URL
 * loads. A failure ends with onPageFinish(false). Each load arms a timeout on the main-thread
 * handler. Whichever comes first is reported: the finish or error report from the load callback,
 * which cancels the timeout, or the timeout itself, after which later reports are dropped.
 */
package com.pi.webview;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.blankj.utilcode.util.LogUtils;
import com.pi.constant.RunConfigJsonKey;
import com.pi.util.AppUtil;
import com.pi.util.BaseActivity;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;

public abstract class WebViewActivity extends BaseActivity {
    private WebViewProxy mWebView;
    /**
     * Bound to the main looper, because field initialisers run while the Activity is constructed;
     * the timeout runnable therefore runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    private boolean mIsAttach;
    private boolean mIsWebViewProxyInit;
    /**
     * Set by the timeout runnable and cleared at the start of each load.
     */
    private boolean mIsTimeOut;
    private Runnable mTimeoutRunnable = new Runnable() {
        // 超时执行
        @Override
        public void run() {
            mIsTimeOut = true;
            onPageFinish(false,"加载超时");
        }
    };
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mWebView = new WebViewProxy(this);
        initWebView();
    }
    private PiCallback<Integer> mLoadUrlCb = new PiCallback<Integer>() {
        @Override
        public void on(PiResult<Integer> result) {
            if (mIsTimeOut){
                //超时返回后,不做任何执行。
                return;
            }
            if (result.code == PiResult.PI_OK) {
                Integer returnInt = result.data;
                // 101 is the value the view sends when a load succeeds. Any other OK value is a
                // percentage; for example 40 goes to onProgressChanged(40).
                if (returnInt == 101) {
                    //取消超时内部处理
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    //加载完成
                    onPageFinish(true, result.msg);
                } else {
                    //加载进度
                    onProgressChanged(returnInt);
                }
            } else {
                //取消超时内部处理
                mHandler.removeCallbacks(mTimeoutRunnable);
                //加载完成,但出错
                onPageFinish(false, result.msg);
            }
        }
    };
    private void initWebView() {
        mWebView.initWebView(new PiCallback<Integer>() {
            @Override
            public void on(PiResult<Integer> result) {
                if (result.code == PiResult.PI_OK) {
                    Integer intValue = result.data;
                    // Values outside 0–100 other than 101 are ignored.
                    if (intValue >= 0 && intValue <= 100) {
                        onWebViewDownloadX5(intValue);
                    } else if (intValue == 101) {
                        mIsWebViewProxyInit = true;
                        // attachView sets this back to true on success, or throws.
                        mIsAttach = false;
                        attachView();
                        loadUrl();
                    }
                } else {
                    mIsWebViewProxyInit = false;
                    onPageFinish(false, "X5内核下载失败");
                }
            }
        });
    }
    private void attachView(){
        ViewGroup attachView = onWebViewAttach();
        // onPageFinish(false) runs before the exception, so the subclass is told of the failure
        // even though the exception propagates to the caller.
        if (attachView==null) {
            mIsAttach = false;
            onPageFinish(false, "界面展示失败");
            throw new NullPointerException("WebView添加到指定控件时,控件不能为空!子类" +
                    "onCreate()方法中,super.onCreate()应最后再调用!");
        } else {
            mWebView.attachView(attachView);
            mIsAttach = true;
        }
    }
    protected void loadUrl(){
        if (mIsWebViewProxyInit){
            if (!mIsAttach) {
                attachView();
            }
            //设定超时检测
            mIsTimeOut = false;
            // The default of 15000 ms stays when the configured text is missing or not a whole
            // number. For example, "20000" sets 20 s, while "20s" keeps 15 s.
            long timeout = 15000;
            String timeoutStr = AppUtil.getConfigStr(RunConfigJsonKey.CONNECT_URL_TIME_OUT_VALUE);
            try {
                timeout = Long.parseLong(timeoutStr);
            }catch (Exception e){
                LogUtils.d("runconfig.json中配置的超时时长(ms)格式不正确");
                e.printStackTrace();
            }
            // Posted before the load starts, so the timeout covers the whole load; an earlier
            // load's timeout still pending is dropped first.
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, timeout);
            //开始loadUrl
            String url = onWebViewLoadFirstUrl();
            HashMap<String, String> header = new HashMap<>();
            // The page's own URL is sent as its Referer header.
            header.put("Referer", url);
            mWebView.loadUrl(url, header, mLoadUrlCb);
        } else {
            // With no ready proxy, initialisation is retried; its ready report attaches the view
            // and calls loadUrl again.
            initWebView();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout stops onPageFinish from firing after the Activity is gone.
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mWebView!=null){
            mWebView.destroyWebView();
            mWebView = null;
        }
    }

    /**
     * isSuccess,是否加载成功,false==有错误,msg==结果信息
     */
    protected abstract void onPageFinish(boolean isSuccess,String msg);

    /**
     * Progress 0–100 of the browser core download, reported before the proxy is ready.
     */
    protected abstract void onWebViewDownloadX5(int progress);
    /**
     * Load progress 0–100 for the current page; not called after a timeout.
     */
    protected abstract void onProgressChanged(int progress);
    /**
     * Container the web view is added to; it must be non-null whenever the proxy reports ready.
     */
    protected abstract ViewGroup onWebViewAttach();
    /**
     * URL loaded on each call to loadUrl, including the one after initialisation.
     */
    protected abstract String onWebViewLoadFirstUrl();

}
