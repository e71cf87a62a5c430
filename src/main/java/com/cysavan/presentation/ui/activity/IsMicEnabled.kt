/*
 * Reads the stored microphone-enabled setting, with the activity as context.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.publiclib.storage.SettingShared

internal fun CallingActivity.isMicEnabled(): Boolean {
    return SettingShared.isEnableMic(this)
}
