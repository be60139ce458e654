/*
 * Helpers for browser URLs: a check that a URL's host is one domain or a subdomain of it, adding
 * the system parameters once each, and dropping one query parameter.
 */
package org.cocos2dx.javascript.web;

import android.content.Context;
import android.net.Uri;

import okhttp3.HttpUrl;

/** URL helpers of the in-app browser. */
public class WebViewHelper {
    /** An address on the company's own domain (branonex.cn or a subdomain). */
    public static boolean isBranonexHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        // The dot in the suffix stops a host that merely ends in the same letters from matching; a
        // relative URL has no host and gives false.
        return host != null && (host.equals("branonex.cn") || host.endsWith(".branonex.cn"));
    }

    /** The http(s) URL with the app's system parameters (ApiHelper), each once; other URLs as they are. */
    public static String urlFillSystemParam(Context context, String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        // HttpUrl.parse returns null for anything but a valid http or https URL, and such a URL is
        // returned unchanged.
        if (parsed == null) {
            return url;
        }
        // The probe learns the names fillSystemParam adds, so this list cannot drift from it.
        HttpUrl.Builder probe = new HttpUrl.Builder().scheme("http").host("localhost");
        ApiHelper.fillSystemParam(probe);
        HttpUrl.Builder builder = parsed.newBuilder();
        for (String name : probe.build().queryParameterNames()) {
            // Old values are removed first: ?a=1&os=ios becomes ?a=1 followed by os=android and
            // the other two parameters.
            builder.removeAllQueryParameters(name);
        }
        ApiHelper.fillSystemParam(builder);
        return builder.build().toString();
    }

    /** The URL without the query parameter. */
    public static String removeQueryParameter(String url, String key) {
        Uri uri = Uri.parse(url);
        // An opaque URL, such as a mailto: link, has no query to edit.
        if (!uri.isHierarchical()) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(key)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }
}
