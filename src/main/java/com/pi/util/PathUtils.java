package com.pi.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Path工具
 */
public final class PathUtils {

    /**
     * 获取内部存储路径
     *
     * @return /data/user/0/包名
     * /data/data/包名
     */
    public static String getInnerPath() {
        // Context.getDataDir() exists only from API 24, so older versions read dataDir from
        // ApplicationInfo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return AppUtil.getApp().getApplicationInfo().dataDir;
        } else {
            return AppUtil.getApp().getDataDir().getAbsolutePath();
        }
    }

    /**
     * 获取内部缓存目录
     *
     * @return /data/user/0/包名/cache
     * /data/data/包名/cache
     */
    public static File getInnerCacheDir() {
        return AppUtil.getApp().getCacheDir();
    }

    /**
     * 获取内部私有目录
     *
     * @return /data/user/0/包名/files
     * /data/data/包名/files
     */
    public static File getInnerFilesDir() {
        return AppUtil.getApp().getFilesDir();
    }

    /**
     * 获取内部私有目录下的子文件夹
     *
     * @return /data/user/0/包名/files/type
     * /data/data/包名/files/type
     */
    public static File getInnerFilesDir(String type) {
        File filesDir = AppUtil.getApp().getFilesDir();
        File file = new File(filesDir, type);
        // 文件夹不存在则新建
        file.mkdirs();

        return file;
    }

    /**
     * 返回 outer 文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名
     */
    public static File getOuterDir() {
        if (hasSD()) {
            File externalCacheDir = AppUtil.getApp().getExternalCacheDir();

            // The parent of the external cache dir is the app's external root; null when the
            // external cache is unavailable.
            return externalCacheDir != null ? externalCacheDir.getParentFile() : null;
        }
        return getInnerCacheDir().getParentFile();
    }

    /**
     * 返回 outer cache 文件夹
     * 若没有sd卡，则返回 inner cache 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/cache
     */
    public static File getOuterCacheDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalCacheDir();
        }
        return getInnerCacheDir();
    }

    /**
     * 返回 outer files 文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files
     */
    public static File getOuterFilesDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(null);
        }
        return getInnerFilesDir();
    }

    /**
     * 返回 outer files/type 文件夹
     * 若没有sd卡，则返回 inner files/type 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/type
     */
    public static File getOuterFilesDir(String type) {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(type);
        }
        return getInnerFilesDir(type);
    }

    /**
     * 返回 outer 音乐文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Music
     */
    public static File getOuterMusicDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        }
        return getInnerFilesDir(Environment.DIRECTORY_MUSIC);
    }

    /**
     * 返回 outer 广播文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Podcasts
     */
    public static File getOuterPodcastsDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        }
        return getInnerFilesDir(Environment.DIRECTORY_PODCASTS);
    }

    /**
     * 返回 outer 铃声文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Ringtones
     */
    public static File getOuterRingtonesDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        }
        return getInnerFilesDir(Environment.DIRECTORY_RINGTONES);
    }

    /**
     * 返回 outer 闹钟文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Alarms
     */
    public static File getOuterAlarmsDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_ALARMS);
        }
        return getInnerFilesDir(Environment.DIRECTORY_ALARMS);
    }

    /**
     * 返回 outer 通知文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Notifications
     */
    public static File getOuterNotificationsDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        }
        return getInnerFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
    }

    /**
     * 返回 outer 图片文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Pictures
     */
    public static File getOuterPicturesDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        return getInnerFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * 返回 outer 影视文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Movies
     */
    public static File getOuterMoviesDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        }
        return getInnerFilesDir(Environment.DIRECTORY_MOVIES);
    }

    /**
     * 返回 outer 下载文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Download
     */
    public static File getOuterDownloadDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        return getInnerFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 返回 outer 照相机电影和照片文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/DCIM
     */
    public static File getOuterDcimDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        }
        return getInnerFilesDir(Environment.DIRECTORY_DCIM);
    }

    /**
     * 返回 outer 文档文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/Documents
     */
    public static File getOuterDocumentsDir() {
        if (hasSD()) {
            return AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        return getInnerFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * 返回 outer 录音文件夹
     * 若没有sd卡，则返回 inner files 文件夹
     *
     * @return /storage/emulated/0/Android/data/包名/files/SoundRecord
     */
    public static File getOuterSoundRecordDir() {
        if (hasSD()) {
            // Unlike the other getOuter*Dir methods, this one passes a custom folder name instead
            // of an Environment constant.
            return AppUtil.getApp().getExternalFilesDir("/SoundRecord/");
        }
        return getInnerFilesDir("/SoundRecord/");
    }

    /**
     * 是否有SD卡
     */
    public static boolean hasSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 根据 Uri 路径获取文件绝对路径
     */
    public static String getPathByUriPath(String uriPath) {
        if (uriPath != null) {
            // Anything not starting with "content" or "file" is taken to be a plain path already
            // and is returned unchanged.
            if (uriPath.startsWith("content") || uriPath.startsWith("file")) {
                return getPathByUri(Uri.parse(uriPath));
            } else {
                return uriPath;
            }
        }
        return null;
    }

    /**
     * 根据 Uri 获取文件绝对路径，解决Android4.4以上版本Uri转换
     */
    public static String getPathByUri(Uri uri) {
        Context context = AppUtil.getApp();
        String filePath = null;
        // Document uris are resolved by their provider from Android 4.4 on; file uris and other
        // content uris take the plain branch below on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if ("content".equals(uri.getScheme())) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // Document ids look like "primary:DCIM/a.jpg"; only the primary volume is
                    // mapped, so ids for other volumes give null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // Newer versions give ids like "raw:/storage/.../a.pdf", which carry the path, or
                    // "msf:12", which is left unresolved; only numeric ids are looked up.
                    if (id.startsWith("raw:")) {
                        filePath = id.substring(4);
                    } else if (TextUtils.isDigitsOnly(id)) {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        filePath = getDataColumn(context, contentUri, null, null);
                    }

                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];

                    Uri externalUri;
                    if ("image".equals(type)) {
                        externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        externalUri = null;
                    }
                    // The media document id, e.g. "image:42", is split into a table type and an
                    // _id row key; other types have no table here and stay unresolved.
                    if (externalUri != null) {
                        filePath = getDataColumn(context, externalUri, "_id=?", new String[]{split[1]});
                    }
                }
            }
        } else {
            if ("file".equals(uri.getScheme())) {
                filePath = uri.getPath();
            } else if ("content".equals(uri.getScheme())) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * 查询 Uri 对应记录的 _data 列，无结果返回 null
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

}
