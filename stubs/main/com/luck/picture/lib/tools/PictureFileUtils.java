// Stand-in for the PictureSelector 2.x SDK's PictureFileUtils: file copies, uri -> path, cache clean-up.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class PictureFileUtils {

    /**
     * Writes all of source into out and closes out; false when that fails.
     */
    public static boolean bufferCopy(BufferedSource source, OutputStream out) {
        try (BufferedSink sink = Okio.buffer(Okio.sink(out))) {
            sink.writeAll(source);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copyFile(String from, String to) throws IOException {
        try (BufferedSource in = Okio.buffer(Okio.source(new File(from))); BufferedSink out = Okio.buffer(Okio.sink(new File(to)))) {
            out.writeAll(in);
        }
    }

    /**
     * File path of a file:// uri, or the media store's _data column of a content:// one; null when unknown.
     */
    public static String getPath(Context context, Uri uri) {
        // Document-provider uris are not resolved here, unlike the library's getPath, so they give
        // null and fromUri copies them.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Deletes the files the picker wrote (shots, copies, compressed images) in the app's external Pictures folder.
     */
    public static void deleteAllCacheDirFile(Context context) {
        File[] files = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
