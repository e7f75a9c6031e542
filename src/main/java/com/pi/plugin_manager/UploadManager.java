/*
 * Forwards upload requests carrying a JSON string to an upload plugin chosen by SDK name, from a
 * map filled by PluginUtils at construction. A missing plugin gives PI_ERROR_PLUGIN_NO_FOUND and a
 * thrown exception gives PI_ERROR_PLUGIN_FAILED, both on a non-null callback. That callback is
 * typed PiCallback<Object>.
 */
package com.pi.plugin_manager;

import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin.interfaces.IUploadPlugin;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

public class UploadManager {

    private final Map<String, IUploadPlugin> plugins = new HashMap<>();

    public UploadManager() {
        init();
    }

    private void init() {
        try {
            // A failure here is logged and swallowed, so construction still completes and lookups
            // go by whatever the map holds.
            autoAddPlugins();
        } catch (Exception e) {
            LogUtils.i("UploadManager init failed");
            e.printStackTrace();
        }
    }

    public void upload(PiCallback<Object> callback, String sdkName, String json) {
        IUploadPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "upload plugin not found, sdkName = " + sdkName
                ));
            }
            return;
        }

        try {
            plugin.upload(callback, json);
        } catch (Exception e) {
            // The exception is logged, reported with the full json string, and its stack trace
            // printed; it does not propagate to the caller.
            LogUtils.e("消息上报出错:" + e.getMessage());
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "upload plugin execute login failed: config = " + json
                ));
            }
            e.printStackTrace();
        }


    }

    /**
     * 自动添加插件
     */
    private void autoAddPlugins() {
        PluginUtils.addUploadPlugins(plugins);
    }
}
