// Stand-in for the Ohayoo LG SDK's splash load listener: the two answers the stand-in gives.
package com.ss.union.sdk.ad.callback;

import com.bytedance.sdk.openadsdk.TTSplashAd;

public interface LGStrategySplashAdListener {
    void onError(int code, String message);

    void onSplashAdLoad(TTSplashAd ad);
}
