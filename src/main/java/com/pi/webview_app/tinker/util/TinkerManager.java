/*
 * Holds Tinker setup hooks. The application-like object is stored statically, and installTinker
 * hands its argument to TinkerInstaller. The crash-protect and retry hooks do nothing.
 */
package com.pi.webview_app.tinker.util;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * Tinker初始化管理
 */
public class TinkerManager {

    private static ApplicationLike sApplicationLike;

    public static void setTinkerApplicationLike(ApplicationLike appLike) {
        sApplicationLike = appLike;
    }

    /**
     * 补丁加载后快速崩溃时回退补丁;当前不加载补丁,无需处理
     */
    public static void initFastCrashProtect() {
    }

    /**
     * 补丁升级失败后是否重试;当前不下发补丁,无需处理
     */
    public static void setUpgradeRetryEnable(boolean enable) {
    }

    public static void installTinker(ApplicationLike appLike) {
        TinkerInstaller.install(appLike);
    }
}
