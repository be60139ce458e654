/*
 * ContextCompat checks each permission first, and the request then takes one of three paths. The
 * RequestFragment receives the permissions and callback in plain fields, asks in onCreate under
 * request code 1, and in onRequestPermissionsResult sorts the answers and picks one outcome. It
 * then calls onComplete and removes itself. Every path that answers calls onComplete right after
 * its outcome.
 */
package com.dratetia.support.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.PermissionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: granted ones answer at once; otherwise a screen-less fragment asks the user. A context that
 * is no FragmentActivity cannot ask, so the missing permissions count as denied.
 */
public class PermissionHelper {
    public static void requestPermissions(Context context, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, every requested permission is reported granted, duplicates
        // included; an empty array also lands here and gives an empty granted list.
        if (missing.isEmpty()) {
            List<PermissionResult> granted = new ArrayList<>();
            for (String permission : permissions) {
                granted.add(new PermissionResult(permission, true));
            }
            callback.onGranted(granted);
            callback.onComplete();
        } else if (context instanceof FragmentActivity) {
            // The fields are set before the commit, so they are in place when onCreate runs;
            // commitAllowingStateLoss lets the add go through even after the activity saved its
            // state.
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.callback = callback;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
        } else {
            // Only the missing permissions are reported, so granted ones in the same request get
            // no mention.
            List<PermissionResult> denied = new ArrayList<>();
            for (String permission : missing) {
                denied.add(new PermissionResult(permission, false));
            }
            callback.onDenied(denied);
            callback.onComplete();
        }
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // These fields are not saved with the fragment, so one re-created by the system has
            // none and removes itself without asking or answering.
            if (permissions == null) {
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<PermissionResult> granted = new ArrayList<>();
            List<PermissionResult> denied = new ArrayList<>();
            boolean forever = false;
            for (int i = 0; i < names.length; i++) {
                boolean ok = results[i] == PackageManager.PERMISSION_GRANTED;
                (ok ? granted : denied).add(new PermissionResult(names[i], ok));
                // One denial with no rationale to show marks the whole denied list as forever.
                // Example: CAMERA denied with never-ask-again and RECORD_AUDIO denied plainly give
                // onDeniedForever with both.
                forever |= !ok && !shouldShowRequestPermissionRationale(names[i]);
            }
            if (denied.isEmpty()) {
                callback.onGranted(granted);
            } else if (forever) {
                callback.onDeniedForever(denied);
            } else {
                callback.onDenied(denied);
            }
            callback.onComplete();
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
