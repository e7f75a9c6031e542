/*
 * Lazily creates one shared holder for the ad SDK. The first getInstance call initializes the SDK
 * with the application id from the "csj" platform config and requests permissions if needed. It
 * also creates the native ad loader that AdSplashPlugin loads through. Later calls return the same
 * object.
 */
package com.pi.plugin_ad_bytedance;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pi.plugin.interfaces.base.ISdkInstance;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;

public class SdkInstance implements ISdkInstance<TTAdNative> {

    private static SdkInstance sSdkInstance = null;
    private TTAdNative mTTAdNative;

    /**
     * Private, so getInstance is the only way to create it; all SDK setup runs here on first
     * creation.
     */
    private SdkInstance() {

        Context context = AppUtil.getApp();
        LogUtils.d("上下文: " + ( context == null ) + context.getClass().getName());


        // The application id comes from the same platform config as the splash id; a missing entry
        // throws out of this constructor and out of getInstance.
        TTAdSdk.init( context, buildConfig( SdkPlatform.getSdkPlatformListBean()
        .getSdkPlatformBean("csj").getInitConfig( "application_id" ).value ) );
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary( context );

        mTTAdNative = ttAdManager.createAdNative( context );

    }

    /**
     * The instance is built on the first call, so that caller bears the cost of SDK
     * initialization.
     */
    public static SdkInstance getInstance() {
        if ( sSdkInstance == null ) {
            sSdkInstance = new SdkInstance();
        }
        return sSdkInstance;
    }

    @Override public TTAdNative getSDKInstance() {
        return mTTAdNative;
    }


    private TTAdConfig buildConfig( String csjAppid ) {
        return new TTAdConfig.Builder()
                .appId( csjAppid )
                .useTextureView( true )         //使用TextureView控件播放视频
                .appName( "APP测试媒体" )
                .titleBarTheme( 1 )             //落地页主题-1-透明主题,0-深色主题,1-浅色主题
                .allowShowNotify( true )        //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock( true )    //是否在锁屏场景支持展示广告落地页
                .debug( true )                  //开启调试日志
                .directDownloadNetworkType( 4,
                        3 )  //允许直接下载的网络状态集合
                .supportMultiProcess( true )    //是否支持多进程,true支持
                .needClearTaskReset()
                .build();
    }

    @Override public String getName() {
        // Plugins report this name, and AdManager matches it against the names in the ad order
        // JSON.
        return "csj";
    }

}
