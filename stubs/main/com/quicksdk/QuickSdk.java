// Stand-in for QuickSDK (game sign-in and billing service): signs in a guest account made from the device id,
// tells the login and logout listeners, answers a few calls from what it holds, and answers every payment unpaid
// unless a test's own call has set it to answer paid. Nothing leaves the device.
package com.quicksdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuickSdk {
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = 1;
    public static final int CODE_UNPAID = 2;

    /** code CODE_OK with its data (which may be null), or another code with a message. */
    public interface Callback {
        void onResult(int code, String message, JSONObject data);
    }

    private static QuickSdk sInstance;
    private String mProductCode;
    private JSONObject mUser;
    private Callback mLoginListener;
    private Callback mLogoutListener;
    private boolean mAnswerPaid;

    public static QuickSdk getInstance() {
        if (sInstance == null) {
            sInstance = new QuickSdk();
        }
        return sInstance;
    }

    public void init(Context context, String productCode) {
        mProductCode = productCode;
    }

    public void login(String deviceId, Callback callback) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", "guest_" + deviceId);
        user.put("guest", true);
        user.put("product_code", mProductCode);
        mUser = new JSONObject(user);
        callback.onResult(CODE_OK, null, mUser);
        if (mLoginListener != null) {
            mLoginListener.onResult(CODE_OK, null, mUser);
        }
    }

    public void logout(Callback callback) {
        mUser = null;
        callback.onResult(CODE_OK, null, null);
        if (mLogoutListener != null) {
            mLogoutListener.onResult(CODE_OK, null, null);
        }
    }

    /** A null listener stops the answers. */
    public void setLoginListener(Callback listener) {
        mLoginListener = listener;
    }

    public void setLogoutListener(Callback listener) {
        mLogoutListener = listener;
    }

    public void pay(String orderJson, Callback callback) {
        JSONObject order;
        try {
            order = new JSONObject(orderJson).put("status", mAnswerPaid ? "paid" : "unpaid");
        } catch (JSONException e) {
            callback.onResult(CODE_FAILED, "order is no JSON object", null);
            return;
        }
        if (mAnswerPaid) {
            callback.onResult(CODE_OK, null, order);
        } else {
            callback.onResult(CODE_UNPAID, "unpaid: billing is not available", null);
        }
    }

    /** Only a test calls this: payments answer paid from then on. */
    public void setAnswerPaid(boolean paid) {
        mAnswerPaid = paid;
    }

    /** "getUserInfo" answers the signed-in user; any other method is unknown. */
    public void callFunction(String method, String params, Callback callback) {
        if (!"getUserInfo".equals(method)) {
            callback.onResult(CODE_FAILED, "unknown method: " + method, null);
        } else if (mUser == null) {
            callback.onResult(CODE_FAILED, "not signed in", null);
        } else {
            callback.onResult(CODE_OK, null, mUser);
        }
    }
}
