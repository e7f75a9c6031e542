package com.pi.plugin_quicksdk;

import com.pi.plugin.interfaces.base.ISdkInstance;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.quicksdk.QuickSdk;

/**
 * Lazy singleton holding QuickSDK, initialised once with the application context.
 */
public class SdkInstance implements ISdkInstance<QuickSdk> {

    private static SdkInstance sSdkInstance = null;
    private final QuickSdk mQuickSdk;

    private SdkInstance() {
        // The product code is read from the "quicksdk" platform init config; a missing entry throws
        // from the constructor, so the next getInstance() tries again.
        mQuickSdk = QuickSdk.getInstance();
        mQuickSdk.init(AppUtil.getApp(), SdkPlatform.getSdkPlatformListBean()
                .getSdkPlatformBean(SdkPlatform.QUICKSDK).getInitConfig("product_code").value);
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
    public QuickSdk getSDKInstance() {
        return mQuickSdk;
    }

    @Override
    public String getName() {
        return SdkPlatform.QUICKSDK;
    }

    /**
     * Hands an SDK answer on: its data when done, otherwise PI_FAIL with the SDK's message.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static QuickSdk.Callback answerTo(PiCallback cb) {
        // Any code other than CODE_OK becomes PI_FAIL and its data is dropped. The raw PiCallback
        // lets one adapter serve both the JSONObject and the Object callbacks.
        return (code, message, data) -> cb.on(code == QuickSdk.CODE_OK
                ? new PiResult(PiResult.PI_OK, data) : new PiResult(PiResult.PI_FAIL, message));
    }
}
