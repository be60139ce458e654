/*
 * Gives the private "clprivacy" shared preferences that hold privacy agreement flags.
 */
package com.dratetia.support.privacy

import android.content.Context
import android.content.SharedPreferences

object PrivacyPrefs {

    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences("clprivacy", Context.MODE_PRIVATE)

}
