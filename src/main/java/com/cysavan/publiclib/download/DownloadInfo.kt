package com.cysavan.publiclib.download

/**
 * One download: its address, the name and icon it is shown with, and how far it got.
 * downloadStatus is null until it starts, then "download", "pause", "cancel", "over" or "error".
 */
class DownloadInfo(val url: String, val name: String = "", val resId: Int = 0) {

    var downloadStatus: String? = null

    /**
     * Bytes written so far and the whole size in bytes, 0 while unknown.
     */
    var progress: Long = 0L
    /**
     * Stays 0 while the size is unknown, so check it for zero before dividing progress by it.
     */
    var total: Long = 0L
}
