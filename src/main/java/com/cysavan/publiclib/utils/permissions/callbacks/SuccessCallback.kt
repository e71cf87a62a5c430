/*
 * A functional interface with one method, so a lambda can implement onSuccess, which takes no
 * arguments.
 */
package com.cysavan.publiclib.utils.permissions.callbacks

fun interface SuccessCallback {
    fun onSuccess()
}
