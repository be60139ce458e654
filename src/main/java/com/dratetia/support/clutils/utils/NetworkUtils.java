/*
 * Every network check goes through getNetworkType, which asks ConnectivityManager for the active
 * network on each call. The many boolean names come down to two questions: connected or not, and
 * Wi-Fi or not. isActivityInvalid separately answers whether an activity may still be used.
 */
package com.dratetia.support.clutils.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network, from ConnectivityManager, under the names callers use; and the host-activity-gone check. */
public final class NetworkUtils {
    /**
     * NONE covers both no active network and one that is not yet connected.
     */
    public enum NetworkType {
        NONE, WIFI, MOBILE, OTHER
    }

    private NetworkUtils() {
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Only the active network's type counts, so a device with both Wi-Fi and mobile data
        // reports whichever one is active.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                // Ethernet, VPN and any other type land here and still count as available.
                return NetworkType.OTHER;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isNotConnected(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    /** True when the activity is null, finishing or destroyed. */
    public static boolean isActivityInvalid(Activity activity) {
        // isFinishing catches an activity on its way out before onDestroy, and isDestroyed catches
        // one that is already destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return isActivityInvalid(activity);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isUnavailable(Context context) {
        return isNetworkUnavailable(context);
    }
}
