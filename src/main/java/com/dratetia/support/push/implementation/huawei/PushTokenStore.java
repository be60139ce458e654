package com.dratetia.support.push.implementation.huawei;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Save and load must use the same preferences file and "deviceToken" key, or getToken will not
 * find the stored token.
 */
class PushTokenStore {

    private static String PREFS_NAME = "push_device";

    static void saveToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("deviceToken", token);
        // apply writes to disk later, but loadToken in the same process sees the new value at
        // once.
        editor.apply();
    }

    static String loadToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("deviceToken", null);
    }
}
