// Stand-in for the PictureSelector 2.x SDK's PictureMimeType: media kinds and mime / path checks.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static boolean isHttp(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    public static boolean isContent(String path) {
        return path != null && path.startsWith("content://");
    }

    public static boolean isJPG(String mimeType) {
        return mimeType != null && (mimeType.startsWith("image/jpeg") || mimeType.startsWith("image/jpg"));
    }

    /**
     * "image/" plus the path's extension (query dropped), image/jpeg when it has none.
     */
    public static String getImageMimeType(String path) {
        String name = path.split("\\?")[0];
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "jpeg" : name.substring(dot + 1).toLowerCase();
        return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
    }

    /**
     * File suffix for a mime type, e.g. image/png -> .png, image/jpeg -> .jpg.
     */
    public static String getLastImgSuffix(String mimeType) {
        String sub = mimeType.substring(mimeType.indexOf('/') + 1);
        return "." + (sub.equals("jpeg") ? "jpg" : sub);
    }
}
