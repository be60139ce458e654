package com.dratetia.support.clutils.utils;

import android.app.Activity;
import android.content.Context;

/** The names some callers use for {@link NetworkUtils}, and the host-activity-gone check. */
public final class NetworkUtils2 {
    private NetworkUtils2() {
    }

    /** True when the activity is null, finishing or destroyed. */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isUnavailable(Context context) {
        return NetworkUtils.isNetworkUnavailable(context);
    }
}
