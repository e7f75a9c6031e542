/*
 * Loads images into an ImageView through Glide from a URL, a local file, a drawable resource or a
 * byte array. Every overload builds the same RequestOptions and binds the request to the
 * application context, so loads are not tied to an Activity or Fragment lifecycle.
 */
package com.pi.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 加载图片
 */
public final class ImageUtils {

    /**
     * 通过link上网加载图片
     */
    public static void showImage(ImageView view, int imageResError, String url) {
        // imageResError is used as the placeholder as given, while -1 only swaps the error image
        // for svg_error_white.
        RequestOptions options = new RequestOptions().placeholder(imageResError).error(imageResError == -1 ? R.drawable.svg_error_white : imageResError);
        Glide.with(AppUtil.getApp()).load(url).apply(options).into(view);
    }

    /**
     * 通过本地文件图片
     */
    public static void showImage(ImageView view, int imageResError, File imageResLocalFile) {
        RequestOptions options = new RequestOptions().placeholder(imageResError).error(imageResError == -1 ? R.drawable.svg_error_white : imageResError);
        Glide.with(AppUtil.getApp()).load(imageResLocalFile).apply(options).into(view);
    }

    /**
     * 本地资源图片
     */
    public static void showImage(ImageView view, int imageResError, int resid) {
        RequestOptions options = new RequestOptions().placeholder(imageResError).error(imageResError == -1 ? R.drawable.svg_error_white : imageResError);
        // Integer.valueOf selects Glide's load(Integer) overload, which treats the value as a
        // resource id.
        Glide.with(AppUtil.getApp()).load(Integer.valueOf(resid)).apply(options).into(view);
    }

    /**
     * byte数据
     */
    public static void showImageByBase64(ImageView view, int imageResError, byte[] bytes) {
        RequestOptions options = new RequestOptions().placeholder(imageResError).error(imageResError == -1 ? R.drawable.svg_error_white : imageResError);
        // The bytes are passed to Glide as encoded image data such as PNG or JPEG.
        Glide.with(AppUtil.getApp()).load(bytes).apply(options).into(view);
    }

}
