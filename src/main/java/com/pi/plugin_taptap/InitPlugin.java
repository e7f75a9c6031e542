/*
 * Plugin initializer whose run creates the SdkInstance singleton, which starts TapDB; it reports
 * priority zero.
 */
package com.pi.plugin_taptap;

import com.pi.plugin.interfaces.base.IInitPlugin;

/**
 * TapTap初始化
 */
public class InitPlugin implements IInitPlugin
{

    @Override
    public void run()
    {
        SdkInstance.getInstance();
    }

    @Override
    public int getPriority()
    {
        return 0;
    }
}
