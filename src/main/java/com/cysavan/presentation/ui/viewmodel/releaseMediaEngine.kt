/*
 * Destroys the media engine in a child coroutine and suspends until that work finishes.
 */
package com.cysavan.presentation.ui.viewmodel

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 异步销毁媒体引擎
 */
suspend fun InCallViewModel.releaseMediaEngine() = coroutineScope {
    val media = async {
        destroyMediaEngine()
    }

    //Await等待任务完成.
    media.await()

}
