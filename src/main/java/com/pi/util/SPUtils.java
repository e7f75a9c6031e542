/*
 * Stores and reads simple values in the private preferences file named appSpInfo. setParam picks
 * the editor method from the value's exact class and commits synchronously. getParam picks the
 * getter from the default's type, so callers must pass a default of the type that was stored.
 */
package com.pi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreference工具
 */
public final class SPUtils {

    private static final String APP_INFO = "appSpInfo";

    /**
     * 保存在手机中
     *
     * @param key   键
     * @param value 值
     */
    public static void setParam(String key, Object value) {
        // A null value writes nothing, so this cannot remove a key.
        if (value == null) return;

        // The match is on the simple class name, so a Double or any other unsupported type falls
        // through and commit runs with no change.
        String type = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = getEditor();
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            try {
                editor.putStringSet(key, (Set<String>) value);
            } catch (Exception e) {
                com.blankj.utilcode.util.LogUtils.e("set value Convert Set<String> failed: " + e.getMessage());
            }

        }

        editor.commit();
    }

    /**
     * 得到保存数据的方法，根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static <T> T getParam(String key, T defaultObject) {
        // SharedPreferences throws ClassCastException when the stored type differs from the
        // default's, e.g. an int read with a String default; only the Set branch catches it.
        SharedPreferences sp = AppUtil.getApp().getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return (T) sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return (T) (Integer) sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return (T) (Boolean) sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return (T) (Float) sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return (T) (Long) sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Set) {
            try {
                return (T) (sp.getStringSet(key, (Set<String>) defaultObject));

            } catch (Exception e) {
                return defaultObject;
            }
        }

        // A null default matches no branch and is returned as null without reading.
        return defaultObject;
    }

    public static void clearData() {
        SharedPreferences.Editor editor = getEditor();
        // Removes every key in appSpInfo.
        editor.clear();
        editor.commit();
    }

    /**
     * 得到SharedPreferences.Editor对象
     */
    private static SharedPreferences.Editor getEditor() {
        return AppUtil.getApp().getSharedPreferences(APP_INFO, Context.MODE_PRIVATE).edit();
    }
}
