/*
 * Reads the stored camera-enabled setting, with the activity as context.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.publiclib.storage.SettingShared

internal fun CallingActivity.isCameraEnabled(): Boolean {
    return SettingShared.isEnableCamera(this)
}
