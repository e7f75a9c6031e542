/*
 * Forwards payment requests to a pay plugin chosen by SDK name. Plugins are loaded into a
 * name-keyed map by PluginUtils at construction. A missing plugin is reported on the callback as
 * PI_ERROR_PLUGIN_NO_FOUND, and an exception from the plugin as PI_ERROR_PLUGIN_FAILED.
 */
package com.pi.plugin_manager;

import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin.interfaces.IPayPlugin;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值管理器
 */
public class PayManager {

    private Map<String, IPayPlugin> plugins = new HashMap<>();

    public PayManager() {
        init();
    }

    private void init() {
        // A failure while adding plugins is logged and swallowed. The manager is still built, and
        // later lookups go by whatever the map holds.
        try {
            autoAddPlugins();
        } catch (Exception e) {
            LogUtils.i("PayManager init failed");
            e.printStackTrace();
        }
    }

    /**
     * 充值调用
     *
     * @param callback
     * @param sdkName
     * @param jsonData
     */
    public void pay(PiCallback<JSONObject> callback, String sdkName, String jsonData) {
        IPayPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "pay plugin not found, sdkName = " + sdkName
                ));
            }
            return;
        }
        try {
            plugin.pay(callback, jsonData);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (callback != null) {
                // The failure message includes the sdkName and the raw jsonData passed to pay.
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "pay plugin execute login failed, sdkName = " + sdkName + ", config = " + jsonData
                ));
            }
        }
    }

    /**
     * 自动添加插件
     */
    private void autoAddPlugins() {
        PluginUtils.addPayPlugins(plugins);
    }
}
