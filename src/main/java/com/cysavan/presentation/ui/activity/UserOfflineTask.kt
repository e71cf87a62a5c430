/*
 * Runnable removing the user's video view, and doing nothing when the shared media view is null.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.mediaengine.MediaViewHolder

class UserOfflineTask(private val userId: String): Runnable {
    override fun run() {
        MediaViewHolder.getInstance().mediaView?.removeVideoView(userId)
    }
}
