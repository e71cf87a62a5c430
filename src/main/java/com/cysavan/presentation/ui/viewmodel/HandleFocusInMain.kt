/*
 * Runs camera focus metering at point (x, y) on the main dispatcher, passing the callback straight
 * through to the engine.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.mediaengine.api.ICameraEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun InCallViewModel.handleFocusInMain(
    engine: ICameraEngine,
    x: Int,
    y: Int,
    callback: ICameraEngine.FocusCallback
) {
    withContext(Dispatchers.Main) {
        engine.handleFocusMetering(x, y, callback)
    }
}
