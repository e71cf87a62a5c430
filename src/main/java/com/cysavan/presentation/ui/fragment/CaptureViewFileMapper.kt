/*
 * Converts each path string to a File as an RxJava Function.
 */
package com.cysavan.presentation.ui.fragment

import io.reactivex.functions.Function
import java.io.File

internal object CaptureViewFileMapper : Function<String, File> {
    override fun apply(t: String): File {
        return File(t)
    }

}
