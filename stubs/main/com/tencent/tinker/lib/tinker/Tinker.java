// Stand-in for Tencent Tinker's Tinker: the one Tinker object of the process. No patching.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public class Tinker {

    private static Tinker sInstance;

    public static synchronized Tinker with(Context context) {
        if (sInstance == null) {
            // Context ignored, unlike Tinker.
            sInstance = new Tinker();
        }
        return sInstance;
    }
}
