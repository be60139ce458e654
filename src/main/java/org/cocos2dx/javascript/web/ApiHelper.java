/*
 * Holds service base URLs in a shared map that setUrls fills from the host list and getUrl reads,
 * and adds the device's system parameters to request URLs.
 */
package org.cocos2dx.javascript.web;

import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

/**
 * The app's service hosts, as the host list gives them (service name to base URL), and the system parameters
 * that go with the app's requests.
 */
public class ApiHelper {
    /**
     * A ConcurrentHashMap, so the list can be stored on one thread while others read URLs.
     */
    private static final Map<String, String> urls = new ConcurrentHashMap<>();

    public static void fillSystemParam(HttpUrl.Builder builder) {
        // WebViewHelper.urlFillSystemParam also calls this to learn which names to replace, so a
        // name added here is deduplicated there too.
        builder.addQueryParameter("os", "android")
                .addQueryParameter("os_version", Build.VERSION.RELEASE)
                .addQueryParameter("model", Build.MODEL);
    }

    public static void setUrls(JsonObject hosts) {
        // New entries merge into the map: a service in the new list replaces its old URL, and one
        // left out keeps it. A value that is not a JSON primitive makes getAsString throw, and the
        // entries before it stay stored.
        for (Map.Entry<String, JsonElement> entry : hosts.entrySet()) {
            urls.put(entry.getKey(), entry.getValue().getAsString());
        }
    }

    /** The base URL of a service, or the given default before the host list has named it. */
    public static String getUrl(String service, String defaultUrl) {
        String url = urls.get(service);
        return url == null ? defaultUrl : url;
    }
}
