// Stand-in for the ByteDance openadsdk's TTFullScreenVideoAd: shows a placeholder over the activity
// and reports shown; a tap reports video complete, then close, and removes it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener mListener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        PlaceholderAd.show(activity, PlaceholderAd.create(activity, () -> {
            mListener.onVideoComplete();
            mListener.onAdClose();
        }), () -> mListener.onAdShow());
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
