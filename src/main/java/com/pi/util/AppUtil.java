/*
 * Holds state for the whole process: the application Context, a weak reference to the last resumed
 * Activity, a stack of activities that were created and not yet destroyed, and a string map of
 * settings loaded from the run_config.json asset. initApp must run first and receive the
 * Application, because it stores the context, registers the lifecycle callbacks that keep the
 * activity fields current, and loads the config. Until then getApp, getCurrentActivity and
 * getConfigStr return null. AssetsUtils reads assets through getApp, so the context must be stored
 * before readJsonFile runs.
 */
package com.pi.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Description: 获取app应用级别的上下文Context和当前running的Activity,以及Application初始化时读取的一些配置信息
 */
public final class AppUtil
{
    /**
     * Set by initApp; AssetsUtils gets its AssetManager through this context.
     */
    private static Context sContext;
    private static WeakReference<Activity> sCurrentActivityWeakRef;  //获取当前ActivityContext时需要的弱引用
    private static Stack<Activity> sActivityStack = new Stack<>();   //Activity堆栈,用于调试

    private static final String RUN_CONFIG_JSON_FILE_NAME = "run_config.json";
    /**
     * Filled once by initApp; a value that is not a string is logged and left out.
     */
    private static HashMap<String,String> sRunConfigMap = new HashMap<>();   //拷贝一次运行需要的一些基本配置

    public static void initApp(Context context)
    {
        // Logging is set up first so that messages from the later steps already use the global tag
        // and the file settings.
        initLog();
        // This must come before readJsonFile, which opens the asset through getApp.
        sContext = context;
        // The cast throws ClassCastException if anything other than the Application object is
        // passed to initApp.
        recordCurrentActivity((Application) context);
        readJsonFile(RUN_CONFIG_JSON_FILE_NAME,sRunConfigMap);
        // Logs the value stored under key0203, or null when that key is absent.
        LogUtils.i("该版本APP对应的Git版本号:" + getConfigStr("key0203"));
    }

    /**
     * 获取应用级别的Context
     */
    public static Context getApp()
    {
        return sContext;
    }

    /**
     * 获取当前运行在前台的Activity
     */
    public static Activity getCurrentActivity()
    {
        // Both this method and onActivityResumed lock on the class, so the reference is read and
        // replaced atomically. The result is null before the first resume or after the activity
        // has been garbage-collected.
        synchronized (AppUtil.class)
        {
            return sCurrentActivityWeakRef != null ? sCurrentActivityWeakRef.get() : null;
        }
    }

    public static String getConfigStr(String configKey)
    {
       // Returns null when the key is missing or when its value was skipped because it was not a
       // string.
       return sRunConfigMap.get(configKey);
    }

    /**
     * 退出App
     */
    public static void exitApp()
    {
        AppUtils.exitApp();
    }

    /**
     * 实时监听 "当前运行的Activity" 堆栈，变化
     */
    private static void recordCurrentActivity(Application applicationContext)
    {
        // Android calls these callbacks on the main thread as each activity changes state.
        applicationContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                // The stack is only read for the size in the debug log; it keeps strong references
                // until onActivityDestroyed removes them.
                sActivityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                synchronized (AppUtil.class)
                {
                    // A weak reference lets the activity be garbage-collected. It is only replaced
                    // on the next resume and never cleared on pause, so it can point to a paused
                    // or stopped activity.
                    sCurrentActivityWeakRef = new WeakReference<>(activity);

                    //调试Activity变化所用
                    LogUtils.d("当前展示Activity:" + activity.getLocalClassName(),
                               "Stack目前Activity容量:" + sActivityStack.size());
                }

            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // remove works by equality, so activities can be destroyed in any order, not just
                // the reverse of creation.
                sActivityStack.remove(activity);
            }
        });
    }


    /**
     * 此处注意Json要转成String后使用
     */
    private static void readJsonFile(String jsonFileName, HashMap<String,String> currJsonData)
    {
        //1.读取Json
        String jsonStr = AssetsUtils.getStringContent(jsonFileName);
        // isEmpty covers both the null that getStringContent returns on a read error and a file
        // that is empty.
        if (!TextUtils.isEmpty(jsonStr))
        {
            Map<String, Object> runConfigMap = JsonUtils.jsonToMap(jsonStr);
            for (String configKey : runConfigMap.keySet())
            {
                //2.提取目标数据
                try
                {
                    // A value that is not a String makes the cast throw; that key is logged and
                    // skipped, and the loop still copies the remaining keys.
                    currJsonData.put(configKey, (String) runConfigMap.get(configKey));
                } catch (Exception e)
                {
                    LogUtils.e(jsonFileName + "文件格式出错:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else
        {
            LogUtils.e(jsonFileName + "文件Json内容为空!");
        }

    }

    /**
     * 初始化调试Log工具
     */
    private static void initLog()
    {
        LogUtils.getConfig().setGlobalTag("PiLog");
        LogUtils.getConfig().setLog2FileSwitch(true); //记录日志
        // Only entries at debug level or above are written to the log file.
        LogUtils.getConfig().setFileFilter(LogUtils.D);
        // Log files older than seven days are deleted.
        LogUtils.getConfig().setSaveDays(7);
        // Header details such as thread and call site are printed only in debug builds.
        LogUtils.getConfig().setLogHeadSwitch(AppUtils.isAppDebug()); //仅Debug打印Log的Tag信息
        LogUtils.i("====================>>应用进度:应用Application初始化<<====================");
    }


    //[测试]是否开启日志落地
    @Deprecated
    private static void initLogLocal()
    {
        String logEnable = sRunConfigMap.get("key9527");

        //[测试用,灵活开启日志落地]
        if (TextUtils.equals(logEnable, "1995"))
        {
            // File logging is turned on only when key9527 matches the exact string compared above;
            // a missing key gives null, which turns it off.
            LogUtils.d("根据项目配置,打开日志落地");
            LogUtils.getConfig().setLog2FileSwitch(true);
        } else
            {
            LogUtils.d("根据项目配置,关闭日志落地");
            LogUtils.getConfig().setLog2FileSwitch(false);
        }
    }


}
