/*
 * Returns a bound property reference to the activity's USB broadcast receiver.
 */
package com.cysavan.presentation.ui.activity

internal fun usbReceiverReference(activity: CallingForActivity) = activity::mUsbBroadcastReceiver
