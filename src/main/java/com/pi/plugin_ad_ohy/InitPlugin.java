/*
 * Obtains the shared SdkInstance when run, discarding the result, and reports fixed priority 0.
 */
package com.pi.plugin_ad_ohy;

import com.pi.plugin.interfaces.base.IInitPlugin;

/**
 * 初始化插件
 */
public class InitPlugin implements IInitPlugin {
    @Override
    public void run() {
        SdkInstance.getInstance();
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
