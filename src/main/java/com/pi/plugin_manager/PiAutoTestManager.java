/*
 * Routes start and test-result calls to an auto-test plugin chosen by SDK name, using a map that
 * PluginUtils fills in the constructor. Neither method catches plugin exceptions, so they reach
 * the caller.
 */
package com.pi.plugin_manager;

import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin.interfaces.IPiAutoTestPlugin;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PiAutoTestManager {

    private Map<String, IPiAutoTestPlugin> plugins = new HashMap<>();

    public PiAutoTestManager() {
        // This call is made without try, so a failure while adding plugins propagates out of the
        // constructor.
        autoAddPlugins();
    }

    public void registerAndStart(PiCallback<JSONObject> callback, String sdkName) {
        IPiAutoTestPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "autotest plugin 1 not found, name = " + sdkName
                ));
            }
            return;
        }
        plugin.registerAndStart(callback);
    }

    /**
     * This method has no callback, so for an unknown sdkName the problem is only logged and the
     * result code and JSON are dropped.
     */
    public void testCallback(String sdkName, int code, String json) {
        IPiAutoTestPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            LogUtils.e("autotest plugin 2 not found, name = " + sdkName);
            return;
        }
        plugin.testCallback(code, json);
    }

    /**
     * 自动添加插件
     */
    private void autoAddPlugins() {
        PluginUtils.addPiAutoTestPlugins(plugins);
    }
}
