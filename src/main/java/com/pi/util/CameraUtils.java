/*
 * Opens the image picker, the camera or an external preview through PictureSelector, always on the
 * activity returned by AppUtil.getCurrentActivity, and hands each picker result to the caller's
 * listener. saveToPhotosAlbum first requests the two storage permissions, then picks a mime type
 * from the path. Content URIs are copied into a new MediaStore entry on an IO thread. Other paths
 * are copied as files into a DCIM or app pictures folder. Both save routes end in onSuccessful,
 * which shows the toast and, before Android Q, registers the file with the media store, before
 * CallBack learns the outcome.
 */
package com.pi.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.blankj.utilcode.util.PermissionUtils;
import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.ValueOf;
import com.pi.entity.GlideEngine;

import java.io.File;
import java.util.List;
import java.util.Objects;

import okio.BufferedSource;
import okio.Okio;

/**
 * Describe : 摄像机工具类
 */
public final class CameraUtils {

    /**
     * Describe : 系统相册
     *
     * @param maxSelectNum 最大选择数量
     * @param aspectRatioX 与 aspectRatioY 均大于0时才会裁剪
     */
    public static void openGallery(int maxSelectNum, boolean isCompress, int aspectRatioX, int aspectRatioY, OnResultCallbackListener<LocalMedia> listener) {
        // Cropping is on only when both ratios are positive: 1 and 1 gives a square crop, while 0
        // for either side turns cropping off. The ratio is still passed to withAspectRatio in
        // every case.
        boolean isEnableCrop = aspectRatioX > 0 && aspectRatioY > 0;// 是否裁剪
        // Crop output quality and compression quality are fixed at 80. Compression runs only when
        // isCompress is true, and the chosen media goes to listener.
        PictureSelector.create(AppUtil.getCurrentActivity()).openGallery(PictureMimeType.ofImage()).loadImageEngine(GlideEngine.createGlideEngine()).maxSelectNum(maxSelectNum).isEnableCrop(isEnableCrop).withAspectRatio(aspectRatioX, aspectRatioY).cutOutQuality(80).compress(isCompress).compressQuality(80).minimumCompressSize(100).forResult(listener);
    }

    /**
     * Describe : 系统相机
     */
    public static void openCameraOfImage(boolean isCompress, int aspectRatioX, int aspectRatioY, OnResultCallbackListener<LocalMedia> listener) {
        boolean isEnableCrop = aspectRatioX > 0 && aspectRatioY > 0;// 是否裁剪
        // Uses the same crop and compression settings as openGallery, but captures from the camera
        // and sets no selection count.
        PictureSelector.create(AppUtil.getCurrentActivity()).openCamera(PictureMimeType.ofImage()).loadImageEngine(GlideEngine.createGlideEngine()).isEnableCrop(isEnableCrop).withAspectRatio(aspectRatioX, aspectRatioY).cutOutQuality(80).compress(isCompress).compressQuality(80).minimumCompressSize(100).forResult(listener);
    }

    /**
     * Describe : 系统摄像机录制
     *
     * @param sharpness false->videoQuality 1, true->videoQuality 0
     */
    public static void openCameraOfVideo(boolean sharpness, OnResultCallbackListener<LocalMedia> listener) {
        // The quality flag is inverted: sharpness true passes 0 and false passes 1, while the
        // record length is passed as 0.
        PictureSelector.create(AppUtil.getCurrentActivity()).openCamera(PictureMimeType.ofVideo()).recordVideoSecond(0).videoQuality(!sharpness ? 1 : 0).forResult(listener);
    }

    /**
     * Describe : 外部预览
     *
     * @param position  预览的文件下标
     * @param imageList 预览的文件集合
     */
    public static void preview(int position, List<LocalMedia> imageList) {
        // position is an index into imageList, and the preview's download option is switched off.
        PictureSelector.create(AppUtil.getCurrentActivity()).themeStyle(R.style.picture_default_style).isNotPreviewDownload(true).loadImageEngine(GlideEngine.createGlideEngine()).openExternalPreview(position, imageList);
    }

    /**
     * Describe : 保存图片 --> 相册
     *
     * @param path 保存相片地址
     */
    public static void saveToPhotosAlbum(final String path, final CallBack callBack) {
        // The activity is captured before the permission request, so the denial dialog uses the
        // activity that was current when the save started.
        final Activity activity = AppUtil.getCurrentActivity();
        PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                try {
                    // A mime type is derived from the path's extension for http paths and local
                    // files. Content URIs are treated as JPEG, and any JPG variant is normalised to
                    // image/jpeg.
                    String mimeType = PictureMimeType.isContent(path) ? "image/jpeg" : PictureMimeType.getImageMimeType(path);
                    mimeType = PictureMimeType.isJPG(mimeType) ? "image/jpeg" : mimeType;
                    // Content URIs are copied through MediaStore on an IO thread, which reports the
                    // outcome to callBack when the copy ends.
                    if (PictureMimeType.isContent(path)) {
                        // This branch runs only for content URIs, so the ternary always takes
                        // Uri.parse here; the result reaches callBack later, from the IO task.
                        savePictureAlbumAndroidQ(PictureMimeType.isContent(path) ? Uri.parse(path) : Uri.fromFile(new File(path)), mimeType, callBack);
                    } else {
                        // A copy failure throws out of savePictureAlbum into the catch below, so
                        // onSuccess is called only after the file copy returns normally.
                        savePictureAlbum(path, mimeType);
                        callBack.onSuccess();
                    }
                } catch (Exception e) {
                    // Any exception raised while choosing or starting a save route is reported
                    // through onFail and also shown in a long toast with its message.
                    callBack.onFail(e);
                    ToastUtils.showLong("图片保存失败\n" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                // Both temporary and permanent denial fail the save, then the dialog asks the user
                // to enable the permission in settings.
                callBack.onFail(new Exception("存储权限被拒绝."));
                DialogUtils.showSystemPermissionDialog(activity, "权限申请提示", "该功能需要开启对应权限,请前往设置中心开启.");
            }
        }).request();
    }

    /**
     * Describe : 保存相片 --> 相册: Android Q版本
     *
     * @param inputUri 待保存的相片文件
     */
    private static void savePictureAlbumAndroidQ(Uri inputUri, String mimeType, final CallBack callBack) {
        // The new entry gets a generated "IMG_" display name, the current time in milliseconds as
        // a string, the mime type, and the relative folder DCIM/Camera.
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, DateUtils.getCreateFileName("IMG_"));
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, ValueOf.toString(System.currentTimeMillis()));
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        ContentResolver resolver = AppUtil.getApp().getContentResolver();
        // The insert creates the target entry before any bytes are copied; a null URI stops here
        // with a failure, and no background task starts.
        final Uri outUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (outUri == null) {
            ToastUtils.showShort("图片保存失败");
            callBack.onFail(new Exception("图片保存失败"));
            return;
        }
        PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() {
                BufferedSource inputBufferedSource = null;
                try {
                    // A null input stream becomes an exception that the catch absorbs, so the task
                    // returns "" instead of crashing.
                    inputBufferedSource = Okio.buffer(Okio.source(Objects.requireNonNull(AppUtil.getApp().getContentResolver().openInputStream(inputUri))));
                    boolean copyFile = PictureFileUtils.bufferCopy(inputBufferedSource, AppUtil.getApp().getContentResolver().openOutputStream(outUri));
                    // On a successful copy, the output URI is resolved to a file path; a failed
                    // copy yields "", which the result handler treats as failure.
                    return copyFile ? PictureFileUtils.getPath(AppUtil.getApp(), outUri) : "";
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only the input source is closed here, after success or failure.
                    if (inputBufferedSource != null && inputBufferedSource.isOpen()) {
                        PictureFileUtils.close(inputBufferedSource);
                    }
                }
                return "";
            }

            @Override
            public void onSuccess(String outputPath) {
                // Once the result arrives, the IO pool is cancelled before the outcome is
                // reported.
                PictureThreadUtils.cancel(PictureThreadUtils.getIoPool());
                onSuccessful(outputPath);
                // An empty path is the failed copy that onSuccessful also reports.
                if (TextUtils.isEmpty(outputPath)) {
                    callBack.onFail(new Exception("图片保存失败"));
                } else {
                    callBack.onSuccess();
                }
            }
        });
    }

    /**
     * Describe : 保存相片 --> 相册
     *
     * @param path 待保存的相片文件
     */
    private static void savePictureAlbum(String path, String mimeType) throws Exception {
        // The extension comes from the mime type, so an image/png source is saved with a PNG
        // suffix.
        String suffix = PictureMimeType.getLastImgSuffix(mimeType);
        String state = Environment.getExternalStorageState();
        // With storage mounted, the target root is the public DCIM folder; otherwise it is the
        // app's own Pictures folder. If that call returns null, the path build below throws and
        // saveToPhotosAlbum reports the failure.
        File rootDir = state.equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : AppUtil.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (rootDir != null && !rootDir.exists()) {
            rootDir.mkdirs();
        }
        // Before Q with storage mounted, files go into a Camera subfolder, for example
        // .../DCIM/Camera/IMG_x.jpg. On Q or later, or when storage is unmounted, they go straight
        // into the root.
        File folderDir = new File(SdkVersionUtils.checkedAndroid_Q() || !state.equals(Environment.MEDIA_MOUNTED) ? rootDir.getAbsolutePath() : rootDir.getAbsolutePath() + File.separator + "Camera" + File.separator);
        if (!folderDir.exists()) {
            folderDir.mkdirs();
        }
        // The name is a generated "IMG_" name plus the suffix from the mime type.
        String newFileName = DateUtils.getCreateFileName("IMG_") + suffix;
        File copyFile = new File(folderDir, newFileName);
        PictureFileUtils.copyFile(path, copyFile.getAbsolutePath());
        onSuccessful(copyFile.getAbsolutePath());
    }

    /**
     * Describe : 保存成功
     *
     * @param absolutePath 保存相片地址
     */
    private static void onSuccessful(String absolutePath) {
        // An empty path marks a failed save and only shows a short failure toast.
        if (!TextUtils.isEmpty(absolutePath)) {
            try {
                // Only before Android Q is the file inserted into MediaStore, scanned, and
                // announced with a scan broadcast; on Q and later, only the toast and log run.
                if (!SdkVersionUtils.checkedAndroid_Q()) {
                    File file = new File(absolutePath);
                    MediaStore.Images.Media.insertImage(AppUtil.getApp().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                    new PictureMediaScannerConnection(AppUtil.getApp(), file.getAbsolutePath(), new PictureMediaScannerConnection.ScanListener() {
                        @Override
                        public void onScanFinish() {
                        }
                    });
                    AppUtil.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
                }
                // If registration throws, the catch only prints it, so the success toast and log
                // are skipped.
                ToastUtils.showLong("图片保存成功至\n" + absolutePath);
                com.blankj.utilcode.util.LogUtils.d("图片保存成功至\n" + absolutePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShort("图片保存失败");
        }
    }

    /**
     * Describe : 删除所有APP的缓存文件
     */
    public static void deleteAllCacheDirFile() {
        PictureFileUtils.deleteAllCacheDirFile(AppUtil.getApp());
    }

    /**
     * Receives the outcome of saveToPhotosAlbum. onFail gets either the caught exception or one
     * that carries only a message.
     */
    public interface CallBack {

        void onSuccess();

        void onFail(Exception e);
    }
}
