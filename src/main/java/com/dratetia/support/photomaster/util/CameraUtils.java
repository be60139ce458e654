/*
 * Reports whether the device declares a camera feature through the package manager.
 */
package com.dratetia.support.photomaster.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY) public class CameraUtils {

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA is the rear-facing camera, so a device with only a front camera returns
        // false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
