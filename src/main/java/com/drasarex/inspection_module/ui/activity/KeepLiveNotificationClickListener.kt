/*
 * Handles a tap on the foreground notification by launching this app by its package name. The
 * context is force-unwrapped, so a null context throws.
 */
package com.drasarex.inspection_module.ui.activity

import android.content.Context
import android.content.Intent
import com.cysavan.keeplive.config.ForegroundNotificationClickListener
import com.cysavan.publiclib.utils.AppUtils

object KeepLiveNotificationClickListener : ForegroundNotificationClickListener {

    override fun onNotificationClick(context: Context?, intent: Intent?) {
        AppUtils.launchApp(context!!.packageName)
    }
}
