package cn.branonex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's analytics library (cn.branonex.analytics), which no registry serves: it keeps the
 * events and page visits that the app reports, in this process, and logs them.
 */
public class AnalyticsAgent {
    private static final List<String> events = new ArrayList<>();
    private static long pageStart;

    public static synchronized void onEvent(Context context, String eventId, String label) {
        events.add(eventId + ":" + label);
        Log.d("AnalyticsAgent", eventId + ": " + label);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, (String) null);
    }

    /** An event with values by label (each label counted as one occurrence). */
    public static void onEvent(Context context, String eventId, java.util.Map<String, Double> values) {
        for (String label : values.keySet()) {
            onEvent(context, eventId, label);
        }
    }

    public static void onResume(Activity activity) {
        pageStart = SystemClock.elapsedRealtime();
    }

    public static void onPause(Activity activity) {
        onEvent(activity, "page", activity.getClass().getSimpleName() + "|" + (SystemClock.elapsedRealtime() - pageStart));
    }

    /** The events reported so far, as "id:label". */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }
}
