/*
 * Forwards a named third-party call, its method type and a data string to a SpecialCallManager
 * owned by this instance, with results arriving through the JSON callback.
 */
package com.pi.api.platform;

import com.pi.jsvm.IApiContext;
import com.pi.plugin_manager.SpecialCallManager;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public class SpecialCall {

    private final SpecialCallManager mManager;

    public SpecialCall(IApiContext apiContext) {
        mManager = new SpecialCallManager();
    }

    /**
     * 调用特定第三方库的方法
     * @param cb
     * @param method 调用方法名
     * @param methodType 调用方法对应的类型
     */
    public void call(PiCallback<JSONObject> cb,String method, String methodType,String data) {
        mManager.call(cb,method,methodType,data);
    }
}
