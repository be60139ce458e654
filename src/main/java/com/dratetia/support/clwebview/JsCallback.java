/*
 * Collects one answer for a page callback. code defaults to 1 and message to "", and data keeps
 * insertion order. toJson turns these into the object CLWebView passes to the named function. The
 * sent flag, set by CLWebView.invokeCallback, and persistent together decide whether the callback
 * can answer more than once.
 */
package com.dratetia.support.clwebview;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An answer to a page: the name of the page's JS function, a result code, a message and data. CLWebView calls
 * the function with {"code":..,"message":..,"data":{..}}.
 */
public class JsCallback {
    private final String name;
    private int code = 1;
    private String message = "";
    private final Map<String, Object> data = new LinkedHashMap<>();
    /** A persistent callback answers each time it is sent (a title-bar menu item, tapped again and again); others answer once. */
    public boolean persistent;
    boolean sent;

    private JsCallback(String name) {
        this.name = name;
    }

    public static JsCallback create(String name) {
        return new JsCallback(name);
    }

    public String getName() {
        return name;
    }

    public void setResult(int code) {
        this.code = code;
    }

    public void setCode(int code) {
        setResult(code);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    String toJson() {
        try {
            JSONObject values = new JSONObject();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                // Null values become JSONObject.NULL, because put with a plain null would remove
                // the key; this way the page still sees it as null.
                values.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
            return new JSONObject().put("code", code).put("message", message == null ? "" : message)
                    .put("data", values).toString();
        } catch (JSONException e) {
            // A JSONException here means a value JSON cannot hold, such as a NaN double, and it is
            // rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }
}
