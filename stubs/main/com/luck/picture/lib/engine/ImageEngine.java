// Stand-in for the PictureSelector 2.x SDK's ImageEngine: draws an image (path or url) into a view.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, String url, ImageView imageView);
}
