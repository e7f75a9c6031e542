/*
 * Routes QuickSDK login and logout through the shared SdkInstance. SdkInstance.answerTo turns each
 * SDK answer into PI_OK with its data, or PI_FAIL with the SDK message. Registering and
 * unregistering set or clear the SDK's login or logout listener.
 */
package com.pi.plugin_quicksdk;

import com.blankj.utilcode.util.DeviceUtils;
import com.pi.plugin.interfaces.ILoginPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

/**
 * QuickSDK登录插件
 */
public class LoginPlugin implements ILoginPlugin {

    @Override
    public String getName() {
        return SdkInstance.getInstance().getName();
    }

    @Override
    public void login(PiCallback<JSONObject> cb) {
        // The id from DeviceUtils.getUniqueDeviceId is the identifier the login is made with.
        SdkInstance.getInstance().getSDKInstance().login(DeviceUtils.getUniqueDeviceId(), SdkInstance.answerTo(cb));
    }

    @Override
    public void logout(PiCallback<Object> cb) {
        SdkInstance.getInstance().getSDKInstance().logout(SdkInstance.answerTo(cb));
    }

    @Override
    public void registerLoginCb(PiCallback<JSONObject> cb) {
        SdkInstance.getInstance().getSDKInstance().setLoginListener(SdkInstance.answerTo(cb));
    }

    @Override
    public void registerLogoutCb(PiCallback<Object> cb) {
        SdkInstance.getInstance().getSDKInstance().setLogoutListener(SdkInstance.answerTo(cb));
    }

    @Override
    public void unRegisterLoginCb() {
        // Passing null clears the listener that registerLoginCb set.
        SdkInstance.getInstance().getSDKInstance().setLoginListener(null);
    }

    @Override
    public void unRegisterLogoutCb() {
        SdkInstance.getInstance().getSDKInstance().setLogoutListener(null);
    }
}
