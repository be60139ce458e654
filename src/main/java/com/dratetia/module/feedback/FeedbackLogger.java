/*
 * Sends each event id to the analytics agent, and also writes it to Logcat under the tag 事件 when
 * FeedbackConfig.envType is 2.
 */
package com.dratetia.module.feedback;

import android.content.Context;
import android.util.Log;

import cn.branonex.analytics.AnalyticsAgent;

/**
 * 埋点类
 */
class FeedbackLogger {
    public static void logEvent(Context context, String id) {
        if (FeedbackConfig.envType == 2) {
            Log.i("事件", id);
        }
        sendEvent(context, id);
    }

    private static void sendEvent(Context context, String event) {
        AnalyticsAgent.onEvent(context, event);
    }
}
