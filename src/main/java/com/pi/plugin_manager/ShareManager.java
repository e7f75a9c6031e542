/*
 * Forwards text and image sharing to a share plugin chosen by SDK name, from a map filled by
 * PluginUtils at construction. Both methods follow one path: look up the plugin, and report
 * PI_ERROR_PLUGIN_NO_FOUND on a non-null callback when it is absent. Otherwise they pass the
 * callback and config string through and turn any exception into PI_ERROR_PLUGIN_FAILED. The
 * config string is not parsed here; its format is left to the plugin.
 */
package com.pi.plugin_manager;

import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin.interfaces.ISharePlugin;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享管理器
 */
public class ShareManager {

    private Map<String, ISharePlugin> plugins = new HashMap<>();

    public ShareManager() {
        init();
    }

    private void init() {
        // A failure while adding plugins is logged and swallowed. The manager is still built, and
        // unknown names fall into the not-found path.
        try {
            autoAddPlugins();
        } catch (Exception e) {
            LogUtils.i("ShareManager init failed");
            e.printStackTrace();
        }
    }

    /**
     * 分享文字调用
     *
     * @param callback
     * @param sdkName
     * @param config
     */
    public void shareText(PiCallback<JSONObject> callback, String sdkName, String config) {
        ISharePlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "share plugin not found, sdkName = " + sdkName
                ));
            }
            return;
        }

        try {
            plugin.shareText(callback, config);
        } catch (Exception e) {
            // The exception is logged and its stack trace printed. The callback result also
            // carries sdkName and the full config string.
            LogUtils.e("三方分享文字出错:" + e.getMessage());
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "share plugin execute login failed, sdkName = " + sdkName + ", config = " + config
                ));
            }
            e.printStackTrace();
        }

    }

    /**
     * 分享图片调用
     *
     * @param callback
     * @param sdkName
     * @param config
     */
    public void shareImage(PiCallback<JSONObject> callback, String sdkName, String config) {
        ISharePlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "share plugin not found, sdkName = " + sdkName
                ));
            }
            return;
        }

        try {
            plugin.shareImage(callback, config);
        } catch (Exception e) {
            // Same handling as shareText; only the log prefix and the message text differ.
            LogUtils.e("三方分享图片出错:" + e.getMessage());
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "share plugin execute logout failed, sdkName = " + sdkName + ", config = " + config
                ));
            }
            e.printStackTrace();
        }

    }

    /**
     * 自动添加插件
     */
    private void autoAddPlugins() {
        PluginUtils.addSharePlugins(plugins);
    }
}
