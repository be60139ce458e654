/*
 * Each setter reads the decor view's current system UI flags and sets or clears only its own bits,
 * so the two setters never undo each other. A null activity is ignored.
 */
package com.dratetia.support.clutils.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Status bar visibility, icon colour and height. */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** Immersive hides the status bar and lays the content under it; otherwise both are undone. */
    public static void setStatusBarImmersive(Activity activity, boolean immersive) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int ui = decor.getSystemUiVisibility();
        // Example: immersive true ORs both bits into the current flags, while false masks them
        // out; any other flags stay as they are.
        decor.setSystemUiVisibility(immersive ? ui | flags : ui & ~flags);
    }

    /** darkText: dark icons on a light bar. */
    public static void setStatusBarLightMode(Activity activity, boolean darkText) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int ui = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkText ? ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's own status_bar_height dimension, looked up by name.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no such resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
