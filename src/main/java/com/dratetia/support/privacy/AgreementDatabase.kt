/*
 * Opens the version 1 "clprivacy" SQLite database, whose agreement table keeps one integer state
 * per unique text key, and hands out a single lazily built helper shared by every caller.
 */
package com.dratetia.support.privacy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AgreementDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "clprivacy", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE 'agreement'(
            'id' INTEGER PRIMARY KEY AUTOINCREMENT,
            'agreement_key' TEXT NOT NULL UNIQUE,
            'agreement_state' INTEGER NOT NULL
            )
        """)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    companion object {

        private var instance: AgreementDatabase? = null

        fun getInstance(context: Context): AgreementDatabase {
            if (instance == null) {
                // The application context is stored, so the cached helper does not keep an
                // activity alive.
                instance = AgreementDatabase(context.applicationContext)
            }
            return instance!!
        }
    }
}
