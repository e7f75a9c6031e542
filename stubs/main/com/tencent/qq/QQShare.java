// Stand-in for the QQ open SDK's sharing (the QQ app it hands shares to is a host program): keeps each text or
// image file it is given, in order, and answers that the share completed.
package com.tencent.qq;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QQShare {
    public interface ShareListener {
        void onComplete(JSONObject result);
    }

    private static QQShare sInstance;
    private String mAppId;
    /** What was shared, in order. */
    private final List<JSONObject> mShared = new ArrayList<>();

    public static QQShare getInstance() {
        if (sInstance == null) {
            sInstance = new QQShare();
        }
        return sInstance;
    }

    public void init(Context context, String appId) {
        mAppId = appId;
    }

    public void shareText(String text, ShareListener listener) {
        share("text", text, listener);
    }

    public void shareImage(File image, ShareListener listener) {
        share("image", image.getAbsolutePath(), listener);
    }

    private void share(String type, String content, ShareListener listener) {
        Map<String, Object> shared = new LinkedHashMap<>();
        shared.put("type", type);
        shared.put("content", content);
        shared.put("app_id", mAppId);
        shared.put("completed", true);
        JSONObject result = new JSONObject(shared);
        mShared.add(result);
        listener.onComplete(result);
    }
}
