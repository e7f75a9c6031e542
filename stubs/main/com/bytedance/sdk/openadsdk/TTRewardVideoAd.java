// Stand-in for the ByteDance openadsdk's TTRewardVideoAd: shows a placeholder over the activity and
// reports shown; a tap reports video complete, the reward verified (the slot's name and amount),
// then close, and removes it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        PlaceholderAd.show(activity, PlaceholderAd.create(activity, () -> {
            mListener.onVideoComplete();
            mListener.onRewardVerify(true, mSlot.mRewardAmount, mSlot.mRewardName, 0, null);
            mListener.onAdClose();
        }), () -> mListener.onAdShow());
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                            String errorMsg);

        void onSkippedVideo();
    }
}
