/*
 * PermissionHelper calls one of the three outcome methods per answered request, then onComplete
 * right after it on the same thread.
 */
package com.dratetia.support.permission.callback;

import com.dratetia.support.permission.model.PermissionResult;

import java.util.List;

/** The answer to a permission request: granted, denied, denied for good (never ask again); then complete. */
public interface PermissionCallback {
    void onGranted(List<PermissionResult> granted);

    void onDenied(List<PermissionResult> denied);

    void onDeniedForever(List<PermissionResult> denied);

    void onComplete();
}
