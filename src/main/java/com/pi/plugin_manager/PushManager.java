/*
 * Forwards push requests to a push plugin chosen by SDK name, from a map filled by PluginUtils at
 * construction. A missing plugin is reported as PI_ERROR_PLUGIN_NO_FOUND and an exception from the
 * plugin as PI_ERROR_PLUGIN_FAILED. Each is reported only when the callback is not null.
 */
package com.pi.plugin_manager;

import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin.interfaces.IPushPlugin;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送管理器
 */
public class PushManager {

    private Map<String, IPushPlugin> plugins = new HashMap<>();

    public PushManager() {
        init();
    }

    private void init() {
        // Construction survives a failure here: it is logged and the map keeps whatever it held,
        // so onPush then reports not-found for absent names.
        try {
            autoAddPlugins();
        } catch (Exception e) {
            LogUtils.i("PushManager init failed");
            e.printStackTrace();
        }
    }

    /**
     * 推送调用
     *
     * @param callback
     * @param sdkName
     */
    public void onPush(PiCallback<JSONObject> callback, String sdkName) {
        IPushPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "push plugin not found, sdkName = " + sdkName
                ));
            }
            return;
        }
        try {
            // Results other than these two errors come from the plugin through the same callback.
            plugin.onPush(callback);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "push plugin execute login failed, sdkName = " + sdkName
                ));
            }
        }
    }

    /**
     * 自动添加插件
     */
    private void autoAddPlugins() {
        PluginUtils.addPushPlugins(plugins);
    }
}
