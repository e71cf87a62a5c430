/*
 * Writes a conference into the device calendar, inside a calendar kept under the app's own local
 * account. addCalendarEvent looks up or creates that calendar, inserts the event and then a
 * reminder for it, and reports the outcome through the listener given to setAddCalendarListener.
 * deleteCalendarEvent removes events by title from that account. Both catch every exception and
 * report it as addCalendarFail, so callers learn results only through the listener, and nothing is
 * reported while no listener is set.
 */
package com.cysavan.presentation.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import java.util.TimeZone

/**
 * Puts a booked conference into the device calendar: the event has the conference theme as title,
 * its join link as description, its begin and end (seconds in the conference info) and a reminder
 * 15 minutes before. An earlier event with the same title is deleted first.
 */
class CalendarUtil {

    /**
     * Callbacks run synchronously on the caller's thread, inside the add and delete calls.
     */
    interface AddCalendarListener {
        fun addCalendarSuccess()
        fun addCalendarFail()
        fun deleteCalendarSuccess()
    }

    companion object {
        private const val TAG = "CalendarUtil"
        /**
         * Serves as the name, account and owner of the app's calendar; lookups and deletes match
         * on it.
         */
        private const val ACCOUNT_NAME = "miriren"
        private const val REMINDER_MINUTES = 15
    }

    /**
     * While this is null, results go unreported.
     */
    private var listener: AddCalendarListener? = null

    fun setAddCalendarListener(listener: AddCalendarListener) {
        this.listener = listener
    }

    /** The id of the app's local calendar, created on first use; -1 when none can be had */
    private fun calendarId(context: Context): Long {
        val resolver = context.contentResolver
        // Returns the first calendar already registered under the account name, so the calendar is
        // created once and then reused.
        resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ?", arrayOf(ACCOUNT_NAME), null)?.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        // Values for a new local calendar that the app owns at full access level, visible and
        // synced, in the device's time zone.
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // The provider accepts a new calendar only from a sync adapter, so the URI names the
        // caller as one for the local account.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        val created: Uri? = resolver.insert(uri, values)
        // The new row's id is the last path segment of the returned URI. A null URI or a
        // non-numeric segment gives -1, which addCalendarEvent treats as failure.
        return created?.lastPathSegment?.toLongOrNull() ?: -1
    }

    /**
     * The event's values: begin and end are the info's seconds in milliseconds
     */
    fun eventValues(calendarId: Long, title: String, url: String,
                    info: EntityOuterClass.Entity.ConferenceDetailInfo): ContentValues {
        // toLong() before multiplying makes the product a Long, so beginTime 3600 becomes DTSTART
        // 3600000 ms.
        return ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, url)
            put(CalendarContract.Events.DTSTART, info.beginTime.toLong() * 1000)
            put(CalendarContract.Events.DTEND, info.endTime.toLong() * 1000)
            // HAS_ALARM is set because a reminder row is attached to this event right after it is
            // inserted.
            put(CalendarContract.Events.HAS_ALARM, 1)
            // The calendar provider rejects event inserts that carry no EVENT_TIMEZONE.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
    }

    fun addCalendarEvent(context: Context, title: String, url: String,
                         info: EntityOuterClass.Entity.ConferenceDetailInfo?) {
        try {
            // The calendar is looked up or created before info is checked, so a null info can
            // still create the calendar.
            val calendarId = calendarId(context)
            if (info == null || calendarId < 0) {
                listener?.addCalendarFail()
                return
            }
            val event = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI,
                eventValues(calendarId, title, url, info))
            // The event id is the last path segment of the returned URI, and the reminder needs
            // it; a null URI counts as failure.
            val eventId = event?.lastPathSegment?.toLongOrNull()
            if (eventId == null) {
                listener?.addCalendarFail()
                return
            }
            // The reminder is tied to the event by its id and fires as an alert REMINDER_MINUTES
            // (15) before DTSTART.
            val reminder = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventId)
                put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
            listener?.addCalendarSuccess()
        } catch (e: Exception) {
            XLog.e(TAG, "addCalendarEvent: $e")
            listener?.addCalendarFail()
        }
    }

    fun deleteCalendarEvent(context: Context, title: String) {
        try {
            // Deletes every event with this title on the app's account. The number of rows removed
            // is not read, so deleteCalendarSuccess is also reported when nothing matched.
            context.contentResolver.delete(CalendarContract.Events.CONTENT_URI,
                "${CalendarContract.Events.TITLE} = ? AND ${CalendarContract.Events.ACCOUNT_NAME} = ?",
                arrayOf(title, ACCOUNT_NAME))
            listener?.deleteCalendarSuccess()
        } catch (e: Exception) {
            XLog.e(TAG, "deleteCalendarEvent: $e")
            // The listener has no callback for a failed delete, so this failure is reported as
            // addCalendarFail.
            listener?.addCalendarFail()
        }
    }
}
