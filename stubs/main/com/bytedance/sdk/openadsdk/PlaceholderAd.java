// Stand-in helper for the ByteDance and Ohayoo ad stand-ins (no SDK counterpart): the placeholder
// ad view they hand out and its placing over an activity.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class PlaceholderAd {

    /** Error code and message a load without a slot/code id answers with. */
    public static final int NO_CODE_ID = -1;
    public static final String NO_CODE_ID_MSG = "ad slot id is empty";

    /**
     * A solid coloured view with "AD" on it; a tap runs onTap, then takes the view out of its
     * parent.
     */
    public static View create(Context context, Runnable onTap) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextSize(48);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            onTap.run();
            ((ViewGroup) v.getParent()).removeView(v);
        });
        return view;
    }

    /** Adds the view full size over the activity's content on the UI thread, then runs onShow. */
    public static void show(Activity activity, View view, Runnable onShow) {
        activity.runOnUiThread(() -> {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            onShow.run();
        });
    }
}
