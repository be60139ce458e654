/*
 * Static helpers for the web view. They decide whether a URL belongs to the app's own domains,
 * which bridge hosts any page may use, write cookies for the current page and locate the folder
 * for saved pictures. CLWebView uses isDratetiaUrl both when loading a URL and before writing
 * login cookies.
 */
package com.dratetia.support.clwebview;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpCookie;
import java.util.List;

/** The own-domain checks, cookies and folders of the web view. */
public final class CLWebViewUtils {
    /** The app's own domains: their pages get the login cookies and every bridge action. */
    private static final String[] OWN_DOMAINS = {"dratetia.com", "branonex.cn"};

    private CLWebViewUtils() {
    }

    public static boolean isDratetiaUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String domain : OWN_DOMAINS) {
            // A host matches a domain exactly or as a subdomain. The leading dot means a.<domain>
            // matches, while a host that merely ends in the same letters, such as x<domain>, does
            // not.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /** Bridge actions that any page may use: the page's own chrome (ui, statusbar); the others only from own pages. */
    public static boolean isJsBridgeUri(Uri uri) {
        String host = uri.getHost();
        // A URI with no host matches neither name and gives false.
        return "ui".equals(host) || "statusbar".equals(host);
    }

    /** Writes the cookies for the page that the view shows. */
    public static void syncCookies(WebView view, List<HttpCookie> cookies) {
        String url = view == null ? null : view.getUrl();
        // A view that is null or shows no page yet has no URL to set cookies for, so nothing is
        // written.
        if (cookies == null || TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (HttpCookie cookie : cookies) {
            if (cookie.getValue() != null) {
                // Set against the current page URL with path=/, so every path on that host sends
                // the cookie. Cookies with null values are skipped, and flush persists the store
                // at once.
                cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=/");
            }
        }
        cookieManager.flush();
    }

    /** The folder that saved pictures go to, made if missing. */
    public static File getPicDir(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // When external storage is unavailable, getExternalFilesDir returns null and internal
        // files take its place.
        File dir = new File(base != null ? base : context.getFilesDir(), "clwebview");
        dir.mkdirs();
        return dir;
    }
}
