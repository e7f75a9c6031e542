/*
 * Shares images and text through the QQ SDK held by SdkInstance and turns each SDK result into a
 * PI_OK result for the caller. Only the image path is checked, on disk, before the SDK is called.
 */
package com.pi.plugin_qq;

import com.pi.plugin.interfaces.ISharePlugin;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import org.json.JSONObject;

import java.io.File;

/**
 * QQ分享插件
 */
public class SharePlugin implements ISharePlugin {

    @Override
    public String getName() {
        return SdkInstance.getInstance().getName();
    }

    /**
     * A path that is no readable file answers PI_ERROR_FILE_NO_EXIST without reaching the SDK.
     */
    @Override
    public void shareImage(PiCallback<JSONObject> cb, String imagePath) {
        File image = new File(imagePath);
        // For example, a folder path fails isFile, and an existing file without read permission
        // fails canRead.
        if (!image.isFile() || !image.canRead()) {
            cb.on(new PiResult<>(PiResult.PI_ERROR_FILE_NO_EXIST, "图片不存在或不可读:" + imagePath));
            return;
        }
        SdkInstance.getInstance().getSDKInstance().shareImage(image, result -> cb.on(new PiResult<>(PiResult.PI_OK, result)));
    }

    @Override
    public void shareText(PiCallback<JSONObject> cb, String message) {
        // The message is not checked here, so an empty message is handed to the SDK as it is.
        SdkInstance.getInstance().getSDKInstance().shareText(message, result -> cb.on(new PiResult<>(PiResult.PI_OK, result)));
    }
}
