/*
 * Interstitial express ad plugin built on the openadsdk loader. The constructor builds an AdSlot
 * for one ad from the slot ID in the shared config. load stores the returned list; show renders
 * its first ad and displays it on the current activity once rendering succeeds; destroy destroys
 * every ad in the list. Show outcomes go to the callback passed to show, while dismissal goes to
 * the single listener set by onClose.
 */
package com.pi.plugin_ad_bytedance;

import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.constant.AdKey;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.List;

public class AdInterstitialPlugin implements IAdPlugin {

    private AdSlot mAdSlot;
    private String mAdId;
    /**
     * Ads from the last load. After a load that found none this may be null or empty, and show
     * treats both as not loaded.
     */
    private List<TTNativeExpressAd> mAds;
    private int mPriority;
    private PiCallback<Boolean> mCloseCb;

    public AdInterstitialPlugin() {

        getAdId();

        // Requests one ad, with an accepted express width of 300 and height 0.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0)
                .build();
    }

    private void getAdId() {
        try {
            // A config that was never set, or a missing platform, feature or interstitial_id
            // entry, throws inside the chain. The catch logs it and leaves mAdId null.
            mAdId = SdkPlatform
                    .getSdkPlatformListBean()
                    .getSdkPlatformBean(SdkPlatform.CSJ)
                    .getFeatures(SdkPlatform.FUNCTION_AD_INTERSTITIAL)
                    .getConfig(AdKey.ID_INTERSTITIAL).value;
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
     * A failed request and an empty result both report PI_FAIL; only a non-empty list reports
     * success, as null.
     */
    @Override
    public void load(PiCallback<Object> cb) {

        LogUtils.d("load:穿山甲-插屏广告");
        SdkInstance
                .getInstance()
                .getSDKInstance()
                .loadInteractionExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (cb != null) {
                    cb.on(new PiResult<>(PiResult.PI_FAIL, "ErrorCode:" + code + " ErrorInfo:" + message));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The list is stored before the check, so an empty result also overwrites an ad
                // loaded earlier.
                mAds = ads;
                if (ads == null || ads.size() == 0) {
                    if (cb != null) {
                        cb.on(new PiResult<>(PiResult.PI_FAIL, "没有广告"));
                    }
                } else {
                    if (cb != null) {
                        cb.on(null);
                    }
                }
            }
        });
    }

    @Override
    public void show(PiCallback<Object> cb) {
        if (mAds != null && mAds.size() > 0) {
            // Only the first ad is used, since setAdCount(1) asks for one.
            final TTNativeExpressAd ad = mAds.get(0);
            // The listener is set before render so that onRenderSuccess can call
            // showInteractionExpressAd. A render failure reports PI_FAIL to cb, and a dismissal
            // reports false to the close listener.
            ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (cb != null) {
                        cb.on(null);
                    }
                }

                @Override
                public void onAdDismiss() {
                    if (mCloseCb != null) {
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK, false));
                    }
                }

                @Override
                public void onRenderFail(View view, String errorInfo, int errorCode) {
                    if (cb != null) {
                        cb.on(new PiResult<>(PiResult.PI_FAIL, "ErrorCode:" + errorCode + " ErrorInfo:" + errorInfo));
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    ad.showInteractionExpressAd(AppUtil.getCurrentActivity());
                }
            });
            ad.render();

        } else {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_ERROR_AD_NO_LOAD, "广告未加载."));
            }
        }
    }

    @Override
    public void destroy() {
        // Each ad is destroyed before the list is dropped; afterwards show reports not loaded
        // until load runs again.
        if (mAds != null && mAds.size() > 0) {
            for (TTNativeExpressAd ad : mAds) {
                ad.destroy();
            }
        }
        mAds = null;
    }

    @Override
    public void onClose(PiCallback<Boolean> cb) {
        // Single slot: a new listener replaces the old one, and offClose silences dismissals.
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
