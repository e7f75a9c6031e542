/*
 * Lets the manifest's application host further Application objects. A subclass lists them in
 * addApplications. Each one is then attached by reflection to this application's base context and
 * shares its activity lifecycle callback list. onCreate, onTerminate, configuration and memory
 * callbacks are passed on in list order, each after this application has handled it.
 */
package com.pi.webview_app.app.hookapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿主Application:把 addApplications 中添加的多个Application挂到自己的base context上,并依次转发生命周期回调
 */
public abstract class HookApplication extends Application {

    private final AppConfig mAppConfig = new AppConfig();

    public abstract void addApplications(AppConfig appConfig);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // AppConfig is private and reaches only addApplications, here, so this call alone decides
        // which applications are hosted and attached.
        addApplications(mAppConfig);
        // Activities report their lifecycle to this (the manifest's) application only, so the added
        // ones keep their registered callbacks in this application's list.
        Object callbacks = ReflectUtil.getMember(Application.class, this, "mActivityLifecycleCallbacks");
        // Each added application gets the same list object. As a result, activity lifecycle
        // callbacks registered on it land in the list that activities report to.
        for (Application app : mAppConfig.mApplications) {
            ReflectUtil.setMember(Application.class, app, "mActivityLifecycleCallbacks", callbacks);
            // Application.attach: attachBaseContext plus the LoadedApk, as the system does for this one
            ReflectUtil.invoke(Application.class, app, "attach", new Class[]{Context.class}, new Object[]{base});
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each added application's onCreate runs after this one's, in the order addApplications
        // added them.
        for (Application app : mAppConfig.mApplications) {
            app.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (Application app : mAppConfig.mApplications) {
            app.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Application app : mAppConfig.mApplications) {
            app.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (Application app : mAppConfig.mApplications) {
            app.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (Application app : mAppConfig.mApplications) {
            app.onTrimMemory(level);
        }
    }

    /**
     * 要挂载的Application,按添加顺序
     */
    public static class AppConfig {
        private final List<Application> mApplications = new ArrayList<>();

        public void add(Application application) {
            mApplications.add(application);
        }
    }
}
