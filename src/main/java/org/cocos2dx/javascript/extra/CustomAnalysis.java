/*
 * Sends ad timings and ad-page requests as analytics events, each with a label that packs its
 * fields in a fixed order, separated by "|".
 */
package org.cocos2dx.javascript.extra;

import android.content.Context;

import cn.branonex.analytics.AnalyticsAgent;

/**
 * The app's own ad analytics: how long an ad position took to load, and the requests an ad's landing page makes.
 */
public class CustomAnalysis {
    /** The load time of an ad position, in ms (-1: it failed), with the SDK and its own load time where known. */
    public static void syncAdLoadTime(Context context, String adId, long loadTime, String sdk, long sdkLoadTime) {
        AnalyticsAgent.onEvent(context, "ad_load_time", adId + "|" + loadTime + "|" + sdk + "|" + sdkLoadTime);
    }

    public static void syncAdLoadTime(Context context, String adId, long loadTime) {
        // Without SDK details, the label ends in an empty SDK field and -1: ad "z" at 350 ms gives
        // "z|350||-1".
        syncAdLoadTime(context, adId, loadTime, "", -1);
    }

    /**
     * The label holds the zone, page, method and request URL, in that order.
     */
    public static void uploadAdRequest(Context context, String zoneId, String pageUrl, String method, String requestUrl) {
        AnalyticsAgent.onEvent(context, "ad_request", zoneId + "|" + pageUrl + "|" + method + "|" + requestUrl);
    }
}
