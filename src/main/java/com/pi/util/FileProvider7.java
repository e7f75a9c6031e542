package com.pi.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 为7.0做的文件服务
 *
 */
public final class FileProvider7 {
    /**
     * Appended to the package name to form the authority; it must match the authority under which
     * the provider is registered.
     */
    private static final String PART_AUTHORITIES = ".android7.pi_file_provider";

    /**
     * 7.0及以上会将file://uri 转换为content://uri
     */
    public static Uri getUriByFile(File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getUriForFile24(file) : Uri.fromFile(file);
    }

    /**
     * 7.0 的都用自定义的provider来获取uri
     */
    private static Uri getUriForFile24(File file) {
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for that provider.
        return PiFileProvider.getUriForFile(AppUtil.getApp(), FileProvider7.getAuthorities(), file);
    }

    /**
     * 将uri设置给intent
     * 为7.0做处理，
     * 读写权限根据需要给（单向传递动态给，双向传递都要给）
     */
    public static void setIntentDataAndType(Intent intentInstall, String type, File file, boolean write) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentInstall.setDataAndType(FileProvider7.getUriByFile(file), type);
            intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (write) {
                // Write access is added only on request, for receivers that must write back to the
                // file.
                intentInstall.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intentInstall.setDataAndType(Uri.fromFile(file), type);//老方案
        }
    }

    /**
     * 配置的provider的authorities
     */
    public static String getAuthorities() {
        return AppUtil.getApp().getPackageName() + PART_AUTHORITIES;
    }

    /**
     * 自定义的FileProvider
     */
    public static class PiFileProvider extends FileProvider {
    }
}
