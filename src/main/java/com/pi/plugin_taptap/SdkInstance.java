/*
 * A lazily created singleton whose constructor starts the TapDB SDK, using the application id and
 * channel id from the "tapdb" platform entry of SdkPlatform's config.
 */
package com.pi.plugin_taptap;

import com.blankj.utilcode.util.LogUtils;
import com.pi.plugin.interfaces.base.ISdkInstance;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.tds.tapdb.sdk.TapDB;

public class SdkInstance implements ISdkInstance
{
    private static SdkInstance sSdkInstance;
    private SdkInstance()
    {
        try
        {
            // Any exception while reading the config or calling init is logged and swallowed
            // below, so the instance is still created even when TapDB was not started.
            String applicationId = SdkPlatform.getSdkPlatformListBean().getSdkPlatformBean("tapdb").getInitConfig("application_id").value;
            String channelId = SdkPlatform.getSdkPlatformListBean().getSdkPlatformBean("tapdb").getInitConfig("channel_id").value;
            TapDB.init(AppUtil.getApp(),applicationId,channelId,null);

        } catch (Exception e)
        {
            LogUtils.e("初始化TapDB时出错,json配置出错!");
            e.printStackTrace();
        }
    }

    /**
     * The constructor runs only on the first call, so TapDB.init is reached at most once through
     * this path; later calls return the stored instance.
     */
    static SdkInstance getInstance()
    {
        if (sSdkInstance == null)
        {
            sSdkInstance = new SdkInstance();
        }
        return sSdkInstance;
    }

    @Override
    public String getName()
    {
        return "tapdb";
    }

    @Override
    public Object getSDKInstance()
    {
        return null;
    }
}
