/*
 * Sends Tinker's info-level log lines to android.util.Log with the same tag and message.
 */
package com.pi.webview_app.tinker.Log;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Tinker的日志输出到 android.util.Log
 */
public class MyLogImp implements TinkerLog.TinkerLogImp {

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
