// Stand-in for Tencent Tinker's generated TinkerApplication: an Application that runs the app's
// ApplicationLike (com.pi.webview_app.tinker.TinkerApplicationLike). No patch is loaded.
package com.tencent.tinker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pi.webview_app.tinker.TinkerApplicationLike;
import com.tencent.tinker.entry.ApplicationLike;

public class AutoTinkerApplication extends Application {

    private ApplicationLike applicationLike;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationLike = new TinkerApplicationLike(this, 0, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), new Intent());
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }
}
