/*
 * Persists a single push token in a private SharedPreferences file. saveToken writes
 * asynchronously through apply, so a load straight after still sees the value in memory. loadToken
 * returns an empty string, not null, when nothing was stored.
 */
package com.dratetia.support.push.implementation.base;

import android.content.Context;
import android.content.SharedPreferences;

class TokenStore {

    /**
     * 存储token
     */
    static void saveToken(Context context, String token) {
        context.getSharedPreferences("aurora_push", Context.MODE_PRIVATE)
                .edit()
                .putString("token", token)
                .apply();
    }

    /**
     * 获取存储的token
     */
    static String loadToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("aurora_push", Context.MODE_PRIVATE);
        return preferences.getString("token", "");
    }

}
