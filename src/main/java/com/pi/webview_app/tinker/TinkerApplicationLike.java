/*
 * Tinker application delegate. When the base context is attached, it installs MultiDex, configures
 * TinkerManager, and installs Tinker, keeping references to the host Application and the Tinker
 * instance. The setup order matters: MultiDex must come first, and upgrade retry must be enabled
 * before Tinker is installed, as the inline comments require.
 */
package com.pi.webview_app.tinker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.pi.webview_app.tinker.Log.MyLogImp;
import com.pi.webview_app.tinker.util.TinkerManager;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

public class TinkerApplicationLike extends ApplicationLike {

    private Application mApplication;

    private Tinker mTinker;

    /**
     * Forwards all arguments unchanged to ApplicationLike.
     */
    public TinkerApplicationLike(Application application, int tinkerFlags
            , boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime
            , long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag
                , applicationStartElapsedTime, applicationStartMillisTime
                , tinkerResultIntent);
    }

    //这个 onBaseContextAttached 一定要有
    @Override
    public void onBaseContextAttached(Context base) {

        Log.d("PiLog", "TinkerApplicationLike ========> onBaseContextAttached");
        super.onBaseContextAttached(base);
        mApplication = getApplication();
        Log.d("PiLog", "TinkerApplication是否为空:" + mApplication);
        initTinker(base);
    }

    /**
     * Lets code that holds only this delegate register callbacks on the host Application.
     */
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    private void initTinker(Context base) {
        // 多dex分包
        MultiDex.install(base);
        // Stored in TinkerManager before the crash protection, retry and install calls that
        // follow.
        TinkerManager.setTinkerApplicationLike(this);

        TinkerManager.initFastCrashProtect();
        //should set before tinker is installed
        TinkerManager.setUpgradeRetryEnable(true);
        //optional set logIml, or you can use default debug log
        TinkerInstaller.setLogIml(new MyLogImp());

        //installTinker after load multiDex
        //or you can put com.tencent.tinker.** to main dex
        TinkerManager.installTinker(this);
        // Fetched only after installTinker has run.
        mTinker = Tinker.with(getApplication());
    }
}
