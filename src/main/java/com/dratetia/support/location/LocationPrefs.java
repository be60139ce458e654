/*
 * Gives the app-private SharedPreferences file named location_prefs; MODE_PRIVATE keeps it
 * readable only by this app.
 */
package com.dratetia.support.location;

import android.content.Context;
import android.content.SharedPreferences;

/** The last known location (pre_location_lat, _lng, _country, _province, _city, _district, _address, _adcode, _city_code). */
public class LocationPrefs {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("location_prefs", Context.MODE_PRIVATE);
    }
}
