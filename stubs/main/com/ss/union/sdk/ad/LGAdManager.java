// Stand-in for the Ohayoo LG SDK's ad manager: a load with a code id answers the listener at once
// with a placeholder ad, a load without one answers onError; no network.
package com.ss.union.sdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.PlaceholderAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.sdk.ad.callback.LGStrategySplashAdListener;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

public class LGAdManager {

    /** The placeholder is there at once, so the timeout never runs out. */
    public void loadStrategySplashAd(Context context, AdSlot slot, int timeout, LGStrategySplashAdListener listener) {
        if (TextUtils.isEmpty(slot.getCodeId())) {
            listener.onError(PlaceholderAd.NO_CODE_ID, PlaceholderAd.NO_CODE_ID_MSG);
        } else {
            listener.onSplashAdLoad(new TTSplashAd(context));
        }
    }

    public void loadFullScreenVideoAd(LGFullScreenVideoAdDTO dto, FullScreenVideoAdListener listener) {
        if (TextUtils.isEmpty(dto.codeID)) {
            listener.onError(PlaceholderAd.NO_CODE_ID, PlaceholderAd.NO_CODE_ID_MSG);
        } else {
            listener.onFullScreenVideoAdLoad(new LGFullScreenVideoAd());
        }
    }

    public void loadRewardVideoAd(LGRewardVideoAdDTO dto, RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(dto.codeID)) {
            listener.onError(PlaceholderAd.NO_CODE_ID, PlaceholderAd.NO_CODE_ID_MSG);
        } else {
            listener.onRewardVideoAdLoad(new LGRewardVideoAd(dto));
        }
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(LGFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(LGRewardVideoAd ad);
    }
}
