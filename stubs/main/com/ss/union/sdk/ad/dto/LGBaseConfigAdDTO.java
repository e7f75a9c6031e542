// Stand-in for the Ohayoo LG SDK's ad request base: the fields both video requests set; only
// codeID changes what the stand-in does.
package com.ss.union.sdk.ad.dto;

import android.content.Context;

public class LGBaseConfigAdDTO {
    public Context context;
    public String codeID;
    public ExpectedImageSize expectedImageSize;
    public int videoPlayOrientation;
    public boolean isExpressAd;

    public static class ExpectedImageSize {
        public final int width;
        public final int height;

        public ExpectedImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
