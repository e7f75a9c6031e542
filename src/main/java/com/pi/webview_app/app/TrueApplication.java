/*
 * Supplies HookApplication with the Application objects it hosts: Tinker's application, this app's
 * own AppApplication, and two plugin applications created by reflection. Each plugin is looked up
 * by class name in its own try block. A plugin that is absent or fails to construct only prints a
 * stack trace, and the others still register.
 */
package com.pi.webview_app.app;

import android.app.Application;

import com.pi.webview_app.app.hookapp.HookApplication;
import com.tencent.tinker.AutoTinkerApplication;

public class TrueApplication extends HookApplication {


    //在此添加你的 application和apk里面的所有application
    @Override
    public void addApplications(AppConfig appConfig) {
        //Tinker
        appConfig.add(new AutoTinkerApplication());
        //加载自己的application
        appConfig.add(new AppApplication());
        //加载外部apk app
        try {
            // Requires a public no-argument constructor. If the class is not packaged,
            // ClassNotFoundException is caught below and this plugin is skipped.
            Class<?> ycApp = Class.forName("com.pi.plugin_yc.YcApplication");
            Application ycApplication = ((Application) ycApp.getConstructor().newInstance());
            appConfig.add(ycApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> dwApp = Class.forName("com.pi.plugin_dw.DwApplication");
            Application dwApplication = ((Application) dwApp.getConstructor().newInstance());
            appConfig.add(dwApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
