/*
 * Exposes automated-test hooks by forwarding each call to plugin-manager objects. A
 * PiAutoTestManager created once per instance handles registration and step reporting, while
 * apiAction builds a fresh AutoTestManager on every call.
 */
package com.pi.api.platform;

import com.pi.jsvm.IApiContext;
import com.pi.plugin_manager.AutoTestManager;
import com.pi.plugin_manager.PiAutoTestManager;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public class AutoTest {

    private final PiAutoTestManager mManager;

    /**
     * The API context is not kept; the manager is built without it.
     */
    public AutoTest(IApiContext apiContext) {
        mManager = new PiAutoTestManager();
    }

    /**
     * 注册并启动自动化测试
     *
     * @param cb
     * @param port
     */
    public void registerAndStart(PiCallback<JSONObject> cb, String port) {
        mManager.registerAndStart(cb, port);
    }

    /**
     * step 执行自动化测试，获取完成回调
     *
     * @param step
     * @param code
     * @param msg
     */
    public void testCallback(String step, int code, String msg) {
        mManager.testCallback(step, code, msg);
    }

    /**
     * 转发api调用到对应的自动化测试插件(BaseGameActivity 通过反射调用)
     */
    public void apiAction(PiCallback<JSONObject> cb, String sdkName, String webBack, String selenium, String service, String apiJson, int tag) {
        // No manager instance is reused across apiAction calls.
        new AutoTestManager().apiAction(cb, sdkName, webBack, selenium, service, apiJson, tag);
    }
}
