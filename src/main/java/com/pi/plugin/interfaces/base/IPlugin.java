package com.pi.plugin.interfaces.base;

/**
 * Base of all plugins; getName returns one of the SdkPlatform constants.
 */
public interface IPlugin {

    /**
     * get plugin name
     *
     * @return 查询"Constant.SdkPlatform"
     */
    String getName();
}
