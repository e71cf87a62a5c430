/*
 * Keeps one OkHttp call and one DownloadInfo per URL, and starts each download with a Range header
 * set to the size of the file already on disk, so starting again after a pause resumes. Every
 * change of progress or state goes to the single listener, on whichever thread made the change.
 * The calls map tells whether a URL is running, while infos keeps the same DownloadInfo across
 * pause and restart until cancelDownload drops it. pauseDownload and cancelDownload report their
 * own state and then cancel the call, and finishWith keeps the failure that follows from being
 * reported again as an error.
 */
package com.cysavan.publiclib.download

import com.cysavan.publiclib.GlobalConstant
import com.miriren.common.utils.XLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads files into GlobalConstant.FILE_PATH over OkHttp. A paused download goes on from the
 * bytes it already has when it is started again; a cancelled one is deleted.
 */
class DownloadManager private constructor() {

    private val client = OkHttpClient()
    /**
     * A key present here means a call is in flight for that URL, and download returns early on it,
     * so one URL never runs two calls at once.
     */
    private val calls = ConcurrentHashMap<String, Call>()
    /**
     * Outlives the call, so a paused and restarted download reuses the same DownloadInfo object;
     * only cancelDownload removes an entry.
     */
    private val infos = ConcurrentHashMap<String, DownloadInfo>()

    /**
     * Written by the caller's thread and read in notify on OkHttp's threads.
     */
    @Volatile
    private var listener: UpdateListener? = null

    fun setUpdateListener(listener: UpdateListener?) {
        this.listener = listener
    }

    fun download(url: String) {
        if (calls.containsKey(url)) return
        val info = infos.getOrPut(url) { DownloadInfo(url, fileName(url)) }
        val file = File(GlobalConstant.FILE_PATH, info.name)
        file.parentFile?.mkdirs()
        // Example: a 4000-byte partial file gives the header "bytes=4000-"; with no file the
        // header is "bytes=0-", which asks for the whole file.
        val downloaded = if (file.exists()) file.length() else 0L
        val request = Request.Builder().url(url).header("Range", "bytes=$downloaded-").build()
        val call = client.newCall(request)
        // Stored before enqueue, so a pause or cancel that comes while the request is still
        // pending finds the call and cancels it.
        calls[url] = call
        info.downloadStatus = "download"
        info.progress = downloaded
        notify(info)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                finishWith(url, info, call, e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use { write(it, info, file, downloaded) }
                    // Removes the entry only if it still maps to this call, so a newer call
                    // started for the same URL after a pause stays registered.
                    calls.remove(url, call)
                    info.downloadStatus = "over"
                    notify(info)
                } catch (e: IOException) {
                    finishWith(url, info, call, e)
                }
            }
        })
    }

    private fun write(response: Response, info: DownloadInfo, file: File, downloaded: Long) {
        if (!response.isSuccessful) throw IOException("HTTP " + response.code)
        val body = response.body ?: throw IOException("empty body")
        // 206 carries the rest of the file; any other success starts it over.
        val append = response.code == 206
        // A server that ignores Range and answers 200 sends the whole file, so progress restarts
        // at 0 and the stream opened without append truncates the old bytes.
        info.progress = if (append) downloaded else 0L
        // An unknown length (-1) is recorded as a total of 0. Example: a 206 carrying 6000 bytes
        // after 4000 on disk gives a total of 10000.
        info.total = if (body.contentLength() < 0) 0L else info.progress + body.contentLength()
        FileOutputStream(file, append).use { out ->
            val input = body.byteStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                out.write(buffer, 0, read)
                // Counts every byte of the file, including those written by earlier runs, and each
                // buffer of up to 8192 bytes triggers one notify.
                info.progress += read
                notify(info)
            }
        }
    }

    /**
     * A call stopped by pause or cancel has been reported already; any other failure is an error.
     */
    private fun finishWith(url: String, info: DownloadInfo, call: Call, e: IOException) {
        calls.remove(url, call)
        // pauseDownload and cancelDownload cancel the call after setting and reporting their own
        // state, so reporting "error" here would overwrite it.
        if (call.isCanceled()) return
        XLog.e(TAG, "download $url failed: ${e.message}")
        info.downloadStatus = "error"
        notify(info)
    }

    fun pauseDownload(url: String) {
        val info = infos[url] ?: return
        calls.remove(url)?.cancel()
        info.downloadStatus = "pause"
        notify(info)
    }

    fun cancelDownload(info: DownloadInfo) {
        calls.remove(info.url)?.cancel()
        // With no stored info (never started, or already cancelled) a fresh one is built from the
        // URL, so the file name still resolves and the listener still hears "cancel".
        val current = infos.remove(info.url) ?: DownloadInfo(info.url, fileName(info.url))
        File(GlobalConstant.FILE_PATH, current.name).delete()
        current.progress = 0L
        current.downloadStatus = "cancel"
        notify(current)
    }

    private fun notify(info: DownloadInfo) {
        listener?.update(info)
    }

    private fun fileName(url: String): String = url.substringBefore('?').substringAfterLast('/')

    companion object {
        private const val TAG = "DownloadManager"
        // Kotlin's lazy is synchronized by default, so concurrent first calls still build one
        // instance.
        private val sInstance by lazy { DownloadManager() }

        @JvmStatic
        fun getInstance() = sInstance
    }
}
