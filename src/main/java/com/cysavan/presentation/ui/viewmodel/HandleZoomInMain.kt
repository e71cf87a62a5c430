/*
 * Applies a zoom ratio to the camera engine on the main dispatcher, suspending the caller until
 * the call returns.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.mediaengine.api.ICameraEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun InCallViewModel.handleZoomInMain(
    engine: ICameraEngine,
    ratio: Float
) {
    withContext(Dispatchers.Main) {
        engine.handleZoom(ratio)
    }
}
