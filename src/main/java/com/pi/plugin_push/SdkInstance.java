package com.pi.plugin_push;

import com.aliyun.push.PushService;
import com.pi.plugin.interfaces.base.ISdkInstance;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;

/**
 * Lazy singleton holding the push service, registered once with the application context.
 */
public class SdkInstance implements ISdkInstance<PushService> {

    private static SdkInstance sSdkInstance = null;
    /**
     * Final and set in the constructor, so it is never null once getInstance returns.
     */
    private final PushService mPushService;

    private SdkInstance() {
        // The app key is read from the "aliyunpush" platform init config; a missing entry throws
        // from the constructor, so the next getInstance() tries again.
        mPushService = PushService.getInstance();
        // Registration runs only once per successful construction; later calls reuse the
        // registered service.
        mPushService.register(AppUtil.getApp(), SdkPlatform.getSdkPlatformListBean()
                .getSdkPlatformBean(SdkPlatform.ALIYUNPUSH).getInitConfig("app_key").value);
    }

    /**
     * Not synchronized: two threads making the first call at the same time could each register the
     * service.
     */
    public static SdkInstance getInstance() {
        if (sSdkInstance == null) {
            sSdkInstance = new SdkInstance();
        }
        return sSdkInstance;
    }

    @Override
    public PushService getSDKInstance() {
        return mPushService;
    }

    @Override
    public String getName() {
        // The same key the constructor reads its config from.
        return SdkPlatform.ALIYUNPUSH;
    }
}
