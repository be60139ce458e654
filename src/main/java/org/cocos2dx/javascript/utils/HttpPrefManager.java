/*
 * Keeps two values in a private preferences file: an int environment that reads 0 until one is
 * stored, and the host list as a string that reads null until setHttpPrefGetUrl saves one.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The HTTP settings: the server environment asked of the host list (0 production), and the last host list
 * received, still encrypted.
 */
public class HttpPrefManager {
    private static final String FILE = "http_pref";
    private static final String KEY_ENV = "env";
    private static final String KEY_GET_URL = "get_url";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getHttpPrefEnv(Context context) {
        return prefs(context).getInt(KEY_ENV, 0);
    }

    public static String getHttpPrefGetUrl(Context context) {
        return prefs(context).getString(KEY_GET_URL, null);
    }

    public static void setHttpPrefGetUrl(Context context, String hosts) {
        // apply changes the in-memory copy at once and writes the file in the background, so a
        // getHttpPrefGetUrl right after already returns the new list.
        prefs(context).edit().putString(KEY_GET_URL, hosts).apply();
    }
}
