/*
 * Declares both outcomes on one interface; with two methods it is not a fun interface and cannot
 * be written as a lambda.
 */
package com.cysavan.publiclib.utils.permissions.callbacks

/**
 * 权限请求结果回调
 */
interface RequestResultListener {
    fun onSuccess()

    fun onFailed()
}
