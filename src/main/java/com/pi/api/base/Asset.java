/*
 * Reads a file from the app's asset directory through AssetsUtils, either as text or as Base64,
 * and hands the outcome to a callback synchronously on the caller's thread. The constructor keeps
 * nothing from its context.
 */
package com.pi.api.base;

import com.pi.jsvm.IApiContext;
import com.pi.util.AssetsUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

public class Asset {
    public Asset(IApiContext apiContext) {
    }

    /**
     * 获取asset目录下文件内容
     * @param cb
     * @param filePath
     */
    public void getStringFromAsset(PiCallback<String> cb, String filePath) {
        // The read happens even when cb is null, and any null result from AssetsUtils is reported
        // as PI_FAIL with "file not found", whatever made it null.
        String stringContent = AssetsUtils.getStringContent(filePath);
        if (cb != null) {
            if (stringContent != null) {
                cb.on(new PiResult<>(PiResult.PI_OK, null, stringContent));
            } else {
                cb.on(new PiResult<>(PiResult.PI_FAIL, "file not found", null));
            }
        }
    }

    /**
     * 获取asset目录下文件Base64
     * @param cb
     * @param filePath
     */
    public void getBase64FromAsset(PiCallback<String> cb, String filePath) {
        String base64 = AssetsUtils.getBase64(filePath);
        if (cb != null) {
            if (base64 != null) {
                cb.on(new PiResult<>(PiResult.PI_OK, null, base64));
            } else {
                cb.on(new PiResult<>(PiResult.PI_FAIL, "file not found", null));
            }
        }
    }
}
