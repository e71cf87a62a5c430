/*
 * Turns each path string into a File, for use in RxJava mapping.
 */
package com.cysavan.presentation.ui.activity

import io.reactivex.functions.Function

import java.io.File

private object CaptureViewFileMapper : Function<String, File> {
    override fun apply(name: String): File = File(name)
}
