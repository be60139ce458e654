/*
 * Writes page reminders into the calendar provider. Each is an event in the first calendar listed,
 * tagged with the app's package and the page's identifier, plus an alert at its start. Lookup and
 * removal match that identifier, so every event added with it counts and all are deleted together.
 * The calendar read and write permissions must already be granted, since the provider throws
 * without them.
 */
package org.cocos2dx.javascript.utils

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Calendar reminders that pages add (localNotification/add, contain, remove), known by the page's identifier,
 * which is kept as the event's custom app URI. Times are milliseconds or "yyyy-MM-dd HH:mm[:ss]".
 */
object H5CalendarUtils {
    /** Adds the event (identifier, title, description, link, start, end; daily when repeat) with a reminder at its start. */
    fun checkAddCalendar(context: Context, identifier: String?, title: String?, subTitle: String?, url: String?,
                         startDate: String?, endDate: String?, repeat: Boolean?): Boolean {
        // No calendar on the device, or a missing or unparseable start, ends the add with false.
        val calendarId = calendarId(context) ?: return false
        val start = parseTime(startDate) ?: return false
        // An absent end gives a one-hour event.
        val end = parseTime(endDate) ?: start + 3600_000L
        val values = ContentValues()
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId)
        values.put(CalendarContract.Events.TITLE, title)
        // Null parts are dropped: a subtitle and link become two lines, and a subtitle alone
        // becomes one.
        values.put(CalendarContract.Events.DESCRIPTION, listOfNotNull(subTitle, url).joinToString("\n"))
        values.put(CalendarContract.Events.DTSTART, start)
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.packageName)
        values.put(CalendarContract.Events.CUSTOM_APP_URI, identifier)
        // The provider wants a duration instead of an end for recurring events, so 30 minutes
        // becomes "PT1800S".
        if (repeat == true) {
            values.put(CalendarContract.Events.RRULE, "FREQ=DAILY")
            values.put(CalendarContract.Events.DURATION, "PT" + (end - start) / 1000 + "S")
        } else {
            values.put(CalendarContract.Events.DTEND, end)
        }
        val event = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) ?: return false
        val reminder = ContentValues()
        // The new event's id is the last segment of the returned URI.
        reminder.put(CalendarContract.Reminders.EVENT_ID, event.lastPathSegment?.toLong())
        reminder.put(CalendarContract.Reminders.MINUTES, 0)
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
        return true
    }

    fun containCalendar(context: Context, identifier: String?): Boolean {
        val cursor = context.contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events._ID),
            CalendarContract.Events.CUSTOM_APP_URI + "=?", arrayOf(identifier ?: ""), null) ?: return false
        return cursor.use { it.count > 0 }
    }

    fun removeCalendarEvent(context: Context, identifier: String?): Boolean =
        context.contentResolver.delete(CalendarContract.Events.CONTENT_URI,
            CalendarContract.Events.CUSTOM_APP_URI + "=?", arrayOf(identifier ?: "")) > 0

    private fun calendarId(context: Context): Long? {
        val cursor = context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID), null, null, null) ?: return null
        // Takes whichever calendar the provider lists first, with no account filter.
        return cursor.use { if (it.moveToFirst()) it.getLong(0) else null }
    }

    private fun parseTime(time: String?): Long? {
        if (time.isNullOrEmpty()) return null
        // A plain number is taken as epoch milliseconds.
        time.toLongOrNull()?.let { return it }
        // Seconds are tried first because the shorter pattern would also parse a string with
        // seconds, silently dropping them. Both patterns parse in the default time zone.
        for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")) {
            try {
                return SimpleDateFormat(pattern, Locale.CHINA).parse(time)?.time
            } catch (e: Exception) {
            }
        }
        return null
    }
}
