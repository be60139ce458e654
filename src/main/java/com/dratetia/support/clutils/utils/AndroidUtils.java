/*
 * Static helpers over the package manager, the display, WebView settings and Build. The screen
 * size calls use sDisplay once setupDisplay has filled it, and otherwise the display metrics of
 * the context's resources.
 */
package com.dratetia.support.clutils.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

/** Device, app and screen facts. */
public final class AndroidUtils {
    /**
     * Null until setupDisplay runs, and set only there, so a later rotation keeps the old width
     * and height until it runs again.
     */
    private static DisplayMetrics sDisplay;

    private AndroidUtils() {
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 when the package manager doesn't know the app's own package.
            return -1;
        }
    }

    /** Screen width in pixels; the full display once {@link #setupDisplay} has run. */
    public static int getScreenWidth(Context context) {
        // Without setupDisplay, resource metrics can leave out the system bar areas, so the value
        // may be smaller than the full display.
        return (sDisplay != null ? sDisplay : context.getResources().getDisplayMetrics()).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return (sDisplay != null ? sDisplay : context.getResources().getDisplayMetrics()).heightPixels;
    }

    /**
     * Float forms of the pixel sizes, for callers that compute with floats.
     */
    public static float screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static float screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /** Reads the full display size (status and navigation bars included) for the screen size calls. */
    public static void setupDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        sDisplay = metrics;
    }

    /** Video played in an activity's window needs hardware acceleration. */
    public static void setupWindow(Context context) {
        // Contexts other than activities have no window, so they are skipped.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    public static String getSystemUserAgent(Context context) {
        try {
            // WebSettings can throw when WebView isn't available; the JVM's http.agent property,
            // or an empty string, is used instead.
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static String userAgent(Context context) {
        return getSystemUserAgent(context);
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name counts as not installed, without asking the package manager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity, and then nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a context that is not an activity start the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Tells the media scanner about a new file, so galleries show it. */
    public static void scanFile(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
