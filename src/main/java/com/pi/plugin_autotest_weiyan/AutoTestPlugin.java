/*
 * Connects the test service to the plugin interface. Each of its three forwarding methods passes
 * its arguments to the TestService singleton. Whatever answer the service returns is wrapped in a
 * PI_OK result for the caller's callback. Nothing here produces a failure code.
 */
package com.pi.plugin_autotest_weiyan;

import com.pi.plugin.interfaces.IAutoTestPlugin;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.weiyan.autotest.TestService;

import org.json.JSONObject;

/**
 * 自动化测试插件: hands each call to the test service and its answer back to cb.
 */
public class AutoTestPlugin implements IAutoTestPlugin {

    @Override
    public String getName() {
        return SdkPlatform.AUTOTEST_WEIYAN;
    }

    @Override
    public void registerRunScript(PiCallback<JSONObject> cb, String script) {
        TestService.getInstance().registerScript(script, answer -> cb.on(new PiResult<>(PiResult.PI_OK, answer)));
    }

    @Override
    public void testAttrCallback(PiCallback<JSONObject> cb, String key, Integer type) {
        TestService.getInstance().attribute(key, type, answer -> cb.on(new PiResult<>(PiResult.PI_OK, answer)));
    }

    @Override
    public void apiAction(PiCallback<JSONObject> cb, String targetInfoJson, String offsetXJson, String offsetYJson, String longClickJson, int times) {
        // The four JSON strings and the repeat count reach the service unchanged; none of them is
        // parsed or checked here.
        TestService.getInstance().action(targetInfoJson, offsetXJson, offsetYJson, longClickJson, times,
                answer -> cb.on(new PiResult<>(PiResult.PI_OK, answer)));
    }
}
