// Stand-in for the PictureSelector 2.x SDK's picker screens: asks the system camera or gallery for the request
// forResult left in sModel and answers its listener with the files (or onCancel), then finishes.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.pi.util.FileProvider7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okio.Okio;

/**
 * Takes the options that forResult left in the static sModel, opens the system camera (which
 * writes to a time-stamped file in the app's external Pictures folder) or the system
 * ACTION_GET_CONTENT chooser, and turns the answer into LocalMedia items for the listener, calling
 * onCancel on any other result code. The library's own picker instead lists the media in a grid
 * screen of its own, while this stub hands the whole pick to the system camera or chooser.
 */
public class PictureRequestActivity extends Activity {
    static PictureSelectionModel sModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // recreated while the system screen is open: its answer still comes here
        }
        boolean image = sModel.mimeType == PictureMimeType.ofImage();
        Intent intent;
        if (sModel.camera) {
            sModel.output = new File(dir(), DateUtils.getCreateFileName(image ? "IMG_" : "VID_") + (image ? ".jpg" : ".mp4"));
            intent = new Intent(image ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriByFile(sModel.output));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (!image) {
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, sModel.videoQuality);
                if (sModel.recordVideoSecond > 0) {
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, sModel.recordVideoSecond);
                }
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType(image ? "image/*" : "video/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, sModel.maxSelectNum > 1);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PictureSelectionModel model = sModel;
        if (resultCode != RESULT_OK) {
            model.listener.onCancel();
            finish();
            return;
        }
        List<LocalMedia> result = new ArrayList<>();
        try {
            if (model.camera) {
                if (model.output.length() > 0) {
                    result.add(toMedia(model.output, model.mimeType == PictureMimeType.ofImage() ? "image/jpeg" : "video/mp4"));
                }
            } else {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount() && i < model.maxSelectNum; i++) {
                        result.add(fromUri(clip.getItemAt(i).getUri()));
                    }
                } else {
                    result.add(fromUri(data.getData()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        model.listener.onResult(result);
        finish();
    }

    private File dir() {
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * A picked uri as a readable file: its own path when there is one, else a copy in dir().
     */
    private LocalMedia fromUri(Uri uri) throws IOException {
        String path = PictureFileUtils.getPath(this, uri);
        String mime = getContentResolver().getType(uri);
        if (mime == null) {
            mime = sModel.mimeType == PictureMimeType.ofImage() ? PictureMimeType.getImageMimeType(uri.getPath()) : "video/mp4";
        }
        File file = path != null ? new File(path) : null;
        if (file == null || !file.canRead()) {
            file = File.createTempFile("PICK_", PictureMimeType.getLastImgSuffix(mime), dir());
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                PictureFileUtils.bufferCopy(Okio.buffer(Okio.source(in)), out);
            }
        }
        return toMedia(file, mime);
    }

    private LocalMedia toMedia(File file, String mime) throws IOException {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        media.setRealPath(file.getAbsolutePath());
        media.setSize(file.length());
        media.setMimeType(mime);
        if (mime.startsWith("image")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            media.setWidth(options.outWidth);
            media.setHeight(options.outHeight);
            if (sModel.compress) {
                compress(media);
            }
        }
        return media;
    }

    /**
     * A JPEG copy at compressQuality; images under minimumCompressSize KB keep their own path.
     */
    private void compress(LocalMedia media) throws IOException {
        if (media.getSize() < sModel.minimumCompressSize * 1024L) {
            media.setCompressPath(media.getPath());
            return;
        }
        File out = File.createTempFile("CMP_", ".jpg", dir());
        Bitmap bitmap = BitmapFactory.decodeFile(media.getPath());
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, sModel.compressQuality, os);
        }
        bitmap.recycle();
        media.setCompressPath(out.getAbsolutePath());
        media.setCompressed(true);
    }
}
