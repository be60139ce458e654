/*
 * Gives LogUtils both its switch and its tag; the switch is asked of Log on each call, not stored.
 */
package com.dratetia.support.clutils.utils;

import android.util.Log;

/** Debug output is on when the tag "clutils" is loggable at DEBUG (adb shell setprop log.tag.clutils DEBUG). */
public final class DebugUtils {
    static final String TAG = "clutils";

    private DebugUtils() {
    }

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
