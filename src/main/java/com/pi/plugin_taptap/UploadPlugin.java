/*
 * Reports game data to TapDB. upload parses a JSON string, chooses an action from its upload_type
 * field, calls the matching TapDB method and reports the result through the optional callback.
 * Success passes null to the callback, while an unknown type or a JSON parse error passes a
 * PiResult with a failure code and a message. getName goes through SdkInstance.getInstance, so
 * asking for the name also starts TapDB on first use.
 */
package com.pi.plugin_taptap;

import com.pi.plugin.interfaces.IUploadPlugin;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapTap上报插件
 */
public class UploadPlugin implements IUploadPlugin
{
    /**
     * These are the accepted upload_type values; each case reads its data from other keys of the
     * same JSON object.
     */
    final String USER = "user";
    final String NAME = "name";
    final String LEVEL = "level";
    final String SERVER = "server";
    final String CHARGE = "charge";
    final String CLEAR_USER = "clear_user";
    final String EVENT = "event";

    @Override
    public String getName()
    {
        return SdkInstance.getInstance().getName();
    }

    @Override
    public void upload(PiCallback<Object> callback, String uploadDataJsonStr)
    {
        try
        {
            JSONObject json = new JSONObject(uploadDataJsonStr);
            // If upload_type is missing, getString throws JSONException, which the catch below
            // turns into an error result.
            String uploadType = json.getString("upload_type");
            switch (uploadType)
            {
                case USER:
                    String userId = json.getString("user");
                    TapDB.setUser(userId);
                    break;
                case NAME:
                    String name = json.getString("name");
                    TapDB.setName(name);
                    break;
                case LEVEL:
                    // org.json's getInt also accepts a numeric string such as "12"; a non-numeric
                    // value throws JSONException.
                    int level = json.getInt("level");
                    TapDB.setLevel(level);
                    break;
                case SERVER:
                    String server = json.getString("server");
                    TapDB.setServer(server);
                    break;
                case CHARGE:
                    // Only amount is required; each optional field is passed as null when it is
                    // absent. For example, {"upload_type":"charge","amount":600} calls
                    // onCharge(null, null, 600, null, null).
                    long amount = json.getLong("amount");
                    String orderId = json.has("order_id") ? json.getString("order_id") : null;
                    String product = json.has("product") ? json.getString("product") : null;
                    String currencyType = json.has("currency_type") ? json.getString("currency_type") : null;
                    String payment = json.has("payment") ? json.getString("payment") : null;
                    TapDB.onCharge(orderId, product, amount, currencyType, payment);
                    break;
                case CLEAR_USER:
                    TapDB.clearUser();
                    break;
                case EVENT:
                    String eventId = json.getString("event_code");
                    // properties is read as a string and then parsed again as a JSONObject, so
                    // text that is not a JSON object throws JSONException.
                    String properties = json.has("properties") ? json.getString("properties") : null;
                    TapDB.onEvent(eventId, properties == null ? null : new JSONObject(properties));
                    break;
                // The early return keeps the success callback below from also being sent after the
                // failure result.
                default:
                    if (callback != null) {
                        callback.on(new PiResult<>(PiResult.PI_FAIL,"Json字符串中upload_type不正确,TapTap未知上报类型"));
                    }
                    return;
            }
            if (callback != null)
            {
                // null signals success; any failure reaches the callback as a PiResult instead.
                callback.on(null);
            }
        } catch (JSONException e)
        {
            // Only JSONException is caught here; other runtime exceptions from the TapDB calls go
            // on to the caller.
            if (callback != null)
            {
                String errReason = "Taptap消息上报时Json解析出错:" + e.getMessage();
                callback.on(new PiResult<>(PiResult.PI_ERROR_CATCH_EXCEPTION,errReason));
            }
            e.printStackTrace();
        }
    }
}
