/*
 * Exposes two file operations. One reads a local file into a Base64 string and delivers it through
 * a callback. The other deletes a list of paths given as a JSON array. Both run synchronously and
 * keep no state between calls.
 */
package com.pi.api.base;

import android.util.Base64;

import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.reflect.TypeToken;
import com.pi.jsvm.IApiContext;
import com.pi.util.FileUtils;
import com.pi.util.JsonUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;

import java.util.List;

public class File {
    public File(IApiContext apiContext) {
    }

    /**
     * 通过本地路径读取文件转换成Base64
     *
     * @param cb
     * @param path
     * @param fileSize
     */
    public void getBase64FromLocalFile(PiCallback<String> cb, String path, int fileSize) {
        try {
            // Base64.DEFAULT inserts line breaks into the output. Any exception from reading or
            // encoding is reported as PI_ERROR_CATCH_EXCEPTION with its message, and the callback
            // is optional.
            String str = Base64.encodeToString(FileIOUtils.readFile2BytesByStream(path), Base64.DEFAULT);
            if (cb != null) {
                cb.on(new PiResult<String>(PiResult.PI_OK, null, str));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cb != null) {
                cb.on(new PiResult<String>(PiResult.PI_ERROR_CATCH_EXCEPTION, e.getMessage(), null));
            }
        }
    }

    /**
     * 删除文件
     *
     * @param pathsJson
     */
    public void deleteMore(String pathsJson) {
        // Expects a JSON array of path strings such as ["a.txt","b.txt"]; nothing is reported back
        // to the caller.
        List paths = JsonUtils.jsonToObj(pathsJson, new TypeToken<List<String>>() {
        });
        FileUtils.deleteMore(paths);
    }
}
