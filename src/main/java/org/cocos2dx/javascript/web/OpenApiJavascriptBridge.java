/*
 * Keeps the application context rather than the one given, so the bridge object holds no activity.
 */
package org.cocos2dx.javascript.web;

import android.content.Context;

/** The object that pages reach as window.openApi; the open API's calls themselves come as bridge URLs. */
public class OpenApiJavascriptBridge {
    private final Context context;

    public OpenApiJavascriptBridge(Context context) {
        this.context = context.getApplicationContext();
    }
}
