/*
 * Holds the per-platform configuration as a tree of public fields: platforms, each with init
 * key/value pairs and named features, and each feature with its own key/value configs. At each
 * level the lookup scans its list in order and returns the first entry whose name or key matches
 * by TextUtils.equals, or null. The ad plugins chain these lookups, so a null anywhere on the way
 * surfaces as a NullPointerException in the caller.
 */
package com.pi.plugin.interfaces.bean;

import android.text.TextUtils;

import java.util.List;

public class SdkPlatformListBean {
    public List<SdkPlatformBean> list;

    /**
     * Returns null when the list is unset, the name is null or nothing matches. With duplicate
     * names the earliest entry wins, e.g. for two entries named "csj" the first is returned.
     */
    public SdkPlatformBean getSdkPlatformBean(String name) {
        if (list != null && name != null) {
            for (SdkPlatformBean sdkPlatformBeanTemp : list) {
                if (TextUtils.equals(sdkPlatformBeanTemp.name, name)) {
                    return sdkPlatformBeanTemp;
                }
            }
        }
            return null;
    }

    public static class SdkPlatformBean {
        public String name;
        public List<InitConfig> init_config;
        public List<Features> features;

        /**
         * The same rule applies here and in getFeatures and getConfig: a null list or null key
         * gives null without scanning.
         */
        public InitConfig getInitConfig(String key) {
            if (init_config != null && key != null) {
                for (InitConfig initConfig : init_config) {
                    if (TextUtils.equals(initConfig.key, key)) {
                        return initConfig;
                    }
                }
            }
            return null;
        }

        public Features getFeatures(String name) {
            if (features != null && name != null) {
                for (Features feature : features) {
                    if (TextUtils.equals(feature.name, name)) {
                        return feature;
                    }
                }
            }
            return null;
        }

        public static class InitConfig {
            public String key;
            public String value;
        }

        public static class Features {
            public String name;
            public List<Config> config;

            public Config getConfig(String key) {
                if (config != null && key != null) {
                    for (Config configTemp : config) {
                        if (TextUtils.equals(configTemp.key, key)) {
                            return configTemp;
                        }
                    }
                }
                return null;
            }

            public static class Config {
                public String key;
                public String value;

            }
        }
    }
}
