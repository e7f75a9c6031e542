/*
 * Loads and shows a rewarded video ad through the LGAdManager from SdkInstance. The request object
 * is fixed in the constructor: configured slot id, orientation at construction time, reward name
 * and amount, and express mode on. load keeps the loaded ad and reports null to its callback on
 * success; show attaches interaction and download listeners and plays the ad on the current
 * activity's UI thread. The show callback learns of display and video errors, while the listener
 * from onClose learns of skips and closes. show without a prior successful load reports
 * PI_ERROR_AD_NO_LOAD.
 */
package com.pi.plugin_ad_ohy;

import android.content.res.Configuration;
import android.util.Log;

import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.pi.util.LogUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

/**
 * 激励广告
 */
public class AdRewardPlugin implements IAdPlugin {
    private int mPriority;
    private String TAG = "AdRewardPlugin:ohayoo";
    private PiCallback<Boolean> mCloseCb;
    private String mAdId;
    private LGRewardVideoAdDTO mAdSlot;
    /**
     * Filled by onRewardVideoAdLoad and cleared on close or destroy, so each loaded ad can be
     * shown once.
     */
    private LGRewardVideoAd rewardVideoAd;

    public AdRewardPlugin() {
        mAdId = getAdId();
        // Fixed at construction: 2 when the app is in landscape, otherwise 1. Later rotation does
        // not change the request.
        int videoPlayOrientation = AppUtil.getApp().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        mAdSlot = new LGRewardVideoAdDTO();
        mAdSlot.context = AppUtil.getApp();
        mAdSlot.codeID = mAdId;
        // These request values are the same for every load made by this instance.
        mAdSlot.userID = "user123";
        mAdSlot.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(1080, 1920);
        mAdSlot.rewardName = "金币";
        mAdSlot.rewardAmount = 1;
        mAdSlot.videoPlayOrientation = videoPlayOrientation;
        mAdSlot.isExpressAd = true;
    }

    private String getAdId() {
        String adId = null;
        try {
            // Reads platform ohy, feature reward, key reward_id. On any exception the id stays
            // null and the error is logged.
            adId = SdkPlatform.getSdkPlatformListBean().getSdkPlatformBean("ohy").getFeatures("reward")
                    .getConfig("reward_id").value;
        } catch (Exception e) {
            LogUtils.e("获取广告位ID时出错,sdk_config.json中配置出错!");
            e.printStackTrace();
        }
        return adId;
    }

    @Override
    public String getName() {
        return SdkInstance.getInstance().getName();
    }

    @Override
    public void load(PiCallback<Object> cb) {
        LogUtils.i(TAG, "load:ohy-load激励广告 slotid=" + mAdSlot.codeID + " isexpress=" + mAdSlot.isExpressAd);
        SdkInstance.getInstance().getSDKInstance().loadRewardVideoAd(mAdSlot, new LGAdManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.i(TAG, "onError: " + "code:" + code + ",message:" + message);
                if (cb != null) {
                    cb.on(new PiResult<>(PiResult.PI_FAIL, "错误码ErrorCode:" + code + "错误信息ErrorInfo:" + message));
                }
            }

            @Override
            public void onRewardVideoAdLoad(LGRewardVideoAd ad) {
                LogUtils.i(TAG, "onRewardVideoAdLoad");
                // Only the latest loaded ad is kept, so a second load before show replaces it.
                rewardVideoAd = ad;
                if (cb != null) {
                    cb.on(null);
                }
            }
        });
    }

    @Override
    public void show(PiCallback<Object> cb) {
        LogUtils.d("load:ohy-show激励广告");
        if (rewardVideoAd != null) {
            // Set anew on each show, so this call's cb receives onAdShow as PI_OK with true and
            // onVideoError as result code 0 with false.
            rewardVideoAd.setInteractionCallback(new LGRewardVideoAd.InteractionCallback() {
                @Override
                public void onAdShow() {
                    Log.e(TAG, "rewardVideoAd show");
                    if(cb!=null){
                        cb.on(new PiResult<>(PiResult.PI_OK,true));
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.e(TAG, "rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.e(TAG, "rewardVideoAd close");
                    // Dropping the ad here means a further show reports PI_ERROR_AD_NO_LOAD until
                    // load succeeds again.
                    rewardVideoAd = null;
                    if (mCloseCb != null) {
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK, true));
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.e(TAG, "rewardVideoAd complete");

                }

                @Override
                public void onVideoError() {
                    Log.e(TAG, "onVideoError error");
                    if (cb != null) {
                        cb.on(new PiResult<>(0, false));
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    // Reward verification is only logged; neither callback is told about it.
                    Log.e(TAG, "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                }

                @Override
                public void onSkippedVideo() {
                    Log.e(TAG, "onSkippedVideo");
                    // A skip reports false here. If the SDK then calls onAdClose, the same
                    // listener also gets true; nothing in this class holds back that second
                    // report.
                    if (mCloseCb != null) {
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK, false));
                    }
                }
            });
            rewardVideoAd.setDownloadCallback(new LGAppDownloadCallback() {
                @Override
                public void onIdle() {
                    Log.e(TAG, "onIdle");
                }
                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(TAG, "onDownloadActive");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(TAG, "onDownloadPaused");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(TAG, "onDownloadFailed");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.e(TAG, "onDownloadFinished,filename:" + fileName + ",appName:" + appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.e(TAG, "onInstalled,filename:" + fileName + ",appName:" + appName);
                }
            });
            // Showing is posted to the UI thread of the activity AppUtil reports as current, and
            // that activity is passed to the SDK.
            AppUtil.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardVideoAd.showRewardVideoAd(AppUtil.getCurrentActivity());
                }
            });
        } else {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_ERROR_AD_NO_LOAD, "广告未加载."));
            }
        }
    }

    /**
     * Only drops the ad reference; the close listener stays registered.
     */
    @Override
    public void destroy() {
        rewardVideoAd = null;
    }

    @Override
    public void onClose(PiCallback<Boolean> cb) {
        this.mCloseCb = cb;
    }

    @Override
    public void offClose() {
        this.mCloseCb = null;
    }

    @Override
    public int getPriority() {
        return this.mPriority;
    }

    @Override
    public void setPriority(int priority) {
        this.mPriority = priority;
    }
}
