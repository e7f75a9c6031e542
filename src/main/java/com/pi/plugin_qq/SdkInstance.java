package com.pi.plugin_qq;

import com.pi.plugin.interfaces.base.ISdkInstance;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.tencent.qq.QQShare;

/**
 * Lazy singleton holding the QQ share SDK, initialised once with the application context.
 */
public class SdkInstance implements ISdkInstance<QQShare> {

    private static SdkInstance sSdkInstance = null;
    /**
     * Final and set in the constructor, so it is never null once getInstance returns.
     */
    private final QQShare mQQShare;

    private SdkInstance() {
        // The app id is read from the "qq" platform init config; a missing entry throws from the
        // constructor, so the next getInstance() tries again.
        mQQShare = QQShare.getInstance();
        mQQShare.init(AppUtil.getApp(), SdkPlatform.getSdkPlatformListBean()
                .getSdkPlatformBean(SdkPlatform.QQ).getInitConfig("app_id").value);
    }

    /**
     * Not synchronized: two threads making the first call at the same time could each run init.
     */
    public static SdkInstance getInstance() {
        if (sSdkInstance == null) {
            sSdkInstance = new SdkInstance();
        }
        return sSdkInstance;
    }

    @Override
    public QQShare getSDKInstance() {
        return mQQShare;
    }

    @Override
    public String getName() {
        // The same key the constructor reads its config from.
        return SdkPlatform.QQ;
    }
}
