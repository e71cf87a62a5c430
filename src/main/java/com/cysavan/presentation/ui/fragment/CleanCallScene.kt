/*
 * Resets the stored call settings so mic and speaker are both enabled again, writing them on the
 * IO dispatcher.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun cleanCallScene() = withContext(Dispatchers.IO) {
    // Both writes start concurrently; awaiting each makes the function return only after both
    // finish.
    val micDeferred = async { SettingShared.setEnableMic(LeiaBoxUtils.getContext(), true) }
    val speakerDeferred = async { SettingShared.setEnableSpeaker(LeiaBoxUtils.getContext(), true) }
    micDeferred.await()
    speakerDeferred.await()
}
