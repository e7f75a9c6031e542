// Stand-in for the PictureSelector 2.x SDK's PictureSelectionModel: the options of one request; forResult hands
// them to PictureRequestActivity, which asks the system camera / gallery.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.List;

public class PictureSelectionModel {
    final Activity activity;
    final int mimeType;
    final boolean camera;
    int maxSelectNum = 1;
    boolean compress;
    int compressQuality = 80;
    int minimumCompressSize; // KB; smaller images are not compressed
    int recordVideoSecond;
    int videoQuality = 1;
    int themeStyleId;
    ImageEngine imageEngine;
    OnResultCallbackListener<LocalMedia> listener;
    File output; // where the camera writes

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int num) {
        maxSelectNum = num;
        return this;
    }

    /**
     * No cropping here (the callers never pass ratios that turn it on), so the crop options are taken and unused.
     */
    public PictureSelectionModel isEnableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel compressQuality(int quality) {
        compressQuality = quality;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        minimumCompressSize = kb;
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int second) {
        recordVideoSecond = second;
        return this;
    }

    public PictureSelectionModel videoQuality(int quality) {
        videoQuality = quality;
        return this;
    }

    public PictureSelectionModel themeStyle(int themeStyleId) {
        this.themeStyleId = themeStyleId;
        return this;
    }

    /**
     * The preview offers no download anyway.
     */
    public PictureSelectionModel isNotPreviewDownload(boolean notDownload) {
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        this.listener = listener;
        PictureRequestActivity.sModel = this;
        activity.startActivity(new Intent(activity, PictureRequestActivity.class));
    }

    /**
     * Shows list[position] in a window drawn by the image engine; a tap shows the next one, past the last closes it.
     */
    public void openExternalPreview(int position, final List<LocalMedia> list) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        // Unlike the library's preview screen, there is no swiping and no way back: taps only move
        // forward.
        final Dialog dialog = new Dialog(activity, themeStyleId);
        final ImageView view = new ImageView(activity);
        view.setBackgroundColor(Color.BLACK);
        final int[] index = {position};
        imageEngine.loadImage(activity, list.get(position).getPath(), view);
        view.setOnClickListener(v -> {
            if (++index[0] < list.size()) {
                imageEngine.loadImage(activity, list.get(index[0]).getPath(), view);
            } else {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
