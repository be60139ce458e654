/*
 * Keeps analytics events in a SQLite table until they are uploaded, with one helper per
 * application context. insert appends rows with rising ids. An upload calls getEvents, sends the
 * list, then calls clear on the same thread: getEvents notes the highest id it read in a
 * per-thread value, and clear deletes only up to that id. Events inserted between the two calls
 * get higher ids and wait for the next round. The reads and writes are synchronized on the helper.
 */
package cn.branonex.adstatistic.db

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import cn.branonex.adstatistic.model.AnalyticsEvent

/**
 * The local queue of events waiting for upload, in SQLite.
 */
class AdEventDbUtils private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "ad_statistic.db", null, 1) {

    // The highest row id that getEvents returned on this thread, so that clear() after an upload deletes
    // only the rows that upload sent.
    private val lastRead = ThreadLocal<Long>()

    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT keeps ids rising and never reuses a deleted one, which the id <= cutoff
        // delete in clear relies on.
        db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, extra TEXT, time TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    @Synchronized
    fun insert(event: AnalyticsEvent) {
        val values = ContentValues()
        values.put("type", event.type)
        values.put("extra", event.extra)
        values.put("time", event.time)
        writableDatabase.insert("event", null, values)
    }

    @Synchronized
    fun count(): Int = DatabaseUtils.queryNumEntries(readableDatabase, "event").toInt()

    @Synchronized
    fun getEvents(): List<AnalyticsEvent> {
        val events = ArrayList<AnalyticsEvent>()
        var lastId = 0L
        // Sorted by id, so the last row read carries the largest id; an empty table leaves lastId
        // at 0.
        readableDatabase.query("event", arrayOf("id", "type", "extra", "time"), null, null, null, null, "id").use {
            while (it.moveToNext()) {
                lastId = it.getLong(0)
                events.add(AnalyticsEvent(it.getString(1), it.getString(2), it.getString(3)))
            }
        }
        lastRead.set(lastId)
        return events
    }

    /**
     * Deletes the events that the last getEvents() on this thread read; those stored since stay queued.
     */
    @Synchronized
    fun clear() {
        // Without an earlier getEvents on this thread the cutoff is 0, which no row id reaches, so
        // nothing is deleted.
        writableDatabase.delete("event", "id <= ?", arrayOf((lastRead.get() ?: 0L).toString()))
    }

    companion object {
        private var instance: AdEventDbUtils? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AdEventDbUtils {
            val appContext = context.applicationContext
            val current = instance
            // A call with another application context builds a fresh helper and keeps that one
            // instead.
            if (current != null && current.context === appContext) {
                return current
            }
            return AdEventDbUtils(appContext).also { instance = it }
        }
    }
}
