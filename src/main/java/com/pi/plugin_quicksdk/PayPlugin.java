/*
 * Passes pay data unchanged to QuickSDK. answerTo turns the SDK's answer into PI_OK with its data,
 * or PI_FAIL with its message.
 */
package com.pi.plugin_quicksdk;

import com.pi.plugin.interfaces.IPayPlugin;
import com.pi.util.PiCallback;

import org.json.JSONObject;

/**
 * QuickSDK支付插件
 */
public class PayPlugin implements IPayPlugin {

    @Override
    public String getName() {
        return SdkInstance.getInstance().getName();
    }

    @Override
    public void pay(PiCallback<JSONObject> cb, String payData) {
        SdkInstance.getInstance().getSDKInstance().pay(payData, SdkInstance.answerTo(cb));
    }
}
