/*
 * Creates one shared InitManager on the first call to init; later calls find it already set and do
 * nothing.
 */
package com.pi.api.platform;

import com.pi.plugin_manager.InitManager;

public class PluginInit {

    private static InitManager sManager;

    private PluginInit() {
    }

    /**
     * 初始化插件管理器，只创建一次
     */
    public static void init() {
        // Locking the class keeps two concurrent first calls from both building a manager.
        synchronized (PluginInit.class) {
            if (sManager == null) {
                sManager = new InitManager();
            }
        }
    }

}
