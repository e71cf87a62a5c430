/*
 * A focus callback that ignores the result when focusing finishes.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.mediaengine.api.ICameraEngine

private object FocusCallbackNoOp : ICameraEngine.FocusCallback {

    override fun onComplete(bool: Boolean, msg: String) {
        // ignore
    }
}
