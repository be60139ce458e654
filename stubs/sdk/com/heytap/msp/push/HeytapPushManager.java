/*
 * Stand-in for the OPPO/Heytap push SDK's HeytapPushManager (not served by the registry). Push is supported where the
 * Heytap push service app is installed; register answers the callback with code 0 and a register id for the install,
 * or an error code without an app key and secret.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static Context context;
    private static String registerId;

    public static void init(Context ctx, boolean debug) {
        context = ctx.getApplicationContext();
    }

    public static boolean isSupportPush() {
        for (String service : new String[]{"com.heytap.mcs", "com.coloros.mcs"}) {
            try {
                context.getPackageManager().getPackageInfo(service, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public static void register(Context ctx, String appKey, String appSecret, ICallBackResultService callback) {
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            callback.onRegister(-2, "app key or secret missing");
            return;
        }
        SharedPreferences prefs = ctx.getSharedPreferences("heytap_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("register_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("register_id", id).apply();
        }
        // The callback runs at once on the caller's thread, and no service is contacted; the
        // Heytap SDK answers later, after its push service replies.
        callback.onRegister(0, id);
    }

    /** The stand-in has no permission dialog of its own. */
    public static void requestNotificationPermission() {
    }

    public static void setRegisterID(String id) {
        registerId = id;
    }

    public static String getRegisterID() {
        return registerId;
    }
}
