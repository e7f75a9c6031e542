// Stand-in for the ByteDance openadsdk's TTNativeExpressAd (interstitial): render builds the
// placeholder and reports it rendered; showing puts it over the activity and reports shown; a tap
// reports dismiss and removes it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final Context mContext;
    private View mView;
    private AdInteractionListener mListener;

    TTNativeExpressAd(Context context) {
        mContext = context;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    /** The size is the view's own; it is not laid out yet, so 0 x 0 is reported. */
    public void render() {
        mView = PlaceholderAd.create(mContext, () -> mListener.onAdDismiss());
        mListener.onRenderSuccess(mView, 0, 0);
    }

    public void showInteractionExpressAd(Activity activity) {
        PlaceholderAd.show(activity, mView, () -> mListener.onAdShow(mView, 0));
    }

    /** Nothing is held beyond the view, which a tap already removes. */
    public void destroy() {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdDismiss();

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
