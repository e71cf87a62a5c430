package com.cysavan.publiclib.download

/**
 * Hears every change of a download; called on a download thread.
 */
interface UpdateListener {
    /**
     * Gets the same DownloadInfo object each time, changed in place.
     */
    fun update(info: DownloadInfo)
}
