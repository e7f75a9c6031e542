// Stand-in for the Aliyun push SDK (push service): registers the device with the app key and hands each message
// it receives to the listener as JSON. receive(...) stands in for the push server's delivery (a test calls it).
package com.aliyun.push;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushService {
    public interface MessageListener {
        void onMessage(JSONObject message);
    }

    private static PushService sInstance;
    private String mAppKey;
    private MessageListener mListener;

    public static PushService getInstance() {
        if (sInstance == null) {
            sInstance = new PushService();
        }
        return sInstance;
    }

    public void register(Context context, String appKey) {
        mAppKey = appKey;
    }

    public void setMessageListener(MessageListener listener) {
        mListener = listener;
    }

    /** A message for an unregistered device, or with no listener set, is dropped. */
    public void receive(String title, String content) {
        if (mAppKey == null || mListener == null) {
            return;
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("title", title);
        message.put("content", content);
        mListener.onMessage(new JSONObject(message));
    }
}
