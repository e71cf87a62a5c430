/*
 * Holds whether a network is connected, plus an integer network type.
 */
package com.cysavan.presentation.utils

data class NetworkInfo(
    val connect: Boolean, val type: Int,

    )
