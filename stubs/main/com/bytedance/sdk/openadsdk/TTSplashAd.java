// Stand-in for the ByteDance openadsdk's TTSplashAd: a placeholder splash view that the caller adds
// over its activity; setting the listener reports it shown, a tap reports skip.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    private final Context mContext;
    private View mView;
    private AdInteractionListener mListener;

    public TTSplashAd(Context context) {
        mContext = context;
    }

    /** Built on first call, on the caller's (UI) thread. */
    public View getSplashView() {
        if (mView == null) {
            mView = PlaceholderAd.create(mContext, () -> mListener.onAdSkip());
        }
        return mView;
    }

    /** The caller sets the listener once the view is in place, so it is shown from here on. */
    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
        listener.onAdShow(mView, 0);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
