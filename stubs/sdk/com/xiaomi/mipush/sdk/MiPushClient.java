/*
 * Stand-in for Xiaomi's MiPush client SDK (not served by the registry): registerPush gives the install a reg id for the
 * app id and key; MiPush is used on Xiaomi devices only.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        // Stores the id at once; MiPush delivers it later to the app's message receiver.
        if (appId != null && appKey != null && getRegId(context) == null) {
            context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).edit()
                    .putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).getString("reg_id", null);
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
