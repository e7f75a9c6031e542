package com.pi.api.platform;

import com.pi.jsvm.IApiContext;
import com.pi.plugin_manager.LoginManager;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public class Login {

    /**
     * Not final, unlike the other platform wrappers, though it is only assigned in the
     * constructor.
     */
    private LoginManager mManager;

    public Login(IApiContext apiContext) {
        // apiContext is not used.
        mManager = new LoginManager();
    }
    /**
     * 登录
     *
     * @param cb   回调
     * @param data 请求参数
     * @param data.scopes
     * 默认值为 ["base"]，暂时不需要填写，不填写时使用默认值。目前有 base 和 userInfo 两个 scope，获取 userInfo 时需要 base 权限。
     * @param data.reject 是否拒绝在未开启第三方账号配置时自动执行快速登录
     * @param data.provider 为指定登录方式，暂时不支持,不需要填写
     * @param data.onlyAuthorize 为仅授权不登录，暂时不支持,不需要填写
     * @param data.offLineStr IOS收起协议的文本
     */
    public void login(PiCallback<JSONObject> cb,String data) {
        // data is passed on as a raw String; its fields are the ones listed above.
        mManager.login(cb,data);
    }

    /**
     * 登出
     *
     * @param cb
     * @param str
     * Object data:平台插件登出入参
     */
    public void logout(PiCallback<Object> cb,String str) {
        mManager.logout(cb,str);
    }

    /**
     * 监听登录完成事件
     *
     * @param cb 监听登录完成事件
     * @param str 创建第三方账户信息参数
     */
    public void registerLoginCb(PiCallback<JSONObject> cb, String str) {
        mManager.registerLoginCb(cb,str);
    }

    /**
     * 取消监听登录完成事件
     *
     * @param cb
     * @param str
     */
    public void unRegisterLoginCb(PiCallback<Object> cb, String str) {
        // Takes a callback even though it unregisters.
        mManager.unRegisterLoginCb(cb,str);
    }

    /**
     * 注册登出回调
     *
     * @param cb
     * @param str
     */
    public void registerLogoutCb(PiCallback<Object> cb, String str) {
        // Registration and unregistration both pass through the same manager instance.
        mManager.registerLogoutCb(cb,str);
    }

    /**
     * 取消注册登出回调
     *
     * @param cb
     * @param str
     */
    public void unRegisterLogoutCb(PiCallback<Object> cb, String str) {
        mManager.unRegisterLogoutCb(cb,str);
    }
}
