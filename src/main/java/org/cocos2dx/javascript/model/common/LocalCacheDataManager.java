package org.cocos2dx.javascript.model.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/** The app's temporary files. */
public class LocalCacheDataManager {
    /** A new empty file with the extension in the app's external (else internal) cache, or null. */
    public static File cearteTempFile(Context context, String ext) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        try {
            return File.createTempFile("tmp_", "." + ext, dir);
        } catch (IOException e) {
            return null;
        }
    }
}
