/*
 * Relays push-notification listening to a PushManager that each instance creates, passing the
 * callback and the push-type key through unchanged.
 */
package com.pi.api.platform;

import com.pi.jsvm.IApiContext;
import com.pi.plugin_manager.PushManager;
import com.pi.util.PiCallback;

import org.json.JSONObject;

public class Push {

    private final PushManager mManager;

    public Push(IApiContext apiContext) {
        mManager = new PushManager();
    }

    /**
     * 推送回调
     *
     * @param cb
     * @param key 监听的推送类型的 key 值
     */
    public void onPush(PiCallback<JSONObject> cb, String key) {
        mManager.onPush(cb, key);
    }
}
