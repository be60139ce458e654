/*
 * Reports whether external storage is usable: read-write mounted storage always counts, and
 * read-only mounted storage counts only when requireWrite is false.
 */
package com.dratetia.support.clutils.utils;

import android.os.Environment;

/** External storage state. */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isStorageAvailable(boolean requireWrite) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || (!requireWrite && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }
}
