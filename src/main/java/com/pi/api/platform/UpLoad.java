/*
 * Passes file upload requests, with a file-info string and a target platform, straight to an
 * UploadManager that each instance creates for itself.
 */
package com.pi.api.platform;

import com.pi.jsvm.IApiContext;
import com.pi.plugin_manager.UploadManager;
import com.pi.util.PiCallback;

public class UpLoad {

    private final UploadManager mManager;

    public UpLoad(IApiContext apiContext) {
        mManager = new UploadManager();
    }

    /**
     * 上传文件
     *
     * @param cb       回调
     * @param fileInfo
     */
    public void upload(PiCallback<Object> cb, String fileInfo, String platform) {
        mManager.upload(cb, fileInfo,platform);
    }
}
