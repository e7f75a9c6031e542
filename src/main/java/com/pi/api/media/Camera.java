/*
 * Opens the device camera for a single photo or video through CameraUtils and reports the captured
 * file to a script callback. Both methods take the first LocalMedia of the result, wrap its path
 * and size in a NewFile, and answer with PI_OK. An empty result gets -99 and a cancel gets
 * PI_CANCEL.
 */
package com.pi.api.media;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.pi.jsvm.IApiContext;
import com.pi.util.CameraUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.List;

public class Camera {
    private final IApiContext mApiContext;


    public Camera(IApiContext context) {
        this.mApiContext = context;
    }

    /**
     * With isCompress the compressed path is reported, otherwise the original path. If cb is null,
     * the capture still runs but nothing is reported.
     */
    public void openPhoto(final PiCallback<Camera.NewFile> cb, final boolean isCompress) {
        CameraUtils.openCameraOfImage(isCompress, 0, 0, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (cb != null) {
                    if (result != null && result.size() > 0) {
                        LocalMedia media = result.get(0);
                        String path = isCompress ? media.getCompressPath() : media.getPath();
                        NewFile file = new NewFile(path, (int) media.getSize());
                        cb.on(new PiResult<>(PiResult.PI_OK, file));
                    } else {
                        cb.on(new PiResult<>(-99, "拍照结束,但未能获取到文件"));
                    }
                }
            }

            @Override
            public void onCancel() {
                if (cb != null) {
                    cb.on(new PiResult<Camera.NewFile>(PiResult.PI_CANCEL, "用户取消"));
                }
            }
        });
    }

    /**
     * Unlike openPhoto, this reports the original path even when isCompress is true; isCompress
     * only goes to CameraUtils.
     */
    public void openRecord(final PiCallback<Camera.NewFile> cb, final boolean isCompress) {
        CameraUtils.openCameraOfVideo(isCompress, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (cb != null) {
                    if (result != null && result.size() > 0) {
                        LocalMedia media = result.get(0);
                        String path = media.getPath();
                        NewFile file = new NewFile(path, (int) media.getSize());
                        cb.on(new PiResult<>(PiResult.PI_OK, file));
                    } else {
                        cb.on(new PiResult<>(-99, "录像结束,但未能获取到文件"));
                    }
                }
            }

            @Override
            public void onCancel() {
                if (cb != null) {
                    cb.on(new PiResult<Camera.NewFile>(PiResult.PI_CANCEL, "用户取消"));
                }
            }
        });
    }


    /**
     * Result type handed to scripts; its constructor is private, so only Camera builds it.
     */
    public static class NewFile {
        public String path;
        public int size;

        private NewFile(String path, int size) {
            this.path = path;
            this.size = size;
        }
    }
}
