/*
 * Wraps a splash ad behind the plugin interface that AdManager drives. The constructor builds a
 * fixed ad slot from the configured splash id. load asks the shared SdkInstance native loader for
 * an ad and stores it. show puts the ad's view in a new FrameLayout on the activity's decor view
 * and installs mShowListener. That listener calls the show callback when the ad appears; on skip
 * or time-over it calls the close callback and takes the frame down. So load must succeed before
 * show, and onClose must be registered before the ad ends to be told of it.
 */
package com.pi.plugin_ad_bytedance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

public class AdSplashPlugin implements IAdPlugin {

    /**
     * The activity whose window hosts the ad view; it is also the context for each new
     * FrameLayout.
     */
    private final Activity mActivity;

    private TTSplashAd         mTtSplashAd;
    private String             mAdId;
    private AdSlot             mAdSlot;
    private PiCallback<Object>  mShowCb;
    private PiCallback<Boolean> mCloseCb;
    private int                mPriority;
    /**
     * The frame currently attached to the decor view, or null when no ad is on screen;
     * removeAdView is what detaches and clears it.
     */
    private FrameLayout        mFrameLayout;
    private PopupWindow        mPw;

    public AdSplashPlugin(Activity activity) {
        mActivity = activity;
        // Must run before the slot is built, because the slot takes mAdId; if the config lookup
        // fails, mAdId stays null and the slot carries a null code id.
        getAdId();
        mAdSlot = new AdSlot.Builder()
                .setCodeId( mAdId )
                .setSupportDeepLink( true )
                .setImageAcceptedSize( 1080 , 1920 )
                .build();

    }

    /**
     * Walks the platform config for the "csj" entry's "splash" feature and reads its "splash_id"
     * value; a missing level throws, and that is only logged.
     */
    private void getAdId() {
        try {
            mAdId = SdkPlatform.getSdkPlatformListBean()
                    .getSdkPlatformBean( "csj" )
                    .getFeatures( "splash" )
                    .getConfig( "splash_id" ).value;
        } catch( Exception e ) {
            LogUtils.e( "获取广告位ID时出错,sdk_config.json中配置出错!" );
            e.printStackTrace();
        }
    }


    @Override public String getName() {
        return SdkInstance.getInstance().getName();
    }


    /**
     * Reports through cb: a failure result carrying the SDK error code and message, a failure on
     * timeout, or null once an ad has loaded. AdManager's loopLoad counts the null as success.
     */
    @Override public void load(final PiCallback<Object> cb) {

        LogUtils.d( "load:穿山甲-开屏广告" );
        TTAdNative.SplashAdListener splashAdListener = new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (cb != null) {
                    String errMsg = "ErrorCode:" + code + " ErrorInfo:" + message;
                    cb.on(new PiResult<Object>( PiResult.PI_FAIL, errMsg));
                }
            }

            @Override
            public void onTimeout() {
                if (cb != null) {
                    cb.on(new PiResult<Object>( PiResult.PI_FAIL, "广告超时"));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                mTtSplashAd = ttSplashAd;
                if ( cb != null ) { cb.on( null ); }
            }
        };
        // The third argument is the timeout handed to the SDK; reaching it ends in onTimeout
        // above.
        SdkInstance.getInstance().getSDKInstance().loadSplashAd(
                mAdSlot, splashAdListener, 3000);

    }


    /**
     * On the success path the callback is stored, not called; mShowListener calls it when the SDK
     * reports the ad shown. Failures are reported at once: "not loaded" when no ad is stored, or a
     * failure when the ad view or decor view is null.
     */
    @Override public void show( final PiCallback<Object> cb ) {

        mShowCb = cb;

        if ( mTtSplashAd != null ) {
            View view = mTtSplashAd.getSplashView();
            View decorView = mActivity.getWindow().getDecorView();

            if ( view != null && decorView != null ) {
                // A second show first takes the view out of the earlier frame.
                if ( view.getParent() != null ) {
                    ( ( ViewGroup ) view.getParent() ).removeView( view );
                }
                // Drops any frame left from an earlier show, so frames do not pile up on the decor
                // view.
                removeAdView();
                mFrameLayout = new FrameLayout( mActivity );
                ( ( ViewGroup ) decorView ).addView( mFrameLayout );
                mFrameLayout.addView( view );
                // Set after the view is attached; show and close events then go through
                // mShowListener, which reads the latest mShowCb and mCloseCb.
                mTtSplashAd.setSplashInteractionListener( mShowListener );
            } else {
                if ( mShowCb != null ) {
                    mShowCb.on( new PiResult<Object>( PiResult.PI_FAIL,
                            "穿山甲:广告控件或显示控件为空." ) );
                }
            }
        } else if ( mShowCb != null ) {
            mShowCb.on( new PiResult<Object>( PiResult.PI_ERROR_AD_NO_LOAD, "穿山甲:广告未加载." ) );
        }

    }


    /**
     * Only forgets the loaded ad, and any attached frame stays on screen. A later show reports
     * "not loaded" until load runs again.
     */
    @Override public void destroy() {
        mTtSplashAd = null;
    }


    /**
     * Replaces any earlier close callback; only the latest one is called on skip or time-over.
     */
    @Override public void onClose(PiCallback<Boolean> closeFun) {
        mCloseCb = closeFun;
    }

    @Override public void offClose() {
        mCloseCb = null;
    }

    @Override public int getPriority() {
        return mPriority;
    }


    /**
     * AdManager's sortAd sets this from the plugin's position in the ad order, and its comparator
     * reads it; lower values sort first.
     */
    @Override public void setPriority(int priority) {
        mPriority = priority;
    }

    private void removeAdView() {

        if( mFrameLayout != null ) {
            ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView();
            parent.removeView( mFrameLayout );
            mFrameLayout = null;
        }

    }

    /**
     * Skip and time-over both report PI_OK with false and then remove the frame, so the close
     * callback cannot tell them apart; clicks do nothing here.
     */
    private TTSplashAd.AdInteractionListener mShowListener = new TTSplashAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
        }

        @Override
        public void onAdShow(View view, int type) {
            if (mShowCb != null) {
                mShowCb.on(null);
            }
        }

        @Override
        public void onAdSkip() {
            if (mCloseCb != null) {
                mCloseCb.on(new PiResult<>(PiResult.PI_OK, false));
            }
            removeAdView();
        }

        @Override
        public void onAdTimeOver() {
            if (mCloseCb != null) {
                mCloseCb.on(new PiResult<>(PiResult.PI_OK, false));
            }
            removeAdView();
        }
    };


}
