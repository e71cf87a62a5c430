/*
 * Shows an activity whose window shrinks to one pixel in the top-left corner, and lets other code
 * start or finish it through companion functions. onCreate stores the live instance in a static
 * field and onDestroy clears it, so destroyOnePixelActivity does nothing when no instance exists.
 */
package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * 1像素保活Activity
 */
class KeepLiveActivity : AppCompatActivity() {

    private fun initWindow() {
        val window = window
        // With START|TOP gravity, x and y of 0 put the 1x1 window at the screen's top-left corner.
        window.setGravity(Gravity.START or Gravity.TOP)
        val params = window.attributes
        params.x = 0
        params.y = 0
        params.height = 1
        params.width = 1
        window.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sKeepLiveActivity = this
        initWindow()
    }

    override fun onDestroy() {
        sKeepLiveActivity = null
        super.onDestroy()
    }

    companion object {
        private var sKeepLiveActivity: KeepLiveActivity? = null

        /**
         * destroy keep activity
         */
        fun destroyOnePixelActivity() {
            sKeepLiveActivity?.finish()
        }

        /**
         * start keep activity
         */
        fun showOnePixelActivity() {
            val context = LeiaBoxUtils.getContext()
            val intent = Intent(context, KeepLiveActivity::class.java)
            // NEW_TASK lets startActivity succeed even when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
