/*
 * Asks for one runtime permission through PermissionHelper and turns its answer into a single
 * boolean for the caller's Callback; any refusal first shows a short toast built from the label.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.widget.Toast;

import com.dratetia.support.permission.PermissionHelper;
import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.PermissionResult;

import java.util.List;

/** One runtime permission with a yes/no answer; a refusal tells the user which permission the feature needs. */
public class PermissionUtils {
    public interface Callback {
        void onResult(boolean granted);
    }

    public static void applySimplePermission(Context context, String permission, String label, Callback callback) {
        // The array holds just the one permission, so the granted and denied lists can only
        // describe it and are not read.
        PermissionHelper.requestPermissions(context, new String[]{permission}, new PermissionCallback() {
            @Override
            public void onGranted(List<PermissionResult> granted) {
                callback.onResult(true);
            }

            @Override
            public void onDenied(List<PermissionResult> denied) {
                refused();
            }

            @Override
            public void onDeniedForever(List<PermissionResult> denied) {
                // Denied and denied forever end the same way, with the toast and a false answer.
                refused();
            }

            private void refused() {
                Toast.makeText(context, "请开启" + label, Toast.LENGTH_SHORT).show();
                callback.onResult(false);
            }

            // Nothing is left to do here, since onGranted or refused has already answered the
            // callback.
            @Override
            public void onComplete() {
            }
        });
    }
}
