/*
 * Sets up the live push screen in a fixed order. It first registers a camera callback according to
 * the smart device setting. It then initializes the USB camera, media config and surface view.
 * Preview starts only once the surface reports success, and saved data is restored last.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.mediaengine.MediaEngineConstant
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.A922CameraEngine
import com.cysavan.mediaengine.engines.HiPlugin
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.publiclib.storage.SettingShared
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.initViewCoroutine(activity: LivePushActivity) {
    val smartDeviceAwait =
        async {
            SettingShared.isEnableSmartDevice(activity.applicationContext)
        }
    if (smartDeviceAwait.await()) {
        LivePushManager.getInstance()
            .registerCamera(object : A922CameraEngine.ScannerA922Callback {
                override fun scanned(iCameraEngine: ICameraEngine) {
                    // Scanned cameras get landscape orientation when IS_G200 is set and portrait
                    // otherwise, before being added to HiPlugin's list and refreshing the device
                    // adapter.
                    if (MediaEngineConstant.IS_G200) {
                        iCameraEngine.orientation = MediaEngineConstant.ScreenOrientation.LANDSCAPE
                    } else {
                        iCameraEngine.orientation = MediaEngineConstant.ScreenOrientation.PORTRAIT
                    }
                    HiPlugin.getInstance().registerCamera(iCameraEngine)
                    activity.devicesAdapter?.notifyDataSetChanged()
                }
            })
    } else {
        LivePushManager.getInstance().registerCamera(null)
    }
    activity.initUsbCamera()
    activity.setMediaConfig()
    // The surface view is created on the main thread, and startPreview runs only if
    // initSurfaceView returns true.
    val surfaceProcess = async(Dispatchers.Main) {
        activity.initSurfaceView()
    }
    if (surfaceProcess.await()) {
        LivePushManager.getInstance().startPreview(1)
    }
    activity.restoreData()
}
