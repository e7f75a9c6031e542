/*
 * Full-screen video ad plugin built on the openadsdk TTAdNative loader. The constructor reads the
 * slot ID from the shared platform config and fixes the orientation into an AdSlot. load requests
 * an ad and keeps it; show attaches an interaction listener and displays the stored ad on the
 * current activity's UI thread; destroy drops it. The close listener set by onClose is read only
 * when the ad closes, so it may be set or cleared at any time before then.
 */
package com.pi.plugin_ad_bytedance;

import android.app.Activity;
import android.content.res.Configuration;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.constant.AdKey;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

public class AdFullScreenPlugin implements IAdPlugin {
    /**
     * Last loaded ad. It is null before the first successful load and after destroy, and in that
     * case show reports PI_ERROR_AD_NO_LOAD.
     */
    private TTFullScreenVideoAd mttFullVideoAd;
    private String mAdId;
    private int mPriority;
    private AdSlot mAdSlot;
    private PiCallback<Boolean> mCloseCb;

    public AdFullScreenPlugin() {

        getAdId();

        // Read once at construction: a landscape configuration gives HORIZONTAL and anything else
        // gives VERTICAL. A later rotation leaves the slot unchanged.
        int orientation = Configuration.ORIENTATION_LANDSCAPE == AppUtil.getApp().getResources().getConfiguration().orientation
                ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL;
        mAdSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setOrientation(orientation)
                .build();
    }

    private void getAdId() {
        try {
            // Any null link in this chain (config never set, no csj platform, no fullscreen
            // feature or no fullscreen_id entry) throws a NullPointerException. The catch logs it
            // and leaves mAdId null.
            mAdId = SdkPlatform
                    .getSdkPlatformListBean()
                    .getSdkPlatformBean(SdkPlatform.CSJ)
                    .getFeatures(SdkPlatform.FUNCTION_AD_FULLSCREEN)
                    .getConfig(AdKey.ID_FULLSCREEN).value;
        } catch (Exception e) {
            LogUtils.e("获取广告位ID时出错,sdk_config.json中配置出错!");
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return SdkInstance.getInstance().getName();
    }

    /**
     * Success is signalled by calling cb with null, and failure by a PI_FAIL result carrying the
     * SDK code and message. Each successful load replaces the stored ad, and the cache
     * notifications are ignored.
     */
    @Override
    public void load(PiCallback<Object> cb) {

        LogUtils.d("load:穿山甲-全屏广告");
        SdkInstance.getInstance().getSDKInstance()
                .loadFullScreenVideoAd(mAdSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String errorInfo) {
                if (cb != null) {
                    cb.on(new PiResult<>(PiResult.PI_FAIL, "错误码ErrorCode:" + code + "错误信息ErrorInfo:" + errorInfo));
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                mttFullVideoAd = ad;
                if (cb != null) {
                    cb.on(null);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });

    }

    @Override
    public void show(PiCallback<Object> cb) {
        if (mttFullVideoAd != null) {
            // The listener is attached before showing so that its events reach the callers:
            // onAdShow reports success to cb as null, and onAdClose reports false to the close
            // listener.
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (cb != null) {
                        cb.on(null);
                    }
                }

                @Override
                public void onAdVideoBarClick() {

                }

                @Override
                public void onAdClose() {
                    if (mCloseCb != null) {
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK, false));
                    }

                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onSkippedVideo() {

                }
            });
            // showFullScreenVideoAd is posted to the current activity's UI thread instead of
            // running on the caller's thread.
            final Activity currentActivity = AppUtil.getCurrentActivity();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mttFullVideoAd.showFullScreenVideoAd(currentActivity);
                }
            });
        } else {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_ERROR_AD_NO_LOAD, "广告未加载."));
            }
        }
    }

    @Override
    public void destroy() {
        mttFullVideoAd = null;
    }

    @Override
    public void onClose(PiCallback<Boolean> cb) {
        // Only one close listener is kept; each call replaces the previous one.
        mCloseCb = cb;
    }

    @Override
    public void offClose() {
        mCloseCb = null;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public void setPriority(int priority) {
        mPriority = priority;
    }
}
