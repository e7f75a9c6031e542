/*
 * Converts between JSON text, Gson-mapped objects and org.json objects. jsonToMap walks org.json
 * values recursively into nested HashMaps. On failure it logs and returns whatever it has built so
 * far. objToJson and jsonToObj share one lazily built Gson that writes any JSONObject as its own
 * JSON. objToJSONObject feeds objToJson's output back through the org.json parser.
 */
package com.pi.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * Arrays become maps keyed by index strings, so [{"a":2}] yields {"0"={"a"="2"}}; nested
     * containers recurse, and object scalars are stored as trimmed strings.
     */
    public static Map<String, Object> jsonToMap(String content) {
        Map<String, Object> map = new HashMap<>();
        // A null or empty string throws here, through trim or charAt(0), and the catch turns that
        // into an empty map; an error midway keeps the entries added before it.
        try {
            content = content.trim();
            if (content.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object item = jsonArray.get(i);
                    if (item instanceof JSONArray || item instanceof JSONObject)
                        map.put(Integer.toString(i), jsonToMap(item.toString().trim()));
                    else map.put(Integer.toString(i), jsonArray.getString(i));
                }
            } else if (content.charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(content);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONArray || value instanceof JSONObject)
                        map.put(key, jsonToMap(value.toString().trim()));
                    else map.put(key, value.toString().trim());
                }
            } else {
                com.blankj.utilcode.util.LogUtils.e("jsonToMap方法异常:json字符串格式错误!");
            }
        } catch (Exception e) {
            com.blankj.utilcode.util.LogUtils.e("jsonToMap方法异常:" + e.getMessage());
        }
        return map;
    }

    /**
     * Built on first use by objToJson or jsonToObj and reused after that.
     */
    private static Gson sGson = null;

    /**
     * Writes an org.json JSONObject as the object itself; Gson alone would write its inner map field.
     */
    private static Gson newGson() {
        return new GsonBuilder().registerTypeHierarchyAdapter(JSONObject.class,
                (JsonSerializer<JSONObject>) (src, type, context) -> JsonParser.parseString(src.toString())).create();
    }

    public static String objToJson(Object obj) {
        if (sGson == null) sGson = newGson();

        return sGson.toJson(obj);
    }

    public static <T> T jsonToObj(String json, TypeToken<T> typeToken) {
        if (sGson == null) sGson = newGson();

        return sGson.fromJson(json, typeToken.getType());
    }

    /**
     * Returns null when the Gson output is not a JSON object, for example when obj is a List and
     * serializes to an array.
     */
    public static JSONObject objToJSONObject(Object obj) {
        String json = objToJson(obj);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
