/*
 * Owns a floating window while a call screen is away. The window is built from an in-call view
 * when the service is created and removed when the service is destroyed. Each start command
 * records whether the call is a conference, which later decides which call screen a tap reopens,
 * and shows the window unless told not to. Both a local end-of-call broadcast and a tap stop the
 * service, and teardown unregisters that receiver before removing the window. The companion flag
 * lets other code see whether an instance is alive.
 */
package com.cysavan.presentation.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miriren.common.utils.XLog
import com.cysavan.presentation.Constants
import com.cysavan.presentation.floatingview.FloatWindowManager
import com.cysavan.presentation.floatingview.callback.FloatClickCallback
import com.cysavan.presentation.floatingview.view.InCallFloatView
import com.cysavan.presentation.ui.activity.CallingForCommonActivity
import com.cysavan.presentation.ui.activity.CallingForConferenceActivity

/**
 * Shows the in-call floating window while the screen is shared from outside the call screen. A tap
 * brings the call screen back; the end of the call closes the window.
 */
class FloatVideoWindowService : Service(), FloatClickCallback {

    companion object {
        private const val TAG = "FloatVideoWindowService"
        /**
         * Set in onCreate and cleared in onDestroy. The call screens read it to decide whether
         * they need to stop this service.
         */
        var isStarted = false
    }

    private var isFromConference = false

    private val endCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        isStarted = true
        val floatView = InCallFloatView(this)
        floatView.setFloatClickCallback(this)
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.START or Gravity.TOP }
        FloatWindowManager.getInstance().createFloatWindow(this, floatView, params)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(endCallReceiver, IntentFilter(Constants.RECEIVE_END_CALL_ACTION))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra counts as a common call, so a tap then reopens the
        // common call screen.
        isFromConference = intent?.getBooleanExtra("isFromConference", false) ?: false
        XLog.i(TAG, "onStartCommand isFromConference: $isFromConference")
        // The show flag defaults to true, so a null intent or a missing extra shows the window.
        // Only an explicit false skips it.
        if (intent?.getBooleanExtra("isShowFloatView", true) != false) {
            FloatWindowManager.getInstance().show()
        }
        return START_NOT_STICKY
    }

    override fun onFloatClick() {
        val target = if (isFromConference) CallingForConferenceActivity::class.java else CallingForCommonActivity::class.java
        // The new-task flag is required because a service has no task of its own to start the
        // activity in. Reorder-to-front brings an existing call screen forward instead of stacking
        // a new one.
        startActivity(Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        stopSelf()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(endCallReceiver)
        FloatWindowManager.getInstance().removeFloatWindowManager()
        isStarted = false
        super.onDestroy()
    }
}
