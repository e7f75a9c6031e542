/*
 * Wraps android.util.Log with one global threshold: a call gets through only when CURRENT_LEVEL is
 * at or below the method's level. The one-argument variants build their tag from the calling class
 * and method, read from the stack trace. registerDownloadLog first prunes older files in the
 * external cache Log directory. It then starts a logcat process that writes to a timestamped file
 * there, and unRegisterDownloadLog kills that process.
 */
package com.pi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Log日志工具
 */

@Deprecated
public final class LogUtils {

    /**
     * 下载log相关
     */
    private final static int MAX_LOCAL_LOG_NUM = 10;
    /**
     * The running logcat process, or null; at most one is kept, because each new registration
     * destroys the previous one first.
     */
    private static Process sLogProcess;

    private static final String TAG = "PiLog: ";

    /**
     * With CURRENT_LEVEL at INFO (3), v and d are dropped while i, w and e pass; NOTHING (6) is
     * above ERROR (5) and silences every method.
     */
    public final static int VERBOSE = 1;
    public final static int DEBUG = 2;
    public final static int INFO = 3;
    public final static int WARN = 4;
    public final static int ERROR = 5;
    public final static int NOTHING = 6;

    /**
     * Evaluated at class load, so AppUtil.getApp() must already return the application; debuggable
     * builds log everything, others start at INFO.
     */
    private static int CURRENT_LEVEL = LogUtils.isDebug(AppUtil.getApp()) ? VERBOSE : INFO;


    public static void v(String tag, String msg) {
        if (CURRENT_LEVEL <= VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (CURRENT_LEVEL <= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (CURRENT_LEVEL <= INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (CURRENT_LEVEL <= WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (CURRENT_LEVEL <= ERROR) {
            Log.e(tag, msg);
        }
    }

    /**
     * The tag is "PiLog: " plus the caller's class and method, e.g. "PiLog: com.x.Foo: bar".
     */
    public static void v(String msg) {
        if (CURRENT_LEVEL <= VERBOSE) {
            Log.v(TAG + getClassAndMethodName(), msg);
        }
    }

    public static void d(String msg) {
        if (CURRENT_LEVEL <= DEBUG) {
            Log.d(TAG + getClassAndMethodName(), msg);
        }
    }

    public static void i(String msg) {
        if (CURRENT_LEVEL <= INFO) {
            Log.i(TAG + getClassAndMethodName(), msg);
        }
    }

    public static void w(String msg) {
        if (CURRENT_LEVEL <= WARN) {
            Log.w(TAG + getClassAndMethodName(), msg);
        }
    }

    public static void e(String msg) {
        if (CURRENT_LEVEL <= ERROR) {
            Log.e(TAG + getClassAndMethodName(), msg);
        }
    }

    /**
     * 设置当前打印等级
     */
    public static void setLevel(int level) {
        // Out-of-range values are clamped, so 0 becomes VERBOSE and 9 becomes NOTHING.
        if (level < VERBOSE) level = VERBOSE;
        else if (level > NOTHING) level = NOTHING;
        CURRENT_LEVEL = level;
    }

    /**
     * 注册下载log
     */
    public static void registerDownloadLog(Context ctx) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File cacheDir = ctx.getExternalCacheDir(); // /Android/data/包名/cache
            File logDir = new File(cacheDir, "Log"); // /Android/data/包名/cache/Log/
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(logDir);

            File[] files = logDir.listFiles();
            if (files != null) {
                if (files.length > MAX_LOCAL_LOG_NUM) { // 只存储指定数量的日志
                    List<File> fileList = Arrays.asList(files);
                    // Files sort before directories, and names sort in descending order; names
                    // follow yyyyMMdd_HHmmss, so this puts the newest first, and every entry past
                    // the tenth is deleted. Pruning runs before the new file starts, so up to
                    // eleven logs can be present afterwards.
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            if (f1.isDirectory() && f2.isFile()) return 1;
                            if (f1.isFile() && f2.isDirectory()) return -1;
                            return f2.getName().compareTo(f1.getName());
                        }
                    });
                    for (int i = 0; i < fileList.size(); i++) {
                        if (i >= MAX_LOCAL_LOG_NUM)
                            com.blankj.utilcode.util.FileUtils.delete(fileList.get(i));
                    }
                }
            }

            try {
                Calendar c = Calendar.getInstance();

                // Calendar.MONTH counts from 0, hence the +1; -v time prefixes each logcat line
                // with its timestamp, and -f sends the output to the file.
                String commandLine = String.format("logcat -v time -f %s", String.format(logDir.getAbsolutePath() + "/%04d%02d%02d_%02d%02d%02d.txt",
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)
                ));

                // Stops any earlier logcat so it is not left running alongside the new one.
                unRegisterDownloadLog();
                sLogProcess = Runtime.getRuntime().exec(commandLine);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消下载log
     */
    public static void unRegisterDownloadLog() {
        if (sLogProcess != null) {
            sLogProcess.destroy();
            sLogProcess = null;
        }
    }

    /**
     * 是否是Debug状态
     */
    public static boolean isDebug(Context ctx) {
        boolean isDebug = false;
        try {
            // Any failure, such as a null ctx, is swallowed and reported as not debuggable.
            isDebug = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {

        }
        return isDebug;
    }

    private static String getClassAndMethodName() {
        // Frame 0 is this method and frame 1 the v/d/i/w/e wrapper, so frame 2 is the code that
        // called the logger.
        StackTraceElement thisMethodStack = (new Exception()).getStackTrace()[2];
        return thisMethodStack.getClassName() + ": " + thisMethodStack.getMethodName();
    }

    private static String getCallHierarchy() {
        StackTraceElement[] steArray = (new Exception()).getStackTrace();
        String ret = "";
        // Starting at 2 skips this method and its direct caller; each further frame is appended as
        // a tab-indented entry with its line number.
        for (int i = 2; i < steArray.length; i++) {
            ret += "\r\t" + steArray[i].getClassName() + "." + steArray[i].getMethodName() + "():" + steArray[i].getLineNumber();
        }
        return ret;
    }

    /**
     * 返回调用位置：at 类名方法名(文件名:行号)
     */
    private static String callMethodAndLine() {
        String result = "at ";
        // Index 2 skips this method and its caller inside this class, landing on that caller's
        // caller.
        StackTraceElement stackTraceElement = (new Exception()).getStackTrace()[2];
        result += stackTraceElement.getClassName();
        result += (stackTraceElement.getMethodName());
        result += "(" + stackTraceElement.getFileName();
        result += ":" + stackTraceElement.getLineNumber() + ")  ";
        return result;
    }
}
