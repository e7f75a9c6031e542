/*
 * Rewarded video ad plugin built on the openadsdk loader. The constructor builds an AdSlot from
 * the shared config's slot ID, the current orientation and fixed reward settings. load stores the
 * returned ad; show attaches an interaction listener and displays the ad on the current activity's
 * UI thread. The close listener gets true when the video completes and false on a skip or an early
 * close, and mIsComplete keeps a completed watch from also reporting false.
 */
package com.pi.plugin_ad_bytedance;

import android.app.Activity;
import android.content.res.Configuration;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.constant.AdKey;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

public class AdRewardPlugin implements IAdPlugin {

    private AdSlot mAdSlot;
    private TTRewardVideoAd mttRewardVideoAd;
    private String mAdId;
    private int mPriority;
    private PiCallback<Boolean> mCloseCb;
    /**
     * Per-show flag: it becomes true once the current video completes, and that makes the
     * following onAdClose stay silent.
     */
    private boolean mIsComplete;

    public AdRewardPlugin() {

        getAdId();

        // Orientation is fixed here from the current configuration, e.g. landscape gives
        // HORIZONTAL. The slot also carries a fixed reward, image size and user ID.
        int orientation = Configuration.ORIENTATION_LANDSCAPE == AppUtil.getApp().getResources().getConfiguration().orientation
                ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL;
        mAdSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")//用户id
                .setOrientation(orientation)
                .build();
    }

    private void getAdId() {

        try {
            // Each lookup in the chain can return null, including the config itself if it was
            // never set. The resulting exception is caught and logged, and mAdId stays null.
            mAdId = SdkPlatform
                    .getSdkPlatformListBean()
                    .getSdkPlatformBean(SdkPlatform.CSJ)
                    .getFeatures(SdkPlatform.FUNCTION_AD_REWARD)
                    .getConfig(AdKey.ID_REWARD).value;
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
     * Success stores the ad and then calls cb with null; failure sends PI_FAIL with the SDK's code
     * and message. A later load replaces the stored ad.
     */
    @Override
    public void load(PiCallback<Object> cb) {

        LogUtils.d("load:穿山甲-视频激励广告");
        SdkInstance.getInstance().getSDKInstance().loadRewardVideoAd(mAdSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String errorInfo) {
                if (cb != null) {
                    cb.on(new PiResult<>(PiResult.PI_FAIL, "错误码ErrorCode:" + code + "错误信息ErrorInfo:" + errorInfo));
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                if (cb != null) {
                    cb.on(null);
                }
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }
        });
    }

    @Override
    public void show(PiCallback<Object> cb) {
        if (mttRewardVideoAd != null) {
            // Reset for each show so that a completion from an earlier watch does not mute this
            // watch's close. For example, watch one completes, and watch two is closed early but
            // still reports false.
            mIsComplete = false;
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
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
                    // After a completed video the close listener already has its true.
                    if (mCloseCb != null && !mIsComplete) {
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK, false));
                    }
                }

                // Completion sends true, and the later close then sends nothing.
                @Override
                public void onVideoComplete() {
                    mIsComplete = true;
                    if (mCloseCb != null) {
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK, true));
                    }
                }

                // Playback errors go to the show callback, not to the close listener.
                @Override
                public void onVideoError() {
                    if (cb != null) {
                        cb.on(new PiResult<>(PiResult.PI_FAIL, "VideoError."));
                    }
                }

                // Reward verification is ignored; completion alone produces the true result.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                           String rewardName, int errorCode, String errorMsg) {
                }

                @Override
                public void onSkippedVideo() {
                    // A skip reports false at once. mIsComplete stays false, so a later onAdClose
                    // also reports false.
                    if (mCloseCb != null) {
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK, false));
                    }
                }
            });
            // showRewardVideoAd is posted to the current activity's UI thread instead of running
            // on the caller's thread.
            final Activity currentActivity = AppUtil.getCurrentActivity();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mttRewardVideoAd.showRewardVideoAd(currentActivity);
                }
            });
        } else {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_ERROR_AD_NO_LOAD, "广告未加载."));
            }
        }
    }

    /**
     * Only drops the reference; show then reports PI_ERROR_AD_NO_LOAD until a new load succeeds.
     */
    @Override
    public void destroy() {
        mttRewardVideoAd = null;
    }

    @Override
    public void onClose(PiCallback<Boolean> cb) {
        // Single slot: each call replaces the previous listener, and the listener is read at event
        // time.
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
        this.mPriority = priority;
    }
}
