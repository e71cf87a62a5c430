/*
 * Sets up permissions, an online network and glasses that announce themselves, then turns smart
 * glasses on in the settings and opens the live push screen from the workbench. It picks the
 * glasses as the camera, pushes, and checks the RTMP stream's frames and size. A USB camera is
 * attached next and picked, and the same stream must keep receiving frames at the new size. The
 * private tap helper picks list rows by touch.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.mediaengine.engines.A922CameraEngine
import com.cysavan.mediaengine.engines.USBCameraEngine
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.stubs.rtc.RtmpServer
import com.cysavan.stubs.smartdevice.A922Glasses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * With smart glasses on in the settings, the live push screen finds the glasses that announce themselves on the
 * Wi-Fi; picked as its camera, they give the push its pictures, which reach the RTMP server. A USB camera plugged in
 * meanwhile joins the camera list and, picked, feeds the push in their place.
 */
@RunWith(RobolectricTestRunner::class)
class LivePushActivityGlassesTest {

    @Test
    fun glassesPickedAsTheCameraFeedThePush() {
        val app = RuntimeEnvironment.getApplication()
        // Camera and microphone are granted up front, so the push screen meets no permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val net = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network gains the internet capability, so the app sees the device as online.
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        A922Glasses.switchOn()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_more_tab).performClick()
        Start.follow(app, main, 1).requireViewById<View>(R.id.tv_setting).performClick()
        val settings = Start.follow(app, main, 2)
        // The smart glasses setting is turned on before the workbench is reached, since the
        // glasses are looked for on the push screen.
        settings.requireViewById<View>(R.id.ll_a922).performClick()
        settings.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        Start.follow(app, settings, 1).requireViewById<View>(R.id.rbtn_main_workbench_tab).performClick()
        Start.follow(app, main, 2).requireViewById<View>(R.id.livePusher).performClick()
        val push = Start.follow(app, main, 4)
        assertTrue(push.toString(), push is LivePushActivity)

        push.requireViewById<View>(R.id.img_switch).performClick()
        Start.follow(app, push, 1)
        val devices = push.requireViewById<RecyclerView>(R.id.recycler_devices)
        // first throws NoSuchElementException if no shown row carries the glasses' name.
        val glasses = (0 until devices.childCount).map { devices.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_device_name)!!.text == A922Glasses.NAME }
        tap(devices, glasses)
        Start.follow(app, push, 10)
        assertTrue(LivePushManager.getInstance().cameraEngine is A922CameraEngine)

        push.requireViewById<View>(R.id.tv_push).performClick()
        Start.follow(app, push, 4)
        // play gives null when nothing is pushed to the address, so the !! fails if the push did
        // not start.
        val stream = RtmpServer.play(LivePushManager.getInstance().rtmpUrlData!!.RtmpURL)!!
        assertTrue(stream.frames > 0)
        // 640×480 is the size the glasses' pictures reach the server with.
        assertEquals(640 to 480, stream.width to stream.height)

        val camera = Start.attachUsbCamera(app)
        Start.follow(app, push, 1).requireViewById<View>(R.id.img_switch).performClick()
        Start.follow(app, push, 1)
        tap(devices, (0 until devices.childCount).map { devices.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_device_name)!!.text == camera.productName })
        // The frame count is taken before the switch, so the later check shows that frames still
        // arrive on the same stream afterwards.
        val frames = stream.frames
        Start.follow(app, push, 4)
        assertTrue(LivePushManager.getInstance().cameraEngine is USBCameraEngine)
        assertTrue(stream.frames > frames)
        // The stream now carries the USB camera's 1280×720 pictures, at the same address.
        assertEquals(1280 to 720, stream.width to stream.height)
    }

    /**
     * Sends a down event and, 50 ms later, an up event at the item's centre, in the list's own
     * coordinates, since left and top are relative to the list. For an item at left 0 with width
     * 720, x is 360.
     */
    private fun tap(list: RecyclerView, item: View) {
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
