/*
 * Keeps a live-stream floating window while the push screen is away. The float view and its window
 * are built once in onCreate. The service also registers with the float action controller, so the
 * window can be shown, hidden, paused or resumed through the control callback. Each start command
 * checks the push engine: with no engine, it opens the push screen without showing the window.
 * Otherwise it sets the view's status from whether a push is active and shows the window. A tap
 * reopens the push screen and stops the service, and teardown removes the window.
 */
package com.cysavan.presentation.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.miriren.R
import com.cysavan.presentation.floatingview.FloatActionController
import com.cysavan.presentation.floatingview.FloatWindowManager
import com.cysavan.presentation.floatingview.callback.FloatClickCallback
import com.cysavan.presentation.floatingview.callback.FloatControlCallBack
import com.cysavan.presentation.floatingview.view.LiveStreamFloatView
import com.cysavan.presentation.ui.activity.LivePushActivity

/**
 * Keeps the live push going outside its screen, shown as the live-stream floating window; a tap
 * opens the push screen. Started without a push engine (a pull request from the server), it opens
 * the push screen at once.
 */
class LivePushService : Service(), FloatControlCallBack, FloatClickCallback {

    companion object {
        private const val TAG = "LivePushService"
    }

    /**
     * Assigned in onCreate, which runs before any start command reads it.
     */
    private lateinit var mFloatView: LiveStreamFloatView

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        mFloatView = LiveStreamFloatView(this)
        mFloatView.setFloatClickCallback(this)
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.START or Gravity.TOP }
        FloatWindowManager.getInstance().createFloatWindow(this, mFloatView, params)
        FloatActionController.getInstance().registerCallLittleMonk(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val normalStart = intent?.getBooleanExtra("normalStart", false) ?: false
        XLog.i(TAG, "onStartCommand normalStart: $normalStart")
        if (LivePushManager.getInstance().livePushEngine == null) {
            openPushScreen()
            return START_NOT_STICKY
        }
        val inPush = LivePushManager.getInstance().isInPush
        // For example, while a push is active the view gets true with the live-streaming label.
        // Once the push stops, it gets false with the stopped label.
        mFloatView.updateStatus(inPush, getString(if (inPush) R.string.live_streaming else R.string.live_stream_stopped))
        show()
        return START_NOT_STICKY
    }

    private fun openPushScreen() {
        // A service has no activity task of its own, so the new-task flag is needed to start the
        // push screen from here.
        startActivity(Intent(this, LivePushActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onFloatClick() {
        openPushScreen()
        // Stopping the service removes the floating window in onDestroy, so the window does not
        // stay over the push screen.
        stopSelf()
    }

    override fun show() {
        FloatWindowManager.getInstance().show()
    }

    override fun hide() {
        FloatWindowManager.getInstance().hide()
    }

    override fun pause() {
        FloatWindowManager.getInstance().pause()
    }

    override fun resume() {
        FloatWindowManager.getInstance().resume()
    }

    override fun onDestroy() {
        FloatWindowManager.getInstance().removeFloatWindowManager()
        super.onDestroy()
    }
}
