package com.pi.plugin_ad_ohy;

import android.content.Context;

import com.pi.plugin.interfaces.base.ISdkInstance;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.ss.union.game.sdk.LGConfig;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.ad.LGAdManager;

/**
 * Lazy singleton holding the LG SDK's ad manager, created once with the application context.
 */
public class SdkInstance implements ISdkInstance<LGAdManager> {

    private static SdkInstance sSdkInstance = null;
    private LGAdManager mLGAdManager;
    /**
     * Set by the SDK's init callback.
     */
    public boolean initSuccess = false;

    private SdkInstance() {

        Context context = AppUtil.getApp();

        // The app id is read from the "ohy" platform init config; a missing entry throws from the
        // constructor, so the next getInstance() tries again.
        LGSDK.init( context, buildConfig( SdkPlatform.getSdkPlatformListBean()
        .getSdkPlatformBean("ohy").getInitConfig( "application_id" ).value ), new LGSDK.InitCallback() {
            // Only success is handled, so an init that fails leaves initSuccess false.
            @Override public void onInitSuccess() {
                initSuccess = true;
            }
        } );

        mLGAdManager = LGSDK.getAdManager();

    }

    /**
     * Not synchronized: two threads calling it first at the same time could each run the
     * constructor.
     */
    public static SdkInstance getInstance() {
        if ( sSdkInstance == null ) {
            sSdkInstance = new SdkInstance();
        }
        return sSdkInstance;
    }

    /**
     * Always the same manager, fetched once in the constructor right after LGSDK.init.
     */
    @Override public LGAdManager getSDKInstance() {
        return mLGAdManager;
    }


    /**
     * Only the app id comes from config; the app name is fixed here.
     */
    private LGConfig buildConfig( String ohyAppid ) {
        return new LGConfig.Builder()
                .appId( ohyAppid )
                .appName( "APP测试媒体" )
                .build();
    }

    /**
     * The same platform key the constructor reads its init config from.
     */
    @Override public String getName() {
        return "ohy";
    }

}
