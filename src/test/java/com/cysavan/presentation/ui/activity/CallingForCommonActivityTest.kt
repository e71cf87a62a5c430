/*
 * Runs a full one-to-one call under Robolectric. It grants camera and audio, signs in, and walks
 * from the main screen through settings to the resolution screen to pick 1080P. It then places two
 * calls with Navigator: one to 9999, and one to 1002, which the ImCall stub answers. Each UI
 * action is followed by Start.follow, and the activity it returns is the one the next step uses.
 * The final checks read the media engine's config and the event log of a RemotePeer stub, so they
 * depend on state those objects hold once the call is up.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.AbstractMediaEngine
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.publiclib.base.AppManager
import com.cysavan.stubs.imcore.ImCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.stubs.rtc.RemotePeer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A one-to-one call: a call to someone the server doesn't know ends and closes its screen; a call to a colleague
 * is made at the resolution picked in the settings, and shows him among the talking members once he answers on his
 * phone, not before.
 */
@RunWith(RobolectricTestRunner::class)
class CallingForCommonActivityTest {

    @Test
    fun callIsConnectedWhenTheColleagueAnswers() {
        val app = RuntimeEnvironment.getApplication()
        // Camera and audio are granted before anything starts, because the call screens opened
        // later face Android's runtime permission check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_more_tab).performClick()
        Start.follow(app, main, 1)
        main.requireViewById<View>(R.id.tv_setting).performClick()
        val settings = Start.follow(app, main, 2)
        settings.requireViewById<View>(R.id.setting_resolution_ll).performClick()
        val resolution = Start.follow(app, settings, 2)
        resolution.requireViewById<View>(R.id.setting_resolution_rb1080p).performClick()
        resolution.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        // The === check demands that back returns to the very same settings instance, so its label
        // can be read to confirm that the choice was saved.
        assertTrue(Start.follow(app, resolution, 2) === settings)
        assertEquals("1080P", settings.requireViewById<TextView>(R.id.setting_resolution_tv).text.toString())
        settings.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        assertTrue(Start.follow(app, settings, 2) === main)

        Navigator.navigationMakingCall(main, arrayListOf("9999"))
        Start.follow(app, main, 3)
        // A count of zero from AppManager shows that no call screen for 9999 remains open.
        assertEquals(0, AppManager.getAppManager().countActivity(CallingForCommonActivity::class.java))

        Navigator.navigationMakingCall(main, arrayListOf("1002"))
        val call = Start.follow(app, main, 3)
        assertTrue(call.javaClass.name, call is CallingForCommonActivity && !call.isFinishing)
        // Before the answer, the colleague must be missing from both the active avatars and the
        // member list, which covers the "not before" half of the check.
        assertFalse("Bob Li" in Start.texts(call.requireViewById(R.id.rv_avatar_active)))
        assertFalse("Bob Li" in Start.texts(call.requireViewById(R.id.recycler_view)))

        // The stub's answer must succeed; the follow after it lets the app react before both lists
        // are read again.
        assertTrue(ImCall.get().answer("1002"))
        Start.follow(app, call, 3)
        assertTrue("Bob Li" in Start.texts(call.requireViewById(R.id.rv_avatar_active)))
        assertTrue("Bob Li" in Start.texts(call.requireViewById(R.id.recycler_view)))
        val config = (MediaEngineHolder.getInstance().mediaEngine as AbstractMediaEngine).mediaConfig
        // 1920 by 1080 matches the 1080P picked in settings at the start. The cast to
        // AbstractMediaEngine is what reaches mediaConfig.
        assertEquals(1920 to 1080, config.width to config.height)

        // The peer joins the room of the current call session as uid 1002. Its events must record
        // 1001 joining, and the screen must then read two of two members.
        val bob = RemotePeer.join(LeiaBoxUtils.getCallManager().curCallSession.roomId, 1002)
        Start.follow(app, call, 3)
        assertTrue(bob.events.toString(), "user joined 1001" in bob.events)
        assertTrue("Members(2/2)" in Start.texts(call.window.decorView))
    }
}
