package com.cysavan.presentation.ui.base

import com.miriren.common.entity.MultVal

/**
 * onStart has no default, so every view model must implement it.
 */
interface IViewModel {
    fun onStart()

    /**
     * An engine message for this view model; the app's messages reach the screens through
     * MessageDispatchService, so by default there is nothing to do.
     */
    fun onNewMessage(responseCode: Int, data: MultVal?) {}
}
