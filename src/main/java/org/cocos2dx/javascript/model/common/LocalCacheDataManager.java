/*
 * Hands temp-file creation to the photo library's camera-file helper; BitmapUtils uses it for its
 * resized JPEG and treats null as failure.
 */
package org.cocos2dx.javascript.model.common;

import android.content.Context;

import com.dratetia.support.photomaster.util.PhotoFileUtils;

import java.io.File;

/** The app's temporary files: the photo master's camera files. */
public class LocalCacheDataManager {
    /** A new file path with the extension, or null. */
    public static File cearteTempFile(Context context, String ext) {
        return PhotoFileUtils.createCameraFile(context, ext);
    }
}
