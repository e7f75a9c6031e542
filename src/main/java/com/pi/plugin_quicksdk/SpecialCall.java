/*
 * Calls any QuickSDK function by name, passing the method and params strings unchanged to
 * callFunction. answerTo maps the answer to PI_OK with data, or PI_FAIL with the message.
 */
package com.pi.plugin_quicksdk;

import com.pi.plugin.interfaces.ISpecialCall;
import com.pi.util.PiCallback;

import org.json.JSONObject;

/**
 * QuickSDK特有方法调用
 */
public class SpecialCall implements ISpecialCall {

    @Override
    public String getName() {
        return SdkInstance.getInstance().getName();
    }

    @Override
    public void call(PiCallback<JSONObject> cb, String method, String params) {
        SdkInstance.getInstance().getSDKInstance().callFunction(method, params, SdkInstance.answerTo(cb));
    }
}
