/*
 * Reads the image's bounds first, then decodes it at a coarse power-of-two sample. It then scales
 * the result exactly with filtering and writes a quality-80 JPEG to a temp file.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.cocos2dx.javascript.model.common.LocalCacheDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Image files for upload. */
public class BitmapUtils {
    private static final int MAX_SIDE = 1280;

    /** A JPEG copy of the image, its longer side at most 1280 px, in a temp file; the file itself if it can't be read. */
    public static File zoomImgToTmpFile(Context context, File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // Bounds decoding reports no size for a file it can't read, so the original file is
        // returned.
        if (longer <= 0) {
            return image;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Halves the sample while the decoded side would stay above 2560 px. This keeps memory low
        // but leaves enough pixels for a smooth final scale: a 4000 px side gives sample 2, about
        // 2000 px.
        while (longer / options.inSampleSize > MAX_SIDE * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        File out = LocalCacheDataManager.cearteTempFile(context, "jpg");
        if (bitmap == null || out == null) {
            return image;
        }
        // Scales exactly to 1280, so 2000×1500 becomes 1280×960. An image already within 1280
        // keeps its size but is still re-encoded as JPEG.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true) : bitmap;
        try (OutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out;
        } catch (Exception e) {
            return image;
        }
    }
}
