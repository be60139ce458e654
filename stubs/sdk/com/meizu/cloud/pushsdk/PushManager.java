/* Stand-in for Meizu's Flyme push SDK (not served by the registry): register gives the install a push id for the app. */
package com.meizu.cloud.pushsdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    /**
     * Stores the id at once; the Flyme SDK delivers it later through its push receiver.
     */
    public static void register(Context context, String appId, String appKey) {
        if (appId != null && appKey != null && getPushId(context) == null) {
            context.getSharedPreferences("mzpush_standin", Context.MODE_PRIVATE).edit()
                    .putString("push_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getPushId(Context context) {
        return context.getSharedPreferences("mzpush_standin", Context.MODE_PRIVATE).getString("push_id", null);
    }
}
