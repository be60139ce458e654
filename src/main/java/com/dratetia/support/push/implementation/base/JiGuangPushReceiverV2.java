/*
 * Each JPush action maps to one step. The registration action stores the id with TokenStore and
 * reports it. The other actions build a PushEvent or PushMessage from the bundle's text and parsed
 * extras and pass it on. The listener is fetched from PushManager2 anew on every broadcast.
 */
package com.dratetia.support.push.implementation.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.RestrictTo;

import com.dratetia.support.push.PushManager2;
import com.dratetia.support.push.api.PushEvent;
import com.dratetia.support.push.api.PushListener;
import com.dratetia.support.push.api.PushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's broadcasts: the registration id is saved and reported as result 5 (the channel type); custom
 * messages, notifications and notification clicks go to the PushListener given to PushManager2.init.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JiGuangPushReceiverV2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras become an empty Bundle, so the getString calls below return null rather
        // than throwing.
        Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        PushListener callback = PushManager2.getInstance().getCallback();
        // String.valueOf turns a null action into the text "null", which matches none of the
        // actions below.
        String action = String.valueOf(intent.getAction());
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String id = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The id is saved before the listener check, so it is stored even when no listener is
            // set; every other action is dropped in that case.
            TokenStore.saveToken(context, id);
            if (callback != null) {
                callback.onResult(5, id);
            }
        } else if (callback == null) {
            return;
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            callback.onMessage(new PushEvent(bundle.getString(JPushInterface.EXTRA_MESSAGE), extras(bundle)));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            callback.onNotification(new PushMessage(bundle.getString(JPushInterface.EXTRA_ALERT), extras(bundle)));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            callback.onNotificationClick(new PushMessage(bundle.getString(JPushInterface.EXTRA_ALERT), extras(bundle)));
        }
    }

    /** The extras come as a JSON object of strings; null when there are none or they cannot be read. */
    private static Map<String, String> extras(Bundle bundle) {
        String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            // optString turns each value, nested objects included, into text, so the map holds
            // only strings; malformed JSON lands in the catch and gives null.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
