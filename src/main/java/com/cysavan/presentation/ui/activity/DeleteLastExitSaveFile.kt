/*
 * Deletes the saved last-exit image in the channel directory, creating that directory first when
 * it is missing.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

import java.io.File

fun deleteLastExitSaveFile(){
    val channelFile = File(LeiaBoxUtils.getSettingManager().channelDir)
    if (!channelFile.exists()) channelFile.mkdirs()
    // The path is built from a second settings lookup, not from channelFile.
    FileUtils.deleteFile(
        File(
            LeiaBoxUtils.getSettingManager().channelDir
                    + File.separator + "last_exit_save_filename.jpg"
        )
    )
}
