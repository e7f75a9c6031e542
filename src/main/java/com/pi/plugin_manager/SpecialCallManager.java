/*
 * Forwards named method calls with JSON data to a plugin chosen by platform name, from a map
 * filled by PluginUtils at construction. methodName and jsonData pass through unchanged, and which
 * methods exist is decided by the plugin. A missing plugin yields PI_ERROR_PLUGIN_NO_FOUND and a
 * thrown exception yields PI_ERROR_PLUGIN_FAILED, both on a non-null callback.
 */
package com.pi.plugin_manager;

import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin.interfaces.ISpecialCall;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpecialCallManager {

    /**
     * Declaring it final fixes only the reference; PluginUtils still fills the map's contents in
     * place.
     */
    private final Map<String, ISpecialCall> plugins = new HashMap<>();

    public SpecialCallManager() {
        init();
    }

    private void init() {
        try {
            // A failure while adding plugins is logged and swallowed, so construction still
            // completes.
            autoAddPlugins();
        } catch (Exception e) {
            LogUtils.i("SpecialCallManager init failed");
            e.printStackTrace();
        }
    }

    public void call(PiCallback<JSONObject> callback, String platformName, String methodName, String jsonData) {
        ISpecialCall plugin = plugins.get(platformName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "SpecialCall plugin not found:, sdkName = " + platformName
                ));
            }
            return;
        }

        try {
            plugin.call(callback, methodName, jsonData);
        } catch (Exception e) {
            LogUtils.e("特殊调用出错:" + e.getMessage());
            if (callback != null) {
                // Unlike the not-found message, this one names jsonData but not the platform.
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "SpecialCall plugin execute login failed: config = " + jsonData
                ));
            }
            e.printStackTrace();
        }


    }

    /**
     * 自动添加插件
     */
    private void autoAddPlugins() {
        PluginUtils.addSpecialCallPlugins(plugins);
    }
}
