package com.cysavan.presentation.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * The runtime permissions each job asks for, and the app's settings page.
 */
object PermissionUtil {

    fun getCameraPermission(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    fun getRecordAudioPermission(): Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)

    /** Live push films and records */
    fun getPushPermission(): Array<String> =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /**
     * Fine and coarse are asked for together, and needToRequest stays true until both are granted.
     */
    fun getLocationPermission(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Both are asked for because calendarId queries the calendars before anything is inserted.
     */
    fun getCalendarPermission(): Array<String> =
        arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /** True when any of the permissions is not granted yet */
    fun needToRequest(context: Context, permissions: Array<String>): Boolean =
        permissions.any { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }

    /** Opens the app's page in the system settings, where permissions are granted by hand */
    fun skipAppIfo(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        // A context that is not an activity can only start the page in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
