/*
 * Static helpers that show a short or long Toast using the application context from
 * AppUtil.getApp(), so callers need no Activity. The int overloads take a string resource id.
 */
package com.pi.util;

import android.widget.Toast;

public final class ToastUtils {


    // 短时间显示Toast
    public static void showShort(String message) {
        Toast.makeText(AppUtil.getApp(), message, Toast.LENGTH_SHORT).show();
    }

    // 短时间显示Toast
    public static void showShort(int message) {
        Toast.makeText(AppUtil.getApp(), message, Toast.LENGTH_SHORT).show();
    }

    // 长时间显示Toast
    public static void showLong(String message) {
        Toast.makeText(AppUtil.getApp(), message, Toast.LENGTH_LONG).show();
    }

    // 长时间显示Toast
    public static void showLong(int message) {
        Toast.makeText(AppUtil.getApp(), message, Toast.LENGTH_LONG).show();
    }

}
