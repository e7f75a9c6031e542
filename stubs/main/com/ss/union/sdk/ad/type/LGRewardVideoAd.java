// Stand-in for the Ohayoo LG SDK's reward video ad: shows a placeholder over the activity and
// reports shown; a tap reports video complete, the reward verified (the request's name and
// amount), then close, and removes it.
package com.ss.union.sdk.ad.type;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.PlaceholderAd;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;

public class LGRewardVideoAd {
    private final LGRewardVideoAdDTO mDto;
    private InteractionCallback mCallback;

    public LGRewardVideoAd(LGRewardVideoAdDTO dto) {
        mDto = dto;
    }

    public void setInteractionCallback(InteractionCallback callback) {
        mCallback = callback;
    }

    /** The placeholder offers no app download. */
    public void setDownloadCallback(LGAppDownloadCallback callback) {
    }

    public void showRewardVideoAd(Activity activity) {
        PlaceholderAd.show(activity, PlaceholderAd.create(activity, () -> {
            mCallback.onVideoComplete();
            mCallback.onRewardVerify(true, mDto.rewardAmount, mDto.rewardName);
            mCallback.onAdClose();
        }), () -> mCallback.onAdShow());
    }

    public interface InteractionCallback {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
