// Stand-in for the Ohayoo LG SDK's init config: the app id and name.
package com.ss.union.game.sdk;

public class LGConfig {
    String appId;
    String appName;

    public static class Builder {
        private final LGConfig mConfig = new LGConfig();

        public Builder appId(String appId) {
            mConfig.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mConfig.appName = appName;
            return this;
        }

        public LGConfig build() {
            return mConfig;
        }
    }
}
