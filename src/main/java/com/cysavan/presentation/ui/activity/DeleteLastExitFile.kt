/*
 * Deletes the saved last-exit photo, a fixed-name JPEG in the engine's channel directory.
 */
package com.cysavan.presentation.ui.activity

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.publiclib.utils.FileUtils

import java.io.File

private fun deleteLastExitFile() {
    val channelPath: String = LeiaBoxEngine.getInstance().settingManager().channelDir
    // The path is joined with the platform file separator.
    val photoFilePath =
        channelPath + File.separator + "last_exit_save_filename.jpg"
    FileUtils.deleteFile(File(photoFilePath))
}
