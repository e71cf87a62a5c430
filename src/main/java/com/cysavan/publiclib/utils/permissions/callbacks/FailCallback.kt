/*
 * A functional interface with one method, so a lambda can implement onFailed, which takes no
 * arguments.
 */
package com.cysavan.publiclib.utils.permissions.callbacks

fun interface FailCallback {
    fun onFailed()
}
