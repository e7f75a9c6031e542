/*
 * Loads a strategy splash ad through LGSDK's ad manager and shows it by adding its view, inside a
 * fresh FrameLayout, to the decor view of the activity given to the constructor. load reports null
 * on success and PI_FAIL on error, timeout or strategy trigger. show reports PI_ERROR_AD_NO_LOAD
 * before a load, PI_FAIL when either view is missing, and null through mShowListener once the ad
 * is displayed. Skip and time-over both tell the close listener PI_OK with false and then take the
 * container out of the decor view.
 */
package com.pi.plugin_ad_ohy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.pi.util.LogUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;

/**
 * 开屏广告
 */
public class AdSplashPlugin implements IAdPlugin {
    /**
     * Views are added to and removed from this activity's decor view, so show and removeAdView
     * work on the same window.
     */
    private final Activity mActivity;
    private int mPriority;
    private FrameLayout mSplashContainer;
    private String mAdId;
    private TTSplashAd mTtSplashAd;
    /**
     * Kept from the latest show call because mShowListener is one shared listener that reads it
     * when the ad appears.
     */
    private PiCallback<Object> mShowCb;
    private PiCallback<Boolean> mCloseCb;
    private boolean mHasLoaded = false;
    private PopupWindow mPw;
    private AdSlot mAdSlot;

    public AdSplashPlugin(Activity activity){
        this.mActivity = activity;
        mAdId = getAdId();
        // Built once, so a change to the config after construction is not picked up.
        mAdSlot = new AdSlot.Builder()
                .setCodeId(mAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
    }

    private String getAdId() {
        String adId = null;
        try {
            // Reads platform ohy, feature splash, key splash_id. Any exception leaves the id null
            // and is logged.
            adId = SdkPlatform.getSdkPlatformListBean().getSdkPlatformBean("ohy").getFeatures("splash")
                    .getConfig("splash_id").value;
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
        LogUtils.d("load:ohy-开屏广告");
        SdkInstance sdkInstance = SdkInstance.getInstance();
        if (sdkInstance instanceof SdkInstance){
            boolean initSuccess = sdkInstance.initSuccess;
        }

        LGStrategySplashAdListener listener = new LGStrategySplashAdListener() {
            // Strategy trigger, error and timeout all end in PI_FAIL on the load callback, with
            // the code and message where the SDK gives them.
            public void triggerSplashStrategy(int code, String message) {
                if (cb!=null){
                    String errorInfo = "ErrorCode:" + code + " " + "ErrorInfo:" + message;
                    cb.on(new PiResult<>(PiResult.PI_FAIL,errorInfo));
                }
            }

            public void onError(int code, String message) {
                if (cb!=null){
                    String errorInfo = "ErrorCode:" + code + " " + "ErrorInfo:" + message;
                    cb.on(new PiResult<>(PiResult.PI_FAIL,errorInfo));
                }
            }

            public void onTimeout() {
                if (cb!=null){
                    cb.on(new PiResult<>(PiResult.PI_FAIL,"广告超时"));
                }
            }

            public void onSplashAdLoad(TTSplashAd ad) {
                // Keeps only the newest ad, and show uses whatever this holds.
                mTtSplashAd = ad;
                mHasLoaded = true;
                if(cb!=null){
                    cb.on(null);
                }
            }
        };
        LGSDK.getAdManager().loadStrategySplashAd(AppUtil.getApp(), mAdSlot, 3000, listener);
    }

    private TTSplashAd.AdInteractionListener mShowListener = new TTSplashAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
        }

        @Override
        public void onAdShow(View view, int type) {
            if(mShowCb!=null){
                mShowCb.on(null);
            }
        }

        @Override
        public void onAdSkip() {
            if(mCloseCb!=null){
                mCloseCb.on(new PiResult<>(PiResult.PI_OK,false));
            }
            // The close listener is told before the view leaves the screen. removeAdView does
            // nothing if show never added a container.
            removeAdView();
        }

        @Override
        public void onAdTimeOver() {
            if(mCloseCb!=null){
                mCloseCb.on(new PiResult<>(PiResult.PI_OK,false));
            }
            removeAdView();
        }
    };


    @Override
    public void show(PiCallback<Object> cb) {
        mShowCb = cb;
        if (mTtSplashAd != null) {
            View splashView = mTtSplashAd.getSplashView();
            ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            if (splashView != null && decorView != null) {
                // A new container wraps the splash view each time, so removeAdView can detach it
                // in one call; a second show first takes it out of the earlier one.
                if (splashView.getParent() != null) {
                    ((ViewGroup) splashView.getParent()).removeView(splashView);
                }
                removeAdView();
                mSplashContainer = new FrameLayout(mActivity);
                decorView.addView(mSplashContainer);
                mSplashContainer.addView(splashView);
                // The listener is attached after the view is on screen. The show callback is
                // called only when onAdShow fires, not here.
                mTtSplashAd.setSplashInteractionListener(mShowListener);
            }else {
                if (mShowCb!=null){
                    mShowCb.on(new PiResult<>(PiResult.PI_FAIL,"广告控件或显示控件为空."));
                }
            }
        } else {
            if (mShowCb!=null){
                mShowCb.on(new PiResult<>(PiResult.PI_ERROR_AD_NO_LOAD,"广告未加载."));
            }
        }
    }

    @Override
    public void destroy() {
        // Only drops the ad. A container already in the decor view stays until skip or time-over
        // removes it.
        mTtSplashAd = null;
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


    private void removeAdView() {
        // Nulling the field after removal makes repeated calls do nothing, which show relies on
        // before adding a new container.
        if (mSplashContainer != null) {
            final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            decorView.removeView(mSplashContainer);
            mSplashContainer = null;
        }
    }
}
