/*
 * Every line uses the tag from DebugUtils, and log is just d under another name.
 */
package com.dratetia.support.clutils.utils;

import android.util.Log;

/** Debug log lines, written only when {@link DebugUtils#isDebug()}; errors always. */
public final class LogUtils {
    private LogUtils() {
    }

    public static boolean isDebug() {
        return DebugUtils.isDebug();
    }

    public static void log(String message) {
        d(message);
    }

    public static void d(String message) {
        if (isDebug()) {
            // valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(DebugUtils.TAG, String.valueOf(message));
        }
    }

    public static void e(Throwable throwable) {
        // The throwable's stack trace is logged with the line.
        Log.e(DebugUtils.TAG, String.valueOf(throwable), throwable);
    }
}
