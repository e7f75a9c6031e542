/*
 * Reads, writes and deletes local files. Paths starting with "content:" are read through the
 * ContentResolver, all others as filesystem files. The callback reader caps the byte count and
 * reports a PiResult, and getBase64FromLocalFile wraps it to turn the bytes into Base64 text.
 * Writing creates missing parent folders, and deletion walks directories depth-first.
 */
package com.pi.util;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 常用file文件操作
 */
public final class FileUtils {

    /**
     * 读取指定路径的文件，读成byte数组并限长
     */
    public static void getBytesFromLocalFile(final PiCallback<byte[]> cb, final String path, final int maxlength) {
        // Codes used here: 0 means success, -99 means failure. An empty path is reported with
        // code 2, carrying only a message.
        if (!TextUtils.isEmpty(path)) {
            // Both handles start null so the finally block can tell which were opened.
            FileInputStream input = null;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                //content:开头的路径通过ContentResolver读取
                if (path.startsWith("content:")) {
                    Uri uri = Uri.parse(path);
                    // A null descriptor from openFileDescriptor makes the next line throw, which
                    // reaches the catch below.
                    parcelFileDescriptor = AppUtil.getApp().getContentResolver().openFileDescriptor(uri, "r");
                    input = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                } else {
                    File file = new File(path);
                    input = new FileInputStream(file);
                }
                //获取文件字节流,读到文件尾或maxlength为止
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] temp = new byte[1024];
                int readCount;
                // Each read asks for at most min(1024, bytes still allowed), so the total never
                // passes maxlength; with maxlength 2500 the reads take 1024, 1024 and 452 bytes
                // and then stop; a maxlength of 0 or less returns an empty array as success.
                while (bos.size() < maxlength && (readCount = input.read(temp, 0, Math.min(temp.length, maxlength - bos.size()))) != -1) {
                    bos.write(temp, 0, readCount);
                }
                byte[] buffer = bos.toByteArray();
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                    // Set to null so the finally block does not close the descriptor a second
                    // time.
                    parcelFileDescriptor = null;
                }
                input.close();
                if (null != cb) {
                    // The callback runs on the caller's thread before this method returns.
                    cb.on(new PiResult<byte[]>(PiResult.PI_OK, buffer));
                }
            } catch (Exception e) {
                if (null != cb) {
                    // e.getMessage() may be null, so the error result can carry a null message.
                    cb.on(new PiResult<byte[]>(PiResult.PI_ERROR_CATCH_EXCEPTION, e.getMessage()));
                }
                e.printStackTrace();
                LogUtils.e(e.getMessage());
            } finally {
                try {
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }
                    if (null != input) {
                        // input may already be closed in the try block; closing a FileInputStream
                        // again has no effect.
                        input.close();
                    }
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        } else {
            if (null != cb) {
                // Both null and "" count as an empty path, and the callback gets the PI_FAIL
                // result.
                cb.on(new PiResult<byte[]>(PiResult.PI_FAIL, "路径为空!"));
            }
        }
    }

    /**
     * 读文件为byte[] 无限制
     */
    public static byte[] getBytesFromLocalFile(final String path) {
        // Reads the whole file into memory with no length limit and returns null on any exception,
        // including a null path failing at startsWith.
        FileInputStream input = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        ByteArrayOutputStream bos = null;
        try {
            //content:开头的路径通过ContentResolver读取
            if (path.startsWith("content:")) {
                Uri uri = Uri.parse(path);
                parcelFileDescriptor = AppUtil.getApp().getContentResolver().openFileDescriptor(uri, "r");
                input = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            } else {
                File file = new File(path);
                input = new FileInputStream(file);
            }
            //获取文件字节流
            bos = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int readCount = 0;
            //判断是否读取到文件尾
            while ((readCount = input.read(temp)) != -1) {
                //将数据填充到流
                bos.write(temp, 0, readCount);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                if (null != input) {
                    input.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        return null;
    }


    /**
     * base64读取指定路径的文件
     */
    public static void getBase64FromLocalFile(final PiCallback<String> cb, String path, int limit) {
        // Only code 0, the byte reader's success, gets encoded; other results pass on a null value.
        getBytesFromLocalFile(new PiCallback<byte[]>() {
            @Override
            public void on(PiResult<byte[]> r) {
                if (r.code == PiResult.PI_OK) {
                    // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; the
                    // limit applies to the bytes before encoding, so 3000 bytes give 4000 Base64
                    // characters plus line breaks.
                    String value = Base64.encodeToString(r.data, Base64.DEFAULT);
                    if (null != cb) {
                        cb.on(new PiResult<String>(r.code, r.msg, value));
                    }
                } else {
                    if (null != cb) {
                        cb.on(new PiResult<String>(r.code, r.msg, null));
                    }
                }
            }
        }, path, limit);
    }

    /**
     * 由bytes[]创建文件
     */
    public static void createFileByBytes(byte[] data, String path) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        //先将路径上的父目录建立
        File parentDir = new File(path.substring(0, path.lastIndexOf("/")));
        if (!parentDir.exists()) parentDir.mkdirs();
        File file = new File(path);
        try {
            // An existing file at path is truncated and overwritten.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
        } catch (Exception e) {
            // Errors are only printed, so the caller cannot tell whether the write succeeded.
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    // Closing bos has already closed fos, and this second close has no effect.
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 批量删除
     */
    public static void deleteMore(List<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            File singleFile = new File(paths.get(i));
            // Each path is deleted on its own; the boolean results are ignored, so missing or
            // undeletable entries are skipped silently.
            deleteSingle(singleFile);
        }
    }

    /**
     * 递归删除某个文件，也可以删除某个目录 dir/
     */
    public static boolean deleteSingle(File file) {
        // A missing path returns false without touching anything.
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                return file.delete();
            } else {
                // listFiles returns null on an I/O error; the directory delete is still attempted
                // and then fails if anything is left inside.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        deleteSingle(f);
                    }
                }
                // The result reflects only this directory's own delete, which fails if any child
                // could not be removed.
                return file.delete();
            }
        }
    }
}
