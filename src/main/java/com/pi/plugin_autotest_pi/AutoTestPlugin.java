package com.pi.plugin_autotest_pi;

import com.pi.plugin.interfaces.IPiAutoTestPlugin;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.testpi.sdk.TestController;

import org.json.JSONObject;

/**
 * 自动化测试插件: each step the controller sends reaches the registered callback; testCallback
 * reports that step's result back.
 */
public class AutoTestPlugin implements IPiAutoTestPlugin {

    @Override
    public String getName() {
        return SdkPlatform.AUTO_TEST_PI;
    }

    @Override
    public void registerAndStart(PiCallback<JSONObject> cb) {
        // Every step is passed on as PI_OK; this plugin adds no error code of its own.
        TestController.getInstance().start(step -> cb.on(new PiResult<>(PiResult.PI_OK, step)));
    }

    @Override
    public void testCallback(int code, String msg) {
        // Code and message go to the controller as given.
        TestController.getInstance().report(code, msg);
    }
}
