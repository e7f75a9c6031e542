// Stand-in for Tencent Tinker's ApplicationLike: the app's delegate that AutoTinkerApplication
// hands its base context and onCreate to. No patching.
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public abstract class ApplicationLike {

    private final Application application;

    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime,
                           Intent tinkerResultIntent) {
        // Keeps only application; Tinker keeps every argument.
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }
}
