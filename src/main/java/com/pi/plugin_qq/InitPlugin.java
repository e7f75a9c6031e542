package com.pi.plugin_qq;

import com.pi.plugin.interfaces.base.IInitPlugin;

/**
 * 初始化插件
 */
public class InitPlugin implements IInitPlugin {
    @Override
    public void run() {
        // Creating the singleton initialises the SDK from the "qq" platform config.
        SdkInstance.getInstance();
    }

    @Override
    public int getPriority() {
        // Priority 0, the same as the other init plugins.
        return 0;
    }
}
