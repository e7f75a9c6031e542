// Stand-in for the ByteDance openadsdk's TTAdNative: a load with a code id answers the listener at
// once with a placeholder ad, a load without one answers onError; no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    /** The placeholder is there at once, so the timeout never runs out. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        if (TextUtils.isEmpty(slot.getCodeId())) {
            listener.onError(PlaceholderAd.NO_CODE_ID, PlaceholderAd.NO_CODE_ID_MSG);
        } else {
            listener.onSplashAdLoad(new TTSplashAd(mContext));
        }
    }

    /**
     * Unlike the SDK, which reports onFullScreenVideoCached once the video has been cached, this
     * stub never calls either cached callback.
     */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (TextUtils.isEmpty(slot.getCodeId())) {
            listener.onError(PlaceholderAd.NO_CODE_ID, PlaceholderAd.NO_CODE_ID_MSG);
        } else {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
        }
    }

    /**
     * Likewise, this stub never calls either onRewardVideoCached callback, whereas the SDK calls
     * them after caching the video.
     */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(slot.getCodeId())) {
            listener.onError(PlaceholderAd.NO_CODE_ID, PlaceholderAd.NO_CODE_ID_MSG);
        } else {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
        }
    }

    /** Answers one ad whatever count the slot asks for. */
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (TextUtils.isEmpty(slot.getCodeId())) {
            listener.onError(PlaceholderAd.NO_CODE_ID, PlaceholderAd.NO_CODE_ID_MSG);
        } else {
            List<TTNativeExpressAd> ads = Collections.singletonList(new TTNativeExpressAd(mContext));
            listener.onNativeExpressAdLoad(ads);
        }
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
