/*
 * One instance per process, made on the first getInstance call, reads the stored id or creates and
 * stores a new one. Every later call returns the same UUID.
 */
package com.dratetia.support.clutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random device UUID made on first use and kept in SharedPreferences for the life of the install. */
public final class DeviceUuidFactory {
    private static final String PREFS = "device_id";
    private static final String KEY = "device_uuid";
    /**
     * Set once, under the class lock in getInstance, from the application context, so no activity
     * is held.
     */
    private static DeviceUuidFactory sInstance;
    private final UUID uuid;

    private DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, so the new id is used at once without waiting for
            // the disk.
            prefs.edit().putString(KEY, id).apply();
        }
        // A stored string that is not a UUID makes fromString throw.
        uuid = UUID.fromString(id);
    }

    public static synchronized DeviceUuidFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceUuidFactory(context.getApplicationContext());
        }
        return sInstance;
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
