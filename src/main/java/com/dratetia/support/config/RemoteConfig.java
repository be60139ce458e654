/*
 * A process-wide singleton that mirrors a namespace of string settings from a server into a
 * SharedPreferences file named remote_config_ plus the namespace. init keeps the application
 * context and the default namespace, then starts one background fetch. Reads never wait for that
 * fetch; they return what the last successful fetch stored. Until init has run, every read returns
 * "" because no context is held.
 */
package com.dratetia.support.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratetia.support.clutils.utils.IoUtils;
import com.dratetia.support.clutils.utils.LogUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Remote configuration: {@link #init} fetches the keys of a namespace from the config server in the background and
 * keeps them in SharedPreferences, so the last fetched values answer at once on the next start. A key that was never
 * fetched reads as "".
 */
public final class RemoteConfig {
    static final String URL = "https://config.service.example/remote/config?ns=";
    private static final RemoteConfig INSTANCE = new RemoteConfig();
    private Context context;
    private String namespace = "";

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Sets the default namespace and starts fetching it. */
    public void init(Context ctx, final String ns) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // an Activity alive.
        context = ctx.getApplicationContext();
        namespace = ns;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(ns);
            }
        }, "RemoteConfig").start();
    }

    void fetch(String ns) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // The namespace is URL-encoded before it goes into the query; the 15-second timeouts
            // bound both connecting and reading.
            connection = (HttpURLConnection) new URL(URL + URLEncoder.encode(ns, "UTF-8")).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            in = connection.getInputStream();
            JSONObject values = new JSONObject(IoUtils.readString(in));
            // clear() removes keys the server stopped sending, so the file mirrors the latest
            // response. The edit is built only after the body has parsed, so a failed fetch leaves
            // the old values as they were. Non-string values are stored in their string form.
            SharedPreferences.Editor editor = prefs(ns).edit().clear();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, values.optString(key));
            }
            editor.apply();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A value of the namespace given to {@link #init}. */
    public String getString(String key) {
        return getString(namespace, key);
    }

    public String getString(String ns, String key) {
        return context == null ? "" : prefs(ns).getString(key, "");
    }

    private SharedPreferences prefs(String ns) {
        return context.getSharedPreferences("remote_config_" + ns, Context.MODE_PRIVATE);
    }
}
