/*
 * Forces creation of the SdkInstance singleton, and so initialization of the ad SDK, when init
 * plugins run.
 */
package com.pi.plugin_ad_bytedance;

import com.pi.plugin.interfaces.base.IInitPlugin;

public class InitPlugin implements IInitPlugin {
    @Override public void run() {
        SdkInstance.getInstance();
    }

    @Override public int getPriority() {
        return 0;
    }
}
