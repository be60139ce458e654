/*
 * Opens the SQLite database "ad_resource" at schema version 2, taking its context from AdSdkHolder
 * when constructed, with one table indexing preloaded ad files and one counting video plays by
 * md5.
 */
package com.dratetia.support.ad.cache

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dratetia.support.ad.AdConfigHolder.AdSdkHolder

internal class ResourceDbHelper : SQLiteOpenHelper(AdSdkHolder.get().context, "ad_resource", null, 2) {

    companion object;

    override fun onCreate(db: SQLiteDatabase) {
        // resource_index has no primary key, so ResourceStore keeps one row per key by deleting
        // before each insert.
        val sql = """
            CREATE TABLE 'resource_index'(
            'key' VARCHAR NOT NULL,
            'url' VARCHAR NOT NULL,
            'expireTime' NUMERIC NOT NULL,
            'md5' VARCHAR NOT NULL,
            'zoneIds' VARCHAR,
            'fileType' VARCHAR NOT NULL,
            'path' VARCHAR NOT NULL
            )
        """.trimIndent()
        db.execSQL(sql)

        val videoPlay = """
            CREATE TABLE 'video_play_record'(
            'md5' VARCHAR PRIMARY KEY,
            'times' INTEGER NOT NULL
            )
        """.trimIndent()
        db.execSQL(videoPlay)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A version 1 database already has resource_index, so only the play record table is added.
        if (oldVersion < 2) {
            val videoPlay = """
            CREATE TABLE 'video_play_record'(
            'md5' VARCHAR PRIMARY KEY,
            'times' INTEGER NOT NULL
            )
        """.trimIndent()
            db.execSQL(videoPlay)
        }
    }

}
