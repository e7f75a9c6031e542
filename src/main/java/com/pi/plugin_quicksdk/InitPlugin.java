package com.pi.plugin_quicksdk;

import com.pi.plugin.interfaces.base.IInitPlugin;

/**
 * QuickSDK初始化
 */
public class InitPlugin implements IInitPlugin {
    @Override
    public void run() {
        // Creating the singleton initialises the SDK from the "quicksdk" platform config.
        SdkInstance.getInstance();
    }

    @Override
    public int getPriority() {
        // Priority 0, the same as the other init plugins.
        return 0;
    }
}
