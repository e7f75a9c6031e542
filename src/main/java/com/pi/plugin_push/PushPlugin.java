package com.pi.plugin_push;

import com.pi.plugin.interfaces.IPushPlugin;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import org.json.JSONObject;

/**
 * 推送插件
 */
public class PushPlugin implements IPushPlugin {

    @Override
    public String getName() {
        // This call also creates the singleton, so it may be what first registers the service.
        return SdkInstance.getInstance().getName();
    }

    /**
     * Every later message reaches cb; a second call replaces the first callback.
     */
    @Override
    public void onPush(PiCallback<JSONObject> cb) {
        // The listener is set on the shared service, not on this plugin.
        SdkInstance.getInstance().getSDKInstance().setMessageListener(
                message -> cb.on(new PiResult<>(PiResult.PI_OK, message)));
    }
}
