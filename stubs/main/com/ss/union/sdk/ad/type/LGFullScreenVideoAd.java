// Stand-in for the Ohayoo LG SDK's full-screen video ad: shows a placeholder over the activity and
// reports shown; a tap reports video complete, then close, and removes it.
package com.ss.union.sdk.ad.type;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.PlaceholderAd;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

public class LGFullScreenVideoAd {
    private InteractionCallback mCallback;

    public void setInteractionCallback(InteractionCallback callback) {
        mCallback = callback;
    }

    /** The placeholder offers no app download. */
    public void setDownloadCallback(LGAppDownloadCallback callback) {
    }

    public void showFullScreenVideoAd(Activity activity) {
        PlaceholderAd.show(activity, PlaceholderAd.create(activity, () -> {
            mCallback.onVideoComplete();
            mCallback.onAdClose();
        }), () -> mCallback.onAdShow());
    }

    public interface InteractionCallback {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
