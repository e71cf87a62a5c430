/*
 * Runnable calling three activity steps in order: media view, user state, cooperation mode.
 */
package com.cysavan.presentation.ui.activity

class JoinChannelSuccessTask(private val activity: CallingForActivity): Runnable{
    override fun run() {
        activity.enableMediaView()
        activity.loadChannelUserState()
        activity.enterCooperationMode()
    }
}
