/*
 * Switches the slam mark for an id in the current call session on the IO dispatcher, doing nothing
 * when no session exists.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun switchSlam(onOff: Boolean, id: String) {
    withContext(Dispatchers.IO) {
        LeiaBoxUtils.getCallManager().curCallSession?.switchSlamMark(onOff, id)
    }
}
