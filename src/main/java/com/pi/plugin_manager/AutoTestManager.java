/*
 * Routes auto-test requests to a plugin chosen by SDK name. The constructor fills a name-to-plugin
 * map through PluginUtils. Each public method looks up the plugin for the given name and forwards
 * its remaining arguments unchanged. When no plugin is registered under that name, the callback,
 * if not null, gets a PI_ERROR_PLUGIN_NO_FOUND result and nothing is forwarded.
 */
package com.pi.plugin_manager;

import com.pi.plugin.interfaces.IAutoTestPlugin;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Autotest管理器
 */
public class AutoTestManager {

    /**
     * Keyed by SDK name. Within this class only autoAddPlugins writes to it, so the set of
     * reachable plugins is fixed once the constructor returns.
     */
    private Map<String, IAutoTestPlugin> plugins = new HashMap<>();

    public AutoTestManager() {
        // This call has no exception handling, so a failure while adding plugins propagates out of
        // the constructor.
        init();
    }

    private void init() {
        autoAddPlugins();
    }

    /**
     * 注册自动化脚本运行回调
     *
     * @param callback
     * @param sdkName
     * @param appKey
     */
    public void registerRunScript(PiCallback<JSONObject> callback, String sdkName, String appKey) {
        IAutoTestPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                // The numbered messages 1, 2 and 3 tell apart which of the three methods failed
                // its lookup.
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "autotest plugin 1 not found, name = " + sdkName
                ));
            }
            return;
        }
        // Exceptions thrown by the plugin are not caught here and reach the caller of this method.
        plugin.registerRunScript(callback, appKey);
    }

    /**
     * 转发属性测试调用到对应插件
     *
     * @param callback
     * @param sdkName
     * @param json
     * @param type
     */
    public void testAttrCallback(PiCallback<JSONObject> callback, String sdkName, String json, Integer type) {
        IAutoTestPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "autotest plugin 2 not found, name = " + sdkName
                ));
            }
            return;
        }
        plugin.testAttrCallback(callback, json, type);
    }

    /**
     * 转发api调用到对应插件
     *
     * @param callback
     * @param sdkName
     * @param webBack
     * @param selenium
     * @param service
     * @param apiJson
     * @param tag
     */
    public void apiAction(PiCallback<JSONObject> callback, String sdkName, String webBack, String selenium, String service, String apiJson, int tag) {

        IAutoTestPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "autotest plugin 3 not found, name = " + sdkName
                ));
            }
            return;
        }
        plugin.apiAction(callback, webBack, selenium, service, apiJson, tag);
    }

    /**
     * 自动添加插件
     */
    private void autoAddPlugins() {
        PluginUtils.addAutoTestPlugins(plugins);
    }

}
