/*
 * Writes error-level log lines under one shared tag.
 */
package com.dratetia.support.photomaster.util;

import android.util.Log;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY) public class LogUtils {

    private static final String TAG = "CLPhotoMaster";

    public static void error(String text) {
        Log.e(TAG, text);
    }
}
