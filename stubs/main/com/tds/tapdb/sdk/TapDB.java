// Stand-in for the old TapDB SDK's TapDB (analytics): keeps the init config and the user state in
// memory and, once init has run, queues the charge and event records it is given; nothing is sent.
package com.tds.tapdb.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TapDB {
    private static String sAppId;
    private static String sChannel;
    private static String sVersion;

    private static String sUser;
    private static String sName;
    private static int sLevel;
    private static String sServer;

    /** Charge and event records in the order given, each a map of its fields. */
    private static final List<Map<String, Object>> sRecords = new ArrayList<>();

    public static void init(Context context, String appId, String channel, String version) {
        sAppId = appId;
        sChannel = channel;
        sVersion = version;
    }

    public static void setUser(String userId) {
        sUser = userId;
    }

    public static void setName(String name) {
        sName = name;
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void setServer(String server) {
        sServer = server;
    }

    public static void clearUser() {
        sUser = null;
        sName = null;
        sLevel = 0;
        sServer = null;
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        queue("charge", "order_id", orderId, "product", product, "amount", amount,
                "currency_type", currencyType, "payment", payment);
    }

    public static void onEvent(String eventId, JSONObject properties) {
        queue("event", "event_code", eventId, "properties", properties);
    }

    /** Before init (no app id) the record is dropped; each record carries the current user. */
    private static void queue(String type, Object... keyValues) {
        if (sAppId == null) {
            return;
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("type", type);
        record.put("user", sUser);
        for (int i = 0; i < keyValues.length; i += 2) {
            record.put((String) keyValues[i], keyValues[i + 1]);
        }
        sRecords.add(record);
    }
}
