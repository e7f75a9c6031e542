// Stand-in for the PictureSelector 2.x SDK's PictureSelector: entry of the builder chain (gallery, camera, preview).
package com.luck.picture.lib;

import android.app.Activity;

public final class PictureSelector {
    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mActivity, mimeType, true);
    }

    /**
     * For openExternalPreview: the preview window uses this theme.
     */
    public PictureSelectionModel themeStyle(int themeStyleId) {
        return new PictureSelectionModel(mActivity, 0, false).themeStyle(themeStyleId);
    }
}
