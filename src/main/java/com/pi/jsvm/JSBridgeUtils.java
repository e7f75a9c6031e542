/*
 * Converts between JSON array text and Object arrays at the JS boundary: incoming arrays become
 * call arguments and outgoing results become JSON text.
 */
package com.pi.jsvm;

import android.text.TextUtils;

import com.pi.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Js与Java之间的参数转换工具
 */

 public final class JSBridgeUtils {


    /**
     * 将Json数组字符串转换为参数数组，其中的对象和数组元素以字符串形式保留
     */
    public static Object[] getParamsByJson(String paramsJson) throws Exception {
        // Null or empty input throws instead of yielding zero arguments.
        if (TextUtils.isEmpty(paramsJson)) {
            throw new Exception("Json转参数时出错:Json字符串为空!");
        } else {
            JSONArray jsonArray = new JSONArray(paramsJson);
            int length = jsonArray.length();
            Object[] params = new Object[length];
            for (int i = 0; i < length; i++) {
                Object value = jsonArray.get(i);
                // Nested objects and arrays are kept as their JSON text, e.g. [{"a":1},2] gives
                // the String {"a":1} and the number 2.
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    params[i] = jsonArray.getString(i);
                } else {
                    params[i] = value;
                }
            }
            return params;
        }
    }


    /**
     * 将对象数组转换为Json字符串
     */
    public static String getJsonByParams(Object[] data) {
        //判断参数是不是非法的
        if (data == null || data.length <= 0)
            return "[]";// 兼容处理，为了兼容Js的调用机制
        else {
            return JsonUtils.objToJson(data);
        }
    }

}
