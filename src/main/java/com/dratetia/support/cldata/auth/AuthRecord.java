/*
 * Reads the token from the user store on every call instead of keeping it, so a record made before
 * login still sees a later token.
 */
package com.dratetia.support.cldata.auth;

import android.content.Context;

import cn.branonex.user.prefs.UserInfoPrefs;

/**
 * The login's token record. The token is the user store's access token (UserInfoPrefs ac_token), the one
 * that the browser hands to pages.
 */
public class AuthRecord {
    private final Context context;

    public AuthRecord(Context context) {
        // Only the application context is kept, so a record never holds an activity.
        this.context = context.getApplicationContext();
    }

    public String getAuthToken() {
        return UserInfoPrefs.getAccessToken(context);
    }
}
