/*
 * Plays the freeze-mode shoot sound on the IO dispatcher, so callers suspend instead of blocking
 * their own thread.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun playFreezeModeShootSound() {
    withContext(Dispatchers.IO) {
        SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playShootSound()
    }
}
