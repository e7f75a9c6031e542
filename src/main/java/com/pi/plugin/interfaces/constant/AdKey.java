/*
 * Ad constants: the platform and type keys alias the SdkPlatform values, so both spellings compare
 * equal, while the ID_ keys name the config entries that hold each ad slot ID.
 */
package com.pi.plugin.interfaces.constant;

public interface AdKey {

    String PLATFORM_GDT = SdkPlatform.GDT;
    String PLATFORM_BQT = SdkPlatform.BQT;
    String PLATFORM_OHY = SdkPlatform.OHY;
    String PLATFORM_CSJ = SdkPlatform.CSJ;

    String TYPE_SPLASH = SdkPlatform.FUNCTION_AD_SPLASH;
    String TYPE_INTERSTITIAL = SdkPlatform.FUNCTION_AD_INTERSTITIAL;
    String TYPE_REWARD = SdkPlatform.FUNCTION_AD_REWARD;
    String TYPE_FULLSCREEN = SdkPlatform.FUNCTION_AD_FULLSCREEN;



    String ID_SPLASH = "splash_id";
    String ID_INTERSTITIAL = "interstitial_id";
    String ID_REWARD = "reward_id";
    String ID_FULLSCREEN = "fullscreen_id";

}
