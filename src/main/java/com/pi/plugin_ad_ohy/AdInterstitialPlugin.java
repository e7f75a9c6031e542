/*
 * Holds an interstitial ad plugin for platform ohy. The constructor reads the slot id from the
 * interstitial feature config, and destroy releases every TTNativeExpressAd held in mAds. onClose
 * and offClose store or clear the close listener, and priority is a plain stored value.
 */
package com.pi.plugin_ad_ohy;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.LogUtils;
import com.pi.util.PiCallback;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;

import java.util.List;

/**
 * 插屏广告
 */
public class AdInterstitialPlugin implements IAdPlugin {
    private int mPriority;
    private String TAG = "AdInterstitialPlugin:ohayoo";
    private PiCallback<Boolean> mCloseCb;
    private List<TTNativeExpressAd> mAds;
    private String mAdId;
    private LGFullScreenVideoAdDTO mAdSlot;

    public AdInterstitialPlugin() {
        mAdId = getAdId();
    }

    private String getAdId() {
        String adId = null;
        try {
            // Any failure along the config chain is logged and leaves mAdId null.
            adId = SdkPlatform.getSdkPlatformListBean().getSdkPlatformBean("ohy").getFeatures("interstitial")
                    .getConfig("interstitial_id").value;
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
        LogUtils.d("load:穿山甲-插屏广告");
    }


    @Override
    public void show(PiCallback<Object> cb) {
    }

    @Override
    public void destroy() {
        // Each held ad is destroyed before the list is dropped. A null or empty list is simply
        // cleared, so destroy can be called repeatedly.
        if(mAds!=null&&mAds.size()>0){
            for (TTNativeExpressAd ad:mAds){
                ad.destroy();
            }
        }
        mAds = null;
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
