/*
 * Robolectric test of background running after sign-in. It signs in through
 * LoginActivityTest.signIn, starts LocalService through Start.service and checks that its
 * foreground notification is ongoing and carries the service_running text. Screen-on and
 * screen-off broadcasts are then expected to leave the latest wake lock released and then held.
 * Last, it opens settings from the more tab and taps the background row twice, answering the
 * confirmation dialog first negative, then positive, and expects both the switch and SettingShared
 * to follow each answer.
 */
package com.cysavan.keeplive

import android.app.Notification
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.cysavan.miriren.R
import com.cysavan.keeplive.service.LocalService
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.activity.LoginActivity
import com.cysavan.presentation.ui.activity.LoginActivityTest
import com.cysavan.publiclib.storage.SettingShared
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager

/**
 * After sign-in the app keeps running in the background: its keep-alive service shows the ongoing notification, and
 * the screen going off takes the wake lock. Settings' "Run in the background" asks first and keeps the answer.
 */
@RunWith(RobolectricTestRunner::class)
class KeepLiveTest {

    @Test
    fun appRunsInTheBackgroundAndTheSettingAsksFirst() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        val running = shadowOf(Start.service(app, Intent(app, LocalService::class.java)).get()).lastForegroundNotification
        assertEquals(app.getString(R.string.service_running), shadowOf(running).contentText)
        // Bitwise test for the ongoing flag, which keeps the user from swiping the notification
        // away.
        assertTrue(running.flags and Notification.FLAG_ONGOING_EVENT != 0)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        Start.follow(app, main, 1)
        // After screen-on the lock must not be held, so that a held lock after the next broadcast
        // shows that screen-off took it.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        Start.follow(app, main, 1)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        main.requireViewById<View>(R.id.rbtn_main_more_tab).performClick()
        Start.follow(app, main, 1)
        main.requireViewById<View>(R.id.tv_setting).performClick()
        val settings = Start.follow(app, main, 2)
        val backStage = settings.requireViewById<SwitchCompat>(R.id.setting_backstage)
        // Negative comes first: a decline must leave switch and stored flag off, and the accept
        // that follows must turn both on, so the second pass starts from the first pass's state.
        for (answer in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            settings.requireViewById<View>(R.id.ll_backStage).performClick()
            val hint = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(hint.isShowing)
            hint.getButton(answer).performClick()
            Start.follow(app, settings, 1)
            val on = answer == DialogInterface.BUTTON_POSITIVE
            // A single assertion compares the switch and the stored flag as a pair; on is true
            // only for the positive button.
            assertEquals(on to on, backStage.isChecked to SettingShared.isEnableBackStage(app))
        }
    }
}
