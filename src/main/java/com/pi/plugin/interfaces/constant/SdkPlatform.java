/*
 * Central string keys for platforms and features, plus one static slot holding the configuration
 * tree for the whole process. The values are the names matched against SdkPlatformBean.name and
 * Features.name by the lookup methods, so changing one here breaks its lookups unless the config
 * changes to match.
 */
package com.pi.plugin.interfaces.constant;

import com.pi.plugin.interfaces.bean.SdkPlatformListBean;

public final class SdkPlatform {

    /*-----渠道相关-----*/
    public static final String CSJ = "csj";
    public static final String YC = "yc";
    public static final String GDT = "gdt";
    public static final String QQ = "qq";
    public static final String BQT = "bqt";
    public static final String OHY = "ohy";
    public static final String MY = "my";
    public static final String WEIBO = "weibo";
    public static final String WAY = "way";
    public static final String DW = "dw";
    public static final String QUICKSDK = "quicksdk";
    public static final String TAPDB = "tapdb";
    public static final String WX = "wx";

    public static final String ALIPAY = "zfb";
    public static final String TD = "talkingdata";
    /*----/渠道相关-----*/

    /*-----功能相关-----*/
    public static final String FUNCTION_AD_FULLSCREEN = "fullscreen";
    public static final String FUNCTION_AD_INTERSTITIAL = "interstitial";
    public static final String FUNCTION_AD_REWARD = "reward";
    public static final String FUNCTION_AD_SPLASH = "splash";
    public static final String FUNCTION_LOGIN = "login";
    public static final String FUNCTION_PAY = "pay";
    public static final String FUNCTION_PUSH = "push";
    public static final String FUNCTION_SHARE = "share";
    public static final String FUNCTION_SPECIAL_CALL = "specialcall";
    public static final String FUNCTION_AUTO_TEST = "autotest";
    public static final String FUNCTION_UPLOAD = "upload";
    public static final String ALIYUNPUSH = "aliyunpush";

    /*----/功能相关-----*/

    public static final String AUTO_TEST_PI = "testpi";
    public static final String AUTOTEST_WEIYAN = "testweiyan";

    /**
     * Null until setSdkPlatformListBean runs. The ad plugins read it in their constructors, so it
     * must be set before any plugin is created, or their ad ID stays null.
     */
    private static SdkPlatformListBean sSdkPlatformListBean;

    public static SdkPlatformListBean getSdkPlatformListBean() {
        return sSdkPlatformListBean;
    }

    /**
     * Replaces the tree wholesale; plugins that were already built keep the IDs they read earlier.
     */
    public static void setSdkPlatformListBean(SdkPlatformListBean sdkPlatformListBeanTemp) {
        sSdkPlatformListBean = sdkPlatformListBeanTemp;
    }
}
