/*
 * Returns a bound property reference to the activity's screen-sharing status receiver.
 */
package com.cysavan.presentation.ui.activity

internal fun screenSharingReceiverReference(activity: CallingForActivity) = activity::mScreenSharingStatusReceiver
