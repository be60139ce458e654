/*
 * Builds File paths for camera, crop, compress and external outputs under a PhotoMaster folder in
 * the app cache. Each public factory funnels into resolveFile with its own fixed subfolder name,
 * and the suffixed variants add a timestamp-plus-random name. Parent folders are created as a side
 * effect, but the files themselves are not, so callers write or create them.
 */
package com.dratetia.support.photomaster.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PhotoFileUtils {

    /**
     * 创建相机图片文件
     */
    public static File createCameraFile(Context context) {
        return createCameraFile(context, "jpg");
    }

    /**
     * 创建相机图片文件
     */
    public static File createCameraFile(Context context, @NonNull String suffix) {
        // Dots are stripped from the suffix, so both ".png" and "png" give a name ending in ".png"
        // rather than "..png".
        return resolveFile(context, "camera", generateFileName() + "." + suffix.replaceAll("\\.", ""));
    }

    /**
     * 创建剪切文件
     */
    public static File createCropFile(Context context) {
        return createCropFile(context, "jpg");
    }

    /**
     * 创建剪切文件
     */
    public static File createCropFile(Context context, @NonNull String suffix) {
        return resolveFile(context, "crop", generateFileName() + "." + suffix.replaceAll("\\.", ""));
    }

    /**
     * 创建一个生成文件
     */
    public static File createCompressFile(Context context) {
        return createCompressFile(context, "jpg");
    }

    /**
     * 创建一个生成文件
     */
    public static File createCompressFile(Context context, @NonNull String suffix) {
        return resolveFile(context, "compress", generateFileName() + "." + suffix.replaceAll("\\.", ""));
    }

    /**
     * 创建外部文件
     */
    public static File createExternalFile(Context context, String fileName) {
        // A null or empty fileName returns the external folder itself, the same as the overload
        // without a name.
        return resolveFile(context, "external", fileName);
    }

    /**
     * 创建外部文件目录
     */
    public static File createExternalFile(Context context) {
        return resolveFile(context, "external", null);
    }

    /**
     * 生成一个随机的文件名
     */
    private static String generateFileName() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // this is a static helper.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String timeStamp = simpleDateFormat.format(new Date());
        // The random part is 0 to 999 with no zero padding, appended straight after the 14-digit
        // timestamp, so names range from 15 to 17 digits.
        int random = (int) (Math.random() * 1000);
        return timeStamp + random;
    }

    private static File resolveFile(Context context, @NonNull String dirName, @Nullable String filename) {
        File cacheDir = null;
        // Files go under the external cache when storage is mounted, otherwise under the internal
        // cache. The path is cacheDir/PhotoMaster/dirName/filename.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!TextUtils.isEmpty(filename)) {
            //filename is not empty
            File file = new File(cacheDir, File.separator + "PhotoMaster" + File.separator + dirName + File.separator + filename);
            // Only the parent directories are made; the returned file does not exist yet.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return file;
        } else {
            //filename is empty
            File file = new File(cacheDir, File.separator + "PhotoMaster" + File.separator + dirName);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
    }

}
