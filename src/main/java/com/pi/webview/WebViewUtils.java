/*
 * Decides whether the device's system WebView should be used instead of X5, based on the major
 * Chrome version parsed from a WebView user agent. shouldUseAndroidWebView reads an allowed
 * version range from app config, and for versions inside it fetches a JSON array of blacklisted
 * versions over HTTP. Every answer reaches the callback with PI_OK, and the blacklist path answers
 * asynchronously.
 */
package com.pi.webview;

import android.webkit.WebView;

import com.blankj.utilcode.util.LogUtils;
import com.pi.constant.RunConfigJsonKey;
import com.pi.util.AppUtil;
import com.pi.util.OkHttpUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * webView相关工具类
 */
public class WebViewUtils {
    /**
     * Lowercase, so it matches only after the user agent has been lowercased.
     */
    private final static String SPLIT_MARK = "chrome/";

    /**
     * 获取webView版本号
     *
     * @param webView 当前手机载入完整的webView实例
     * @return 当前手机系统WebView的版本号
     */
    public static int getWebViewVersionCode(WebView webView) {
        try {
            String userAgent = webView.getSettings().getUserAgentString();
            // Example: a user agent containing Chrome/87.0.4280.101 Mobile Safari/537.36 splits
            // into a last part starting "87.0.4280.101", and the text before its first dot gives
            // 87. Without the marker the whole string is parsed, and any exception, such as a
            // non-numeric prefix, returns 0.
            List<String> list = Arrays.asList(userAgent.toLowerCase().split(SPLIT_MARK));
            String versionName = list.get(list.size() - 1);
            String versionCode = versionName.substring(0, versionName.indexOf("."));
            return Integer.parseInt(versionCode);
        } catch (Exception e) {
            LogUtils.w("获取WebView版本号出错:" + e.getMessage());
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取版本结果,判断是否应该使用当前手机系统webView
     *
     * @param callback 结果回调
     * @param webView  当前手机载入完整的webView实例
     */
    public static void shouldUseAndroidWebView(final PiCallback<Boolean> callback, WebView webView) {
        if (callback == null) return;
        final int currVCode = getWebViewVersionCode(webView);
        // These defaults apply when a config value is missing or not an integer; each bound is
        // parsed separately.
        int minVCode = 60;
        int maxVCode = 88;
        try {
            minVCode = Integer.parseInt(AppUtil.getConfigStr(RunConfigJsonKey.WV_VERSION_MIN));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            maxVCode = Integer.parseInt(AppUtil.getConfigStr(RunConfigJsonKey.WV_VERSION_MAX));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("当前系统WebView版本号:" + currVCode, "打包限制的使用系统WebView区间:" + minVCode + "-" + maxVCode);
        // The range is inclusive. With the defaults, 60 and 88 qualify, while 59, 89 and the 0
        // from a parse failure go straight to false, meaning X5.
        if (minVCode <= currVCode && currVCode <= maxVCode) {
            OkHttpUtils.getInstance().getForString("http://client-cfg.example/webview-config/wv-version-blacklist.json", new OkHttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    LogUtils.d("联网请求WebView版本号黑名单,成功:" + data);
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            int vCode = jsonArray.getInt(i);
                            // A blacklist match answers false; no match, a response that cannot be
                            // parsed, or a network failure all answer true.
                            if (vCode == currVCode) {
                                callback.on(new PiResult<>(PiResult.PI_OK, false));
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("联网请求WebView版本号黑名单,失败(黑名单数据解析异常):" + e.getMessage());
                        e.printStackTrace();
                    }
                    callback.on(new PiResult<>(PiResult.PI_OK, true));
                }
                @Override
                public void onFail(Exception e) {
                    LogUtils.e("联网请求WebView版本号黑名单,失败:" + e.getMessage());
                    callback.on(new PiResult<>(PiResult.PI_OK, true));
                }
            });
        } else {
            callback.on(new PiResult<>(PiResult.PI_OK, false));
        }
    }

}
