/*
 * Dispatches login, logout and login/logout callback registration to a login plugin chosen by SDK
 * name. The constructor fills a name-to-plugin map through PluginUtils. Every public method looks
 * up the plugin and reports PI_ERROR_PLUGIN_NO_FOUND on the callback if none exists; otherwise it
 * forwards the call inside a try block. An exception from the plugin becomes a
 * PI_ERROR_PLUGIN_FAILED result on the callback, so callers see failures through the callback
 * rather than as thrown exceptions. Each method skips every callback invocation when the callback
 * is null.
 */
package com.pi.plugin_manager;

import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin.interfaces.ILoginPlugin;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆管理器
 */
public class LoginManager {

    /**
     * Filled once from the constructor. A lookup with a name that was never added takes the
     * not-found path; this includes null, unless a null key was added.
     */
    private Map<String, ILoginPlugin> plugins = new HashMap<>();

    public LoginManager() {
        // This call is not wrapped in try, so a failure while adding plugins propagates out of the
        // constructor.
        init();
    }

    private void init() {
        autoAddPlugins();
    }

    /**
     * 登陆调用
     *
     * @param callback
     * @param sdkName
     */
    public void login(PiCallback<JSONObject> callback, String sdkName) {
        // Each method repeats the same lookup and guard, so an unknown sdkName never reaches a
        // plugin.
        ILoginPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "login plugin not found, name = " + sdkName
                ));
            }
            return;
        }
        try {
            // The plugin receives the caller's callback and reports the login result through it.
            // This manager only reports lookup and exception failures.
            plugin.login(callback);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "login plugin execute login failed, name = " + sdkName
                ));
            }
        }
    }

    /**
     * 登出调用
     *
     * @param callback
     * @param sdkName
     */
    public void logout(PiCallback<Object> callback, String sdkName) {
        ILoginPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "login plugin not found, name = " + sdkName
                ));
            }
            return;
        }
        try {
            // Unlike login, the exception is not logged here. The caller learns of it only through
            // the callback, and with a null callback it goes unreported.
            plugin.logout(callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "login plugin execute logout failed, name = " + sdkName
                ));
            }
        }

    }

    /**
     * 注册登陆回调
     *
     * @param callback
     * @param sdkName
     */
    public void registerLoginCb(PiCallback<JSONObject> callback, String sdkName) {
        ILoginPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "login plugin not found, name = " + sdkName
                ));
            }
            return;
        }
        try {
            // The callback object is passed through to the plugin; what it is called with
            // afterwards is decided by the plugin.
            plugin.registerLoginCb(callback);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "login plugin execute login failed, name = " + sdkName
                ));
            }
        }
    }

    /**
     * 注销登陆回调
     *
     * @param callback
     * @param sdkName
     */
    public void unRegisterLoginCb(PiCallback<Object> callback, String sdkName) {
        ILoginPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "login plugin not found, name = " + sdkName
                ));
            }
            return;
        }
        try {
            // The plugin's unregister takes no callback, so success is reported here by calling
            // the callback with null once the call returns without throwing.
            plugin.unRegisterLoginCb();
            if (callback != null) {
                callback.on(null);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "login plugin execute logout failed, name = " + sdkName
                ));
            }
        }

    }

    /**
     * 注册登出回调
     *
     * @param callback
     * @param sdkName
     */
    public void registerLogoutCb(PiCallback<Object> callback, String sdkName) {
        ILoginPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "login plugin not found, name = " + sdkName
                ));
            }
            return;
        }
        try {
            // Same forwarding as registerLoginCb, but for logout events, and the callback type is
            // PiCallback<Object> rather than JSONObject.
            plugin.registerLogoutCb(callback);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "login plugin execute login failed, name = " + sdkName
                ));
            }
        }
    }

    /**
     * 注销登出回调
     *
     * @param callback
     * @param sdkName
     */
    public void unRegisterLogoutCb(PiCallback<Object> callback, String sdkName) {
        ILoginPlugin plugin = plugins.get(sdkName);
        if (plugin == null) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_NO_FOUND,
                        "login plugin not found, name = " + sdkName
                ));
            }
            return;
        }
        try {
            // As in unRegisterLoginCb, a normal return is reported as callback.on(null), while an
            // exception yields PI_ERROR_PLUGIN_FAILED instead.
            plugin.unRegisterLogoutCb();
            if (callback != null) {
                callback.on(null);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.on(new PiResult(
                        PiResult.PI_ERROR_PLUGIN_FAILED,
                        "login plugin execute logout failed, name = " + sdkName
                ));
            }
        }
    }

    /**
     * 自动添加插件
     */
    private void autoAddPlugins() {
        // Fills the map in place; nothing else in this class adds or removes entries.
        PluginUtils.addLoginPlugins(plugins);
    }

}
