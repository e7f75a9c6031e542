// Stand-in for the Ohayoo LG SDK's entry point LGSDK: init records the config and answers success;
// its ad manager loads placeholder ads, no network.
package com.ss.union.game.sdk;

import android.content.Context;

import com.ss.union.sdk.ad.LGAdManager;

public class LGSDK {
    private static LGConfig sConfig;
    private static final LGAdManager sAdManager = new LGAdManager();

    public static void init(Context context, LGConfig config, InitCallback callback) {
        sConfig = config;
        callback.onInitSuccess();
    }

    public static LGAdManager getAdManager() {
        return sAdManager;
    }

    public interface InitCallback {
        void onInitSuccess();
    }
}
