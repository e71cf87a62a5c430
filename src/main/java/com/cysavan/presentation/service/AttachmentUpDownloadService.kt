/*
 * A started service that queues attachment uploads and downloads from intents and runs at most
 * five transfers at once through the up/download manager. onStartCommand fills the upload and
 * download queues, merges new uploads into AttachmentUtil.uploadMap per conference, then calls
 * nextUpDownLoad. Engine results arrive in onNewMessage. Each result updates the shared status
 * maps in AttachmentUtil, sends a local broadcast, and on completion or failure calls nextTask,
 * which frees a slot and either starts more work or stops the service. A finished file upload
 * keeps its slot until the following add-to-conference request succeeds or fails.
 */
package com.cysavan.presentation.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.MultiVal
import com.miriren.common.entity.proto.EntityOuterClass.Entity.AttachmentInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.AttachmentList
import com.miriren.common.entity.proto.EntityOuterClass.Entity.DownloadRspInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UniqueErrorInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UploadRspInfo
import com.miriren.common.utils.XLog
import com.cysavan.presentation.ui.widget.AttachmentLayout
import com.cysavan.presentation.utils.AttachmentUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils

import java.io.File

import kotlin.jvm.JvmField

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class AttachmentUpDownloadService : Service(), MessageCallback {

    companion object {
        /**
         * Download directory read from the setting manager when the companion is initialized, with
         * a trailing slash so downloadPathOf can append a bare file name.
         */
        @JvmField
        val attachmentDownloadPath = LeiaBoxUtils.getSettingManager().downloadDir + "/"

        const val TAG = "AttachmentUpDownloadService"

        /**
         * Value of the "status" extra for progress broadcasts; result broadcasts use 1 for success
         * and 0 for failure.
         */
        const val STATUS_PROGRESS = 2
        /**
         * Cap on concurrent transfers, compared against workingCount in nextUpDownLoad.
         */
        const val maxNetworkCount = 5
    }

    /**
     * IO scope used only to persist fileMap off the callback thread; onDestroy cancels it, so
     * pending saves may be dropped.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.IO)

    //关闭通知的传输
    private val noSendNotifyFids = mutableSetOf<String>()

    /**
     * Pending queues, consumed first-in first-out by removeFirstOrNull in nextUpDownLoad.
     */
    private val uploadList = mutableListOf<AttachmentInfo>()
    private val downloadList = mutableListOf<AttachmentInfo>()

    /**
     * Downloads handed to the engine and not yet finished; the success handler matches on it by
     * fid, and stopOrNext keeps the service alive while it is non-empty.
     */
    private val downloading = mutableListOf<AttachmentInfo>()

    /**
     * Local paths of downloads handed to the engine, keyed by fid.
     */
    private val downloadPaths = mutableMapOf<String, String>()

    /**
     * Number of occupied transfer slots: incremented when a transfer starts and decremented by
     * nextTask. An upload holds its slot through the later add-attachments step.
     */
    private var workingCount = 0

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        XLog.i(TAG, "onStartCommand()")
        if (intent != null) {
            // Unchecked cast: a serializable extra of another type gives null and is ignored, but
            // a list of other element types would not be caught here.
            val attachments = intent.getSerializableExtra("Attachments") as? ArrayList<AttachmentInfo>
            val notSendNotify = intent.getBooleanExtra("notSendNotify", false)
            if (attachments != null) {
                // Every received attachment is queued for upload, even one already present in the
                // conference's list below.
                uploadList.addAll(attachments)
                intent.getStringExtra("conferenceId")?.run {
                    val listData = AttachmentUtil.uploadMap[this]
                    if (listData == null) {
                        // A conference with no list yet stores the received list object directly.
                        AttachmentUtil.uploadMap[this] = attachments
                    } else {
                        for (a in attachments) {
                            // Duplicates are skipped by AttachmentInfo equality, so resending the
                            // same attachment does not grow the conference list.
                            if (!listData.contains(a)) {
                                listData.add(a)
                            }
                        }
                        AttachmentUtil.uploadMap[this] = listData
                    }
                }
                // These fids later make addAttachment send false as its notify flag; the set is
                // never cleared while the service lives.
                if (notSendNotify) {
                    for (attachment in attachments) {
                        noSendNotifyFids.add(attachment.fid)
                    }
                }
            }

            val downloadAttachment =
                intent.getSerializableExtra("downloadAttachment") as? AttachmentInfo
            if (downloadAttachment != null) {
                downloadList.add(downloadAttachment)
            }
            // Called on every start, even one without extras, so queued work is retried and free
            // slots are filled.
            nextUpDownLoad()

        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()
        LeiaBoxEngine.getInstance().addMessageCallback(this)
        XLog.i(TAG, "onCreate()")
    }

    override fun onDestroy() {
        super.onDestroy()
        LeiaBoxEngine.getInstance().removeMessageCallback(this)
        scope.cancel()
        XLog.i(TAG, "onDestroy()")
    }

    override fun onNewMessage(what: Int, multiVal: MultiVal?) {
        when (what) {
            // HD_MSG_CONFERENCE_ADD_ATTACHMENTS_SUCCESS
            1032 -> {
                XLog.i(TAG, "HD_MSG_CONFERENCE_ADD_ATTACHMENTS_SUCCESS")
                // The success payload lists the attachments the conference accepted, identified by
                // URL. The URL match works because the upload-success handler replaced each
                // pending entry's url with the server download URL.
                val attachmentList = AttachmentList.parseFrom(multiVal?.buffer)
                if (attachmentList != null) {
                    attachmentList.attachmentInfoListList?.forEach { info ->
                        for (entry in AttachmentUtil.uploadMap) {
                            val listData = entry.value
                            val attachmentInfo = listData.firstOrNull {
                                it.url == info.url
                            }
                            if (attachmentInfo != null) {
                                listData.remove(attachmentInfo)
                                AttachmentUtil.uploadMap[entry.key] = listData
                                AttachmentUtil.uploadFileStatus.remove(attachmentInfo.fid)
                                // Stops at the first conference holding that URL; the broadcast
                                // below is still sent for every info, matched or not.
                                break
                            }
                        }
                        val intent =
                            Intent("miriren.broadcast.receive_conference_attachment_add.action")
                        intent.putExtra("status", 1)
                        intent.putExtra("attachmentInfo", info)
                        LocalBroadcastManager.getInstance(applicationContext)
                            .sendBroadcastSync(intent)
                    }
                }
                // One slot is freed per message, not per attachment in it, matching the single
                // slot kept by the upload-success handler.
                nextTask()
            }
            // HD_MSG_CONFERENCE_ADD_ATTACHMENTS_FAILED
            1033 -> {
                XLog.i(TAG, "HD_MSG_CONFERENCE_ADD_ATTACHMENTS_FAILED")
                val errorInfo = UniqueErrorInfo.parseFrom(multiVal?.buffer)
                // Status stays in the map as an error so the UI can show it; the conference list
                // entry is not removed.
                AttachmentUtil.uploadFileStatus[errorInfo.uniqueKey] =
                    AttachmentLayout.AttachmentStatus.UPLOAD_ERROR
                val intent =
                    Intent("miriren.broadcast.receive_conference_attachment_add.action")
                intent.putExtra("status", 0)
                intent.putExtra("fid", errorInfo.uniqueKey)
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcastSync(intent)

                nextTask()
            }
            // HD_MSG_UPLOAD_FILE_SUCCESS
            74 -> {
                XLog.i(TAG, "HD_MSG_UPLOAD_FILE_SUCCESS")
                val uploadRspInfo = UploadRspInfo.parseFrom(multiVal?.buffer)
                var isSuccess = false
                // The labelled run lets return@loop end the forEach at the first conference whose
                // list holds this fid.
                run loop@{
                    AttachmentUtil.uploadMap.forEach { entry ->
                        val conferenceId = entry.key
                        val listData = entry.value
                        val attachmentInfo = listData.firstOrNull {
                            it.fid == uploadRspInfo.uniqueKey
                        }
                        if (attachmentInfo != null) {
                            // Maps the server download URL to the url the attachment had before
                            // upload, and the map is persisted asynchronously.
                            AttachmentUtil.fileMap[uploadRspInfo.downloadUrl] =
                                attachmentInfo.url

                            scope.launch {
                                ensureActive()
                                AttachmentUtil.saveAttachmentLocalPath(AttachmentUtil.fileMap)
                            }

                            // The list entry is swapped for a copy carrying the download URL, so a
                            // later add-success message can find it by url.
                            val newAttachmentInfo = attachmentInfo.toBuilder().apply {
                                url = uploadRspInfo.downloadUrl
                            }.build()
                            val index = listData.indexOf(attachmentInfo)
                            listData[index] = newAttachmentInfo
                            AttachmentUtil.uploadMap[conferenceId] = listData

                            // Status remains UPLOADING until the add-to-conference result arrives,
                            // since the attachment is not yet part of the conference.
                            AttachmentUtil.uploadFileStatus[uploadRspInfo.uniqueKey] =
                                AttachmentLayout.AttachmentStatus.UPLOADING
                            // The add request carries only the download URL and the name.
                            val info = AttachmentInfo.newBuilder().apply {
                                url = uploadRspInfo.downloadUrl
                                name = attachmentInfo.name
                            }.build()
                            addAttachment(
                                uploadRspInfo.uniqueKey, conferenceId, info
                            )
                            // Marks that the slot is still held; nextTask is left to the
                            // add-success or add-failed handler.
                            isSuccess = true
                            val intent =
                                Intent("miriren.broadcast.receive_conference_attachment_upload.action")
                            intent.putExtra("status", 1)
                            intent.putExtra("uploadRspInfo", uploadRspInfo)
                            LocalBroadcastManager.getInstance(applicationContext)
                                .sendBroadcastSync(intent)
                            return@loop
                        }
                    }
                }

                // An uploaded fid found in no conference frees its slot at once, since no add
                // request follows.
                if (!isSuccess) {
                    nextTask()
                }
            }
            // HD_MSG_UPLOAD_PROGRESS_UPDATE
            76 -> {
                XLog.i(TAG, "HD_MSG_UPLOAD_PROGRESS_UPDATE")
                val uploadRspInfo = UploadRspInfo.parseFrom(multiVal?.buffer)
                // Progress only updates status and broadcasts; it never frees a slot.
                uploadRspInfo?.run {
                    AttachmentUtil.uploadFileStatus[uploadRspInfo.uniqueKey] =
                        AttachmentLayout.AttachmentStatus.UPLOADING
                    val intent =
                        Intent("miriren.broadcast.receive_conference_attachment_upload.action")
                    intent.putExtra("status", STATUS_PROGRESS)
                    intent.putExtra("uploadRspInfo", uploadRspInfo)
                    LocalBroadcastManager.getInstance(applicationContext)
                        .sendBroadcastSync(intent)
                }
            }
            // HD_MSG_UPLOAD_FILE_FAILED
            75 -> {
                val errorInfo = UniqueErrorInfo.parseFrom(multiVal?.buffer)
                XLog.i(TAG, "HD_MSG_UPLOAD_FILE_FAILED uniqueKey= %s", errorInfo.uniqueKey)
                AttachmentUtil.uploadFileStatus[errorInfo.uniqueKey] =
                    AttachmentLayout.AttachmentStatus.UPLOAD_ERROR
                // Failure payloads hold only the key, so an UploadRspInfo with just uniqueKey is
                // built to give receivers the same extra type as on success.
                val uploadRspInfo =
                    UploadRspInfo.newBuilder().apply { uniqueKey = errorInfo.uniqueKey }.build()
                val intent =
                    Intent("miriren.broadcast.receive_conference_attachment_upload.action")
                intent.putExtra("status", 0)
                intent.putExtra("uploadRspInfo", uploadRspInfo)
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcastSync(intent)
                nextTask()
            }
            // HD_MSG_DOWNLOAD_FILE_SUCCESS
            77 -> {
                XLog.i(TAG, "HD_MSG_DOWNLOAD_FILE_SUCCESS")
                val downloadRspInfo = DownloadRspInfo.parseFrom(multiVal?.buffer)
                // Only downloads started by this service are matched; if none matches, nothing is
                // recorded or broadcast, but nextTask below still frees a slot.
                val downInfo = downloading.firstOrNull { it.fid == downloadRspInfo.uniqueKey }

                downInfo?.run {
                    downloading.remove(downInfo)
                    AttachmentUtil.downloadFileStatus.remove(downInfo.fid)
                    // The local path recorded when the download was started is used, so fileMap
                    // points at the file that was actually written.
                    downloadPaths.remove(downInfo.fid)?.let { localPath ->
                        AttachmentUtil.fileMap[downInfo.url] = localPath
                    }
                    // Persists fileMap so the URL-to-local-file mapping outlives the service.
                    scope.launch {
                        ensureActive()
                        AttachmentUtil.saveAttachmentLocalPath(AttachmentUtil.fileMap)
                    }
                    val intent =
                        Intent("miriren.broadcast.receive_conference_attachment_download.action")
                    intent.putExtra("status", 1)
                    intent.putExtra("downloadRsp", downloadRspInfo)
                    LocalBroadcastManager.getInstance(applicationContext)
                        .sendBroadcastSync(intent)
                }
                nextTask()
            }
            // HD_MSG_DOWNLOAD_PROGRESS_UPDATE
            79 -> {
                val downloadRspInfo = DownloadRspInfo.parseFrom(multiVal?.buffer)
                XLog.i(TAG, "HD_MSG_DOWNLOAD_PROGRESS_UPDATE progress ${downloadRspInfo.progress}")
                AttachmentUtil.downloadFileStatus[downloadRspInfo.uniqueKey] =
                    AttachmentLayout.AttachmentStatus.DOWNLOADING
                val intent =
                    Intent("miriren.broadcast.receive_conference_attachment_download.action")
                intent.putExtra("status", STATUS_PROGRESS)
                intent.putExtra("downloadRsp", downloadRspInfo)
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcastSync(intent)
            }
            // HD_MSG_DOWNLOAD_FILE_FAILED
            78 -> {
                XLog.i(TAG, "HD_MSG_DOWNLOAD_FILE_FAILED")
                val errorInfo = UniqueErrorInfo.parseFrom(multiVal?.buffer)

                // Both the in-flight entry and its reserved path are dropped, so
                // uniqueDownloadPath can reuse that name.
                downloading.removeAll { it.fid == errorInfo.uniqueKey }
                downloadPaths.remove(errorInfo.uniqueKey)
                AttachmentUtil.downloadFileStatus[errorInfo.uniqueKey] =
                    AttachmentLayout.AttachmentStatus.DOWNLOAD_ERROR


                val downloadRspInfo =
                    DownloadRspInfo.newBuilder().apply { uniqueKey = errorInfo.uniqueKey }.build()
                val intent =
                    Intent("miriren.broadcast.receive_conference_attachment_download.action")
                intent.putExtra("status", 0)
                intent.putExtra("downloadRsp", downloadRspInfo)
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcastSync(intent)

                nextTask()
            }
        }
    }

    /**
     * The final argument asks for a notification unless the fid was started with notSendNotify.
     */
    private fun addAttachment(uniqueKey: String, cid: String, info: AttachmentInfo) {
        LeiaBoxUtils.getConferenceManager().addConferenceAttachments(
            uniqueKey, cid, arrayListOf(info.toByteArray()), !noSendNotifyFids.contains(uniqueKey)
        )
    }

    /**
     * Must run exactly once per finished transfer. Extra calls can push workingCount below zero,
     * which nextUpDownLoad resets to zero.
     */
    private fun nextTask() {
        workingCount--
        stopOrNext()
    }

    /**
     * File(name).name keeps only the last path segment, so "docs/report.pdf" gives downloadDir +
     * "/report.pdf" and a name cannot point outside the download directory. Empty, "." and ".."
     * are rejected with null.
     */
    private fun downloadPathOf(name: String): String? {
        val fileName = File(name).name
        if (fileName.isEmpty() || fileName == "." || fileName == "..") {
            return null
        }
        return attachmentDownloadPath + fileName
    }

    /**
     * Appends " (n)" before the extension until the path is free. For example, if ".../report.pdf"
     * is taken, ".../report (1).pdf" is tried, then " (2)". A path counts as taken if another
     * running download reserved it, or if fileMap maps it to a different URL; the same URL may
     * reuse its own earlier file.
     */
    private fun uniqueDownloadPath(url: String, path: String): String {
        val file = File(path)
        val ext = if (file.extension.isEmpty()) "" else ".${file.extension}"
        var candidate = path
        var n = 1
        while (downloadPaths.containsValue(candidate) ||
            AttachmentUtil.fileMap.any { it.key != url && it.value == candidate }
        ) {
            candidate = File(file.parent, "${file.nameWithoutExtension} ($n)$ext").path
            n++
        }
        return candidate
    }

    private fun nextUpDownLoad() {
        // Guards against the count drifting negative, which would otherwise start more than
        // maxNetworkCount transfers.
        if (workingCount < 0) {
            workingCount = 0
        }
        // Uploads are served first. The download repeat count is evaluated after them, so with
        // workingCount 2 and four queued uploads, three uploads start, the count reaches 5, and no
        // download starts this round.
        repeat(maxNetworkCount - workingCount) {
            uploadList.removeFirstOrNull()?.run {
                workingCount++
                LeiaBoxUtils.getUpDownloadManager().upload(fid, url)
            }
        }

        repeat(maxNetworkCount - workingCount) {
            downloadList.removeFirstOrNull()?.run {
                // Null means the attachment name yielded no usable file name.
                val localPath = downloadPathOf(name)?.let { uniqueDownloadPath(url, it) }
                // The invalid download fails at once without taking a slot, but its repeat
                // iteration is used up, so one fewer download starts this round.
                if (localPath == null) {
                    XLog.i(TAG, "download skipped, invalid file name")
                    AttachmentUtil.downloadFileStatus[fid] =
                        AttachmentLayout.AttachmentStatus.DOWNLOAD_ERROR
                    val downloadRspInfo =
                        DownloadRspInfo.newBuilder().apply { uniqueKey = fid }.build()
                    val intent =
                        Intent("miriren.broadcast.receive_conference_attachment_download.action")
                    intent.putExtra("status", 0)
                    intent.putExtra("downloadRsp", downloadRspInfo)
                    LocalBroadcastManager.getInstance(applicationContext)
                        .sendBroadcastSync(intent)
                    // Leaves only this run block; the repeat continues with its next iteration.
                    return@run
                }
                workingCount++
                downloading.add(this)
                // Recorded before the engine call so the success handler and uniqueDownloadPath
                // already see the reserved path.
                downloadPaths[fid] = localPath
                LeiaBoxUtils.getUpDownloadManager().download(
                    fid, url, localPath
                )
            }
        }
    }

    private fun stopOrNext() {
        // Stops only when no slot is held and nothing is queued or in flight; otherwise it tries
        // to fill free slots.
        if (workingCount <= 0 && uploadList.isEmpty() && downloadList.isEmpty() && downloading.isEmpty()) {
            stopSelf()
        } else {
            nextUpDownLoad()
        }
    }
}
