/*
 * Installs itself as the process-wide uncaught exception handler and keeps the previous one. On a
 * crash it writes a timestamped report file, then passes the exception on. init must run before
 * any crash, since mCrashDir is set there.
 */
package com.pi.webview_app.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理:把崩溃信息(时间、线程、堆栈)写入 files/crash/ 下的文件,再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mCrashDir;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mCrashDir = new File(context.getFilesDir(), "crash");
        // The handler in place before init is kept, so the usual crash handling still follows the
        // report.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Milliseconds in the name keep two crashes in the same second in separate files.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date());
        mCrashDir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(mCrashDir, "crash_" + time + ".txt")))) {
            writer.println("time: " + time);
            writer.println("thread: " + thread.getName());
            e.printStackTrace(writer);
        } catch (IOException ioe) {
            // A failed write is only printed; the crash still reaches the previous handler below.
            ioe.printStackTrace();
        }
        // There is no default handler on a plain JVM host
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }
}
