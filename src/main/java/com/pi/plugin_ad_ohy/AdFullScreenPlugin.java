/*
 * Loads and shows a full-screen video ad through the LGAdManager from SdkInstance, using a request
 * object built once in the constructor from the configured slot id and the orientation at that
 * moment. load keeps the loaded ad and reports null to its callback on success. show then attaches
 * interaction and download listeners and plays the ad on the current activity's UI thread. Skips
 * and closes go to the listener registered through onClose, and the skipped flag keeps that
 * listener from being told twice for one ad. Calling show before a successful load reports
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
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;

/**
 * 全屏广告
 */
public class AdFullScreenPlugin implements IAdPlugin{
    private int mPriority;
    /**
     * Set by a successful load and cleared when the ad closes or on destroy, so a second show
     * without a new load reports that no ad is loaded.
     */
    private LGFullScreenVideoAd fullScreenVideoAd;
    private PiCallback<Boolean> mCloseCb;
    private String TAG = "AdFullScreenPlugin:ohayoo";
    private String mAdId;
    /**
     * True once a skip has been reported to the close listener. load resets it, and onAdClose
     * checks it so that the close listener is not told a second time.
     */
    private boolean skipped = false;
    private LGFullScreenVideoAdDTO mAdSlot;
    public AdFullScreenPlugin() {
        mAdId = getAdId();
        // Read only once, so the request keeps this orientation even if the device rotates later:
        // 2 when the app is in landscape, otherwise 1.
        int videoPlayOrientation = AppUtil.getApp().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        mAdSlot = new LGFullScreenVideoAdDTO();
        mAdSlot.context = AppUtil.getApp();
        mAdSlot.codeID = mAdId;
        mAdSlot.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(1080, 1920);
        mAdSlot.videoPlayOrientation = videoPlayOrientation;
        mAdSlot.isExpressAd = false;
    }

    private String getAdId() {
        String adId = null;
        try {
            // Walks the config for platform ohy, feature fullscreen, key fullscreen_id. Any
            // exception in the chain is logged and leaves the id null, which then becomes the
            // request's codeID.
            adId = SdkPlatform.getSdkPlatformListBean().getSdkPlatformBean("ohy").getFeatures("fullscreen")
                    .getConfig("fullscreen_id").value;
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
        LogUtils.i(TAG,"load:ohy-load全屏广告");
        // Reset before each load so a skip on the previous ad cannot hold back the close report of
        // the next one.
        skipped = false;
        SdkInstance.getInstance().getSDKInstance().loadFullScreenVideoAd(mAdSlot, new LGAdManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.i(TAG,"onError: "+"code:"+code+",message:"+message);
                if (cb!=null){
                    cb.on(new PiResult<>(PiResult.PI_FAIL,"错误码ErrorCode:"+code+"错误信息ErrorInfo:"+message));
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(LGFullScreenVideoAd ad) {
                LogUtils.i(TAG,"onFullScreenAdLoad");
                fullScreenVideoAd = ad;
                if (cb!=null){
                    // Success carries no PiResult, so callers see null here. An error gives
                    // PI_FAIL with the SDK code and message instead.
                    cb.on(null);
                }
            }
        });
    }

    @Override
    public void show(PiCallback<Object> cb) {
        if (fullScreenVideoAd != null) {
            // Listeners are set again on each show so they capture this call's cb. cb hears only
            // onAdShow, while close and skip go to mCloseCb.
            fullScreenVideoAd.setInteractionCallback(new LGFullScreenVideoAd.InteractionCallback() {
                @Override
                public void onAdShow() {
                    Log.e(TAG, "FullVideoAd show");
                    if(cb!=null){
                        cb.on(new PiResult<>(PiResult.PI_OK,true));
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.e(TAG, "FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.e(TAG, "FullVideoAd close");
                    fullScreenVideoAd = null;
                    // Example: a skip with a close listener set gives one report from
                    // onSkippedVideo and none here, while a close without a skip reports here.
                    if (mCloseCb!=null&&!skipped){
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK,true));
                    }
                }
                @Override
                public void onVideoComplete() {
                    Log.e(TAG, "FullVideoAd complete");
                }
                @Override
                public void onSkippedVideo() {
                    Log.e(TAG, "FullVideoAd skipped");
                    // Without a registered close listener the flag stays false, so a listener
                    // added after the skip but before the close still gets the report from
                    // onAdClose.
                    if(mCloseCb!=null){
                        skipped = true;
                        mCloseCb.on(new PiResult<>(PiResult.PI_OK,true));
                    }
                }
            });

            fullScreenVideoAd.setDownloadCallback(new LGAppDownloadCallback() {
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
            // The call is posted to the UI thread of whichever activity AppUtil reports as
            // current, and that same activity is the show target.
            AppUtil.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fullScreenVideoAd.showFullScreenVideoAd(AppUtil.getCurrentActivity());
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
        fullScreenVideoAd=null;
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
