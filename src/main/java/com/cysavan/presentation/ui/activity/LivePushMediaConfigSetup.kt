/*
 * Fills a shared LivePushMediaConfig from stored settings and fixed values, then passes it to the
 * live push engine; the Ref is changed in place, so the caller keeps the filled config.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.mediaengine.entity.LivePushMediaConfig
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.publiclib.storage.SettingShared
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.applyMediaConfig(
    activity: LivePushActivity,
    mediaConfig: Ref.ObjectRef<LivePushMediaConfig>,
): Unit? {
    // Each async is awaited at once, so the settings are read one after another, not in parallel.
    mediaConfig.element.enableBeauty = async { SettingShared.isEnableRetouch(activity.applicationContext) }.await()
    mediaConfig.element.enableSecondStream = false
    mediaConfig.element.hwEncode = async { SettingShared.isEnableHardwareEncode(activity.applicationContext) }.await()
    mediaConfig.element.hwDecode = async { SettingShared.isEnableHardwareDecode(activity.applicationContext) }.await()
    mediaConfig.element.fps = async { SettingShared.getCallFps(activity.applicationContext) }.await()
    // Height and width are fixed here, not read from settings.
    mediaConfig.element.height = 1280
    mediaConfig.element.width = 720
    mediaConfig.element.maxBitRate = async { SettingShared.getCallMaxBps(activity.applicationContext) }.await()
    mediaConfig.element.minBitRate = async { SettingShared.getCallMinBps(activity.applicationContext) }.await()
    mediaConfig.element.reportInterval = 5000
    // Null when the manager has no engine; the config is then filled but not applied.
    return LivePushManager.getInstance().livePushEngine?.setMediaConfig(mediaConfig.element)
}
