// Stand-in for the Tencent X5 SDK's IX5WebViewExtension: the page snapshot the callers take.
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Canvas;

public interface IX5WebViewExtension {
    /** Draws the page into the canvas; the two flags are not used by the stand-in. */
    void snapshotWholePage(Canvas canvas, boolean flag1, boolean flag2);
}
