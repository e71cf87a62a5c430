/*
 * Runs responseEnterFreezeModeWork on the IO dispatcher and suspends the caller until it finishes.
 */
package com.cysavan.presentation.ui.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 响应进入冻结模式
 */
internal suspend fun responseEnterFreezeMode() {
    withContext(Dispatchers.IO) {
        responseEnterFreezeModeWork()
    }
}
