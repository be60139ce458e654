/*
 * Passes an event id and label straight to the analytics agent, with no checks or formatting.
 */
package org.cocos2dx.javascript.extra;

import android.content.Context;

import cn.branonex.analytics.AnalyticsAgent;

/**
 * The app's analytics events: an event id with a label.
 */
public class UmengEvent {
    public static void onEvent(Context context, String eventId, String label) {
        AnalyticsAgent.onEvent(context, eventId, label);
    }
}
