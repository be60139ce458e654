/*
 * Reads and writes the two tables of ResourceDbHelper: the resource index, whose rows map to
 * PreLoadData, and the video play counts per md5. Every public method is synchronized on the
 * instance, so calls through one store run one at a time, and ResourceManager holds a single
 * instance. Each call opens its own database handle from the helper.
 */
package com.dratetia.support.ad.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.dratetia.support.ad.data.FileType
import com.dratetia.support.ad.data.PreLoadData
import com.dratetia.support.clutils.utils.IoUtils

internal class ResourceStore {

    private val helper = ResourceDbHelper()

    @Synchronized
    fun save(data: PreLoadData) {
        val db: SQLiteDatabase = helper.writableDatabase
        val values: ContentValues = ContentValues().apply {
            put("key", data.key)
            put("url", data.resourceUrl)
            put("expireTime", data.expiredTime)
            put("md5", data.md5)
            put("zoneIds", data.zoneIds)
            put("fileType", data.fileType.key)
            put("path", data.path)
        }
        // A key has one row: the new resource replaces the old one.
        db.delete("resource_index", "key = ?", arrayOf(data.key))
        db.insert("resource_index", null, values)
        db.close()
    }

    @Synchronized
    fun query(vararg ids: String): MutableList<PreLoadData> {
        val db: SQLiteDatabase = helper.readableDatabase
        var cursor: Cursor? = null
        val rows = mutableListOf<PreLoadData>()
        try {
            // Reads every row, then filters by zone id in memory below; with no ids the result is
            // empty even if rows exist.
            cursor = db.query("resource_index", null, null, null, null, null, null)
            if (cursor != null && cursor.count != 0) {
                while (cursor.moveToNext()) {
                    rows.add(readRow(cursor))
                }
            }
        } finally {
            IoUtils.closeQuietly(db)
            IoUtils.closeQuietly(cursor)
        }
        val matches = mutableListOf<PreLoadData>()
        if (rows.isNotEmpty() && ids.isNotEmpty()) {
            for (id in ids) {
                // zoneIds is stored joined by commas, so each id is matched whole. A row matched by
                // several ids is added once, e.g. "12,34" with ids "12" and "34".
                val records = rows.filter { data -> data.zoneIds.split(",").contains(id) && data !in matches }
                for (data in records) {
                    matches.add(data)
                }
            }
        }
        return matches
    }

    @Synchronized
    fun delete(list: MutableList<PreLoadData>) {
        val db: SQLiteDatabase = helper.writableDatabase
        // All deletions run in one transaction and are committed together.
        db.beginTransaction()
        for (item in list) {
            db.delete("resource_index", "key = ?", arrayOf(item.key))
        }
        db.setTransactionSuccessful()
        db.endTransaction()
        IoUtils.closeQuietly(db)
    }

    @Synchronized
    fun find(key: String): PreLoadData? {
        val db: SQLiteDatabase = helper.readableDatabase
        var cursor: Cursor? = null
        return try {
            cursor = db.query("resource_index", null, "key = ?", arrayOf(key), null, null, null)
            // Returns the first match; save keeps at most one row per key.
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                readRow(cursor)
            } else {
                null
            }
        } finally {
            IoUtils.closeQuietly(cursor)
            IoUtils.closeQuietly(db)
        }
    }

    /*=====================================================================================
    // 视频播放次数
    =======================================*/

    @Synchronized
    fun getPlayTimes(md5: String): Int {
        // Returns 0 when the md5 has no row or the query throws.
        val db: SQLiteDatabase = helper.readableDatabase
        return try {
            val cursor = db.query("video_play_record", arrayOf("times"), "md5 = ?", arrayOf(md5), null, null, null)
            cursor.use {
                if (it.count > 0) {
                    it.moveToFirst()
                    it.getInt(0)
                } else {
                    0
                }
            }
        } catch (e: Exception) {
            IoUtils.closeQuietly(db)
            0
        }
    }

    @Synchronized
    fun recordPlayTimes(md5: String, times: Int) {
        val db: SQLiteDatabase = helper.writableDatabase
        try {
            val values = ContentValues().apply {
                put("md5", md5)
                put("times", times)
            }
            // md5 is the primary key, so replace overwrites the stored count rather than adding a
            // row; the count is set, not incremented.
            db.replace("video_play_record", null, values)
        } catch (e: Exception) {
            IoUtils.closeQuietly(db)
        }
    }


    private fun readRow(cursor: Cursor): PreLoadData {
        val key = cursor.getString(cursor.getColumnIndex("key"))
        val url = cursor.getString(cursor.getColumnIndex("url"))
        val md5 = cursor.getString(cursor.getColumnIndex("md5"))
        val expireTime = cursor.getLong(cursor.getColumnIndex("expireTime"))
        val fileTypeStr = cursor.getString(cursor.getColumnIndex("fileType"))
        // fileType is written from FileType.key; "1" to "3" map back to their types, and anything
        // else, including null, becomes Type0.
        val fileType = when (fileTypeStr) {
            "1" -> FileType.Type1
            "2" -> FileType.Type2
            "3" -> FileType.Type3
            else -> FileType.Type0
        }
        // zoneIds is the only column the schema allows to be null.
        val zoneIds = cursor.getString(cursor.getColumnIndex("zoneIds"))
        val path = cursor.getString(cursor.getColumnIndex("path"))
        return PreLoadData(key, url, md5, expireTime, fileType, zoneIds, path)
    }
}
