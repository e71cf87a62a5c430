/*
 * Holds app-wide constants and device flags that are computed once, when the companion object is
 * first touched: the app's external files directory, a Download folder under it, and whether the
 * device model or brand matches known values. STATUS_NORMAL and STATUS_SUCCESS share the value 1.
 */
package com.cysavan.publiclib

import android.os.Build

import com.cysavan.publiclib.utils.LeiaBoxUtils

import java.util.ArrayList

class GlobalConstant {
    companion object {
        val ROOT_FILE_PATH: String
        val FILE_PATH: String
        const val TEMP_DIRECTORY = "temp"
        const val PICTURES_DIRECTORY = "MiriRen"
        const val INSTALL_PACKAGES_REQUEST_CODE = 10086

        const val STATUS_RECYCLE = -1
        const val STATUS_NORMAL = 1
        const val STATUS_FAIL = 0
        const val STATUS_SUCCESS = 1

        const val IM_UNCONNECT_STATE = 100
        const val IM_CONNECTING_STATE = 101
        const val IM_WAIT_FOR_CONFIRM = 102
        const val IM_CONNECTED_STATE = 103
        const val IM_CONNECT_FAILED_STATE = 104
        const val IM_CONNECT_LOST_STATE = 105
        const val IM_HAS_KICKOUT_STATE = 106
        const val IM_TOKEN_EXPIRED_STATE = 107
        const val IM_LOGOUT_STATE = 108
        const val IM_USERNAME_WRONG = 1038

        var IS_G200: Boolean
        private var IS_G100: Boolean
        private val G200_MODELS: MutableList<String>

        init {
            // LeiaBoxUtils must already have a context here, so BaseApplication.setApplication
            // must run first; the !! throws if external storage is unavailable.
            ROOT_FILE_PATH = LeiaBoxUtils.getContext().getExternalFilesDir(null)!!.absolutePath

            FILE_PATH = "$ROOT_FILE_PATH/Download/"

            G200_MODELS = ArrayList()
            G200_MODELS.add("MSM8996 for arm64")
            G200_MODELS.add("G200")
            // Exact, case-sensitive match against the two listed model strings.
            IS_G200 = G200_MODELS.contains(Build.MODEL)
            IS_G100 = Build.BRAND == "HiAR"
        }
    }
}
