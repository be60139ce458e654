/*
 * Wraps private SharedPreferences: one fixed file holds the first version code, and booleans go to
 * whatever file the caller names. Writes use apply, so they finish in the background.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;

import com.dratetia.support.clutils.utils.AndroidUtils;

/**
 * Plain app state in SharedPreferences: flags by file and key, and the version code of the first version that
 * ran (-1 until the main screen has been reached once).
 */
public class CommonStatusPrefManager {
    private static final String FILE = "common_status";
    private static final String KEY_FIRST_VERSION_CODE = "first_version_code";

    public static int getFirstVersionCode(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(KEY_FIRST_VERSION_CODE, -1);
    }

    public static void saveFirstVersionCode(Context context) {
        // Writes only while nothing is stored, so the version that first ran stays recorded after
        // updates: installed at 10 and updated to 12, it still reads 10.
        if (getFirstVersionCode(context) == -1) {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_FIRST_VERSION_CODE, AndroidUtils.getVersionCode(context)).apply();
        }
    }

    public static void putBoolean(String file, Context context, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
