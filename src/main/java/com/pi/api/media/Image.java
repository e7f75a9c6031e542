/*
 * Lets scripts pick images, preview a list of urls and save an image to the photo album, all
 * through CameraUtils. choose builds one listener and sends it either to camera capture or to the
 * gallery picker, and it maps every returned LocalMedia to a ChooseFile. preview turns a JSON
 * string array into LocalMedia entries before opening the viewer. saveToPhotosAlbum passes
 * CameraUtils' success or failure on to the callback.
 */
package com.pi.api.media;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.pi.jsvm.IApiContext;
import com.pi.util.CameraUtils;
import com.pi.util.JsonUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.ArrayList;
import java.util.List;

public class Image {
    private final IApiContext mApiContext;

    public Image(IApiContext apiContext) {
        this.mApiContext = apiContext;
    }

    /**
     * count only reaches the gallery picker; with showCamera the camera opens and count is
     * ignored. A cancel is reported with code 1 and an empty result with -99.
     */
    public void choose(final PiCallback<List<Image.ChooseFile>> cb, int count,
                       final boolean isCompress, boolean showCamera) {
        OnResultCallbackListener<LocalMedia> listener = new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (cb != null) {
                    if (result != null && result.size() > 0) {
                        List<ChooseFile> files = new ArrayList<>();
                        for (LocalMedia media : result) {
                            // Each file uses the compressed path when isCompress is set, otherwise
                            // the original path.
                            String path = isCompress ? media.getCompressPath() : media.getPath();
                            ChooseFile file = new ChooseFile(path, (int) media.getSize());
                            files.add(file);
                        }
                        cb.on(new PiResult<>(PiResult.PI_OK, files));
                    } else {
                        cb.on(new PiResult<>(-99, "拍照结束,但未能获取到文件"));
                    }
                }
            }

            @Override
            public void onCancel() {
                if (cb != null) {
                    cb.on(new PiResult<List<Image.ChooseFile>>(1, "用户取消"));
                }
            }
        };
        if (showCamera) {
            CameraUtils.openCameraOfImage(isCompress, 0, 0, listener);
        } else {
            CameraUtils.openGallery(count, isCompress, 0, 0, listener);
        }
    }

    /**
     * Any exception while parsing jsonUrlArr, such as text that is not a string array, is reported
     * as PI_ERROR_CATCH_EXCEPTION, and nothing is shown. Example: ["a.png","b.png"] becomes two
     * LocalMedia entries in that order, and they are passed to the viewer with index unchanged.
     */
    public void preview(final PiCallback<Object> cb, int index, String jsonUrlArr) {
        List<LocalMedia> select = new ArrayList<>();
        try {
            String[] urls = JsonUtils.jsonToObj(jsonUrlArr,
                    new TypeToken<String[]>() {
                    });
            for (String url : urls) {
                LocalMedia media = new LocalMedia();
                media.setPath(url);
                select.add(media);
            }
        } catch (Exception e) {
            if (cb != null) {
                cb.on(new PiResult<>(PiResult.PI_ERROR_CATCH_EXCEPTION, "jsonUrlArr解析异常!"));
            }
            return;
        }
        CameraUtils.preview(index, select);
        if (cb != null) {
            cb.on(null);
        }
    }

    /**
     * cb is invoked without a null check in both outcomes, so callers must pass one. A failure
     * carries the exception's message.
     */
    public void saveToPhotosAlbum(final PiCallback<Object> cb, String path) {
        CameraUtils.saveToPhotosAlbum(path, new CameraUtils.CallBack() {
            @Override
            public void onSuccess() {
                cb.on(null);
            }

            @Override
            public void onFail(Exception error) {
                cb.on(new PiResult<>(PiResult.PI_ERROR_CATCH_EXCEPTION, error.getMessage()));
            }
        });
    }

    /**
     * Per-file result of choose; its constructor is private, so only Image builds it.
     */
    public static class ChooseFile {
        public String path;
        public int size;

        private ChooseFile(String path, int size) {
            this.path = path;
            this.size = size;
        }
    }
}
