/*
 * Shows a conference's attachments in a list and handles their upload, download, rename, delete
 * and open actions. setAttachments fills the adapter with server entries followed by this
 * conference's stored uploads from AttachmentUtil. Row taps either retry or start a transfer, or
 * open the local file; the network work itself is handed to the AttachmentEventListener set by the
 * host. Progress and results arrive as local broadcasts to AttachmentReceiver, which updates the
 * adapter's per-fid status and progress maps. With isTempOperation(true), deletes, renames and new
 * uploads are recorded in private lists and maps instead of being sent, and the host reads them
 * through the getters and tempFileDetail.
 */
package com.cysavan.presentation.ui.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.miriren.common.entity.proto.EntityOuterClass.Entity.AttachmentInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.DownloadRspInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UploadRspInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.utils.OpenFile
import com.cysavan.presentation.service.AttachmentUpDownloadService
import com.cysavan.presentation.ui.adapter.ConferenceAttachmentAdapter
import com.cysavan.presentation.utils.AttachmentUtil
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.IntentUtils
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.StringUtils
import kotlinx.android.synthetic.main.view_conference_attachment.view.*
import java.io.File

/**
 * setEventListener must be called before the first tap, rename, delete, upload or download,
 * because eventListener is lateinit and each of those paths calls it.
 */
class AttachmentLayout constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    /**
     * Set by setAttachments. When it is empty, the download name check looks only in the base
     * download directory, the upload name check skips the disk check, and downloads get no
     * conference folder prefix.
     */
    var conferenceId: String = ""
    /**
     * Created once and reused, so unregisterBroadcast removes the same instance that
     * registerBroadcast added.
     */
    lateinit var receiver: AttachmentReceiver
    lateinit var attachmentAdapter: ConferenceAttachmentAdapter
    /**
     * Temp mode only: maps the fid of a file that was already sent for upload to its new name.
     * tempFileDetail writes the name into the stored upload record, and the add-success broadcast
     * turns the entry into a renameServerList item.
     */
    private val renameUploadingMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Temp mode: server entries with their new names, at most one per fid, because a second rename
     * of the same fid replaces the first.
     */
    private val renameServerList: MutableList<AttachmentInfo> = mutableListOf()
    /**
     * Temp mode: fid to url of files deleted while uploading. The url is replaced by the server
     * download url once the upload step reports success.
     */
    private val deleteUploadingMap: MutableMap<String, String> = mutableMapOf()
    /**
     * fid to url of server files deleted in temp mode, returned live by getDeleteAttachmentIds.
     */
    private val deleteServerMap: MutableMap<String, String> = mutableMapOf()
    /**
     * fid to requested name while a non-temp rename request is in flight. updateAttachmentRsp
     * consumes the entry.
     */
    private val renamePendingMap: MutableMap<String, String> = mutableMapOf()
    /**
     * Temp mode: files that were picked but not yet handed to upLoadAttachment. The list is
     * cleared on each setAttachments call.
     */
    private val uploadAttachments: ArrayList<AttachmentInfo> = arrayListOf()
    /**
     * Copy of the server list, used to tell server files from local uploads. Add-success
     * broadcasts replace or append entries by url.
     */
    private val serverAttachments: MutableList<AttachmentInfo> = mutableListOf()
    private var isTempOperation = false
    /**
     * Only ever set to true in this class, each time an external viewer is started.
     */
    var isOpenFile = false
    private lateinit var eventListener: AttachmentEventListener

    /**
     * initView must run first, because initListener attaches listeners to the adapter that
     * initView creates.
     */
    init {
        initView()
        initListener()
        registerBroadcast()
    }

    /**
     * Appends (index) and the suffix, then recurses with index + 1 until no file of that name
     * exists in the conference's download directory. Example: report.pdf, with report.pdf and
     * report(1).pdf already present, returns report(2).pdf. A null suffix gives a name with no
     * dot.
     */
    private fun checkDownloadFileName(nameNotSuffix: String, suffix: String?, index: Int): String {
        val builder = StringBuilder(nameNotSuffix)
        //如果后面跟着（1）
        if (index > 0) {
            builder.append("(")
            builder.append(index)
            builder.append(")")
        }
        //如果有后缀
        if (suffix != null) {
            builder.append(".")
            builder.append(suffix)
        }
        //拼接好的名字
        val checkName = builder.toString()
        //下载目录下已存在同名文件时，序号加一
        return if (FileUtils.isFileExists(
                AttachmentUpDownloadService.attachmentDownloadPath + conferenceId,
                checkName
            )
        ) {
            checkDownloadFileName(nameNotSuffix, suffix, index + 1)
        } else {
            checkName
        }
    }

    /**
     * Uses the same numbering as checkDownloadFileName, but a name is also taken when any entry in
     * attachments already has it, compared exactly and case-sensitively. Example: photo.jpg in the
     * list and photo(1).jpg on disk give photo(2).jpg.
     */
    private fun checkUploadFileName(
        nameNotSuffix: String,
        suffix: String?,
        index: Int,
        attachments: List<AttachmentInfo>
    ): String {
        val builder = StringBuilder(nameNotSuffix)
        if (index > 0) {
            builder.append("(")
            builder.append(index)
            builder.append(")")
        }
        if (suffix != null) {
            builder.append(".")
            builder.append(suffix)
        }
        val name = builder.toString()
        // With no conference id there is no conference folder, so only the list is checked.
        if (conferenceId.isNotEmpty()) {
            val destFileIsExist = FileUtils.isFileExists(
                AttachmentUpDownloadService.attachmentDownloadPath + conferenceId,
                name
            )
            if (destFileIsExist) {
                return checkUploadFileName(nameNotSuffix, suffix, index + 1, attachments)
            }
        }
        val exist = attachments.any {
            name == it.name
        }
        return if (exist) {
            checkUploadFileName(nameNotSuffix, suffix, index + 1, attachments)
        } else {
            name
        }
    }


    /**
     * Picks a free local name, then passes the listener a copy whose name carries the conference
     * folder, for example c1/report(1).pdf. The row itself keeps its original name. An empty name
     * stops with a toast before anything is marked.
     */
    private fun downloadAttachment(attachmentInfo: AttachmentInfo) {
        if (attachmentInfo.name.isNullOrEmpty()) {
            ToastUtils.show(context.getString(R.string.tips_file_name_empty))  //文件名为空
            return
        }
        val nameNotSuffix = FileUtils.getFileNotSuffix(attachmentInfo.name)
        val suffix = FileUtils.getFileSuffix(attachmentInfo.name)
        val name = checkDownloadFileName(nameNotSuffix, suffix, 0)
        val newAttachmentInfo =
            attachmentInfo.toBuilder().setName(if (conferenceId.isNotEmpty()) ("${conferenceId}${File.separator}${name}") else name)
                .build()
        // The status is set before the listener call, so the notifyItemChanged in
        // upDownloadOrOpenFile draws the row as downloading.
        attachmentAdapter.fileStatusMap[attachmentInfo.fid] = AttachmentStatus.DOWNLOADING
        XLog.i(TAG, "下载fid= %s", newAttachmentInfo.fid)
        eventListener.downLoadAttachment(newAttachmentInfo)
    }

    /**
     * Closes the keyboard and leaves the adapter's rename mode. Every path that ends a rename goes
     * through here.
     */
    private fun exitRename() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(context)
        attachmentAdapter.exitRename()
    }

    /**
     * Both row listeners ignore taps while a rename is open. The add button is wrapped by
     * KeyUtil.preventRepeatedClick.
     */
    private fun initListener() {
        //添加文件
        KeyUtil.preventRepeatedClick(
            findViewById<HiAlphaImageButton>(R.id.img_add_attachment),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    eventListener.clickAdd()
                }
            })

        attachmentAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (attachmentAdapter.isRename()) {
                return@setOnItemChildClickListener
            }
            // Only the more-functions view is handled; other child views with click handling do
            // nothing here.
            when (view.id) {
                R.id.rl_more_func -> {
                    eventListener.clickMenu(position)
                }
            }
        }

        //item，上传下载或者打开文件详情
        attachmentAdapter.setOnItemClickListener { adapter, view, position ->
            if (attachmentAdapter.isRename()) {
                return@setOnItemClickListener
            }
            upDownloadOrOpenFile(position)
        }

    }


    /**
     * Inflates into this layout, so the synthetic recycler_attachment and tv_empty_attachment
     * references resolve to its children.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_conference_attachment, this)
        attachmentAdapter = ConferenceAttachmentAdapter()
        recycler_attachment.layoutManager = LinearLayoutManager(context)
        recycler_attachment.adapter = attachmentAdapter
    }

    //打开文件
    private fun openFile(filePath: String) {
        when {
            IntentUtils.isIntentAvailable(context, OpenFile.openFiles(context, filePath)) -> {
                isOpenFile = true
                context.startActivity(OpenFile.openFiles(context, filePath))
            }
            IntentUtils.isIntentAvailable(
                context,
                OpenFile.showOpenTypeDialog(context, filePath)
            ) -> {
                isOpenFile = true
                context.startActivity(OpenFile.showOpenTypeDialog(context, filePath))
            }
            else -> {
                ToastUtils.show(context.getString(R.string.not_available_app_to_view_file))
            }

        }
    }

    //注册附件上传、下载和添加广播
    private fun registerBroadcast() {
        // Keeps an existing receiver, so repeated calls from onAttachedToWindow register the same
        // instance.
        if (!::receiver.isInitialized) {
            receiver = AttachmentReceiver()
        }
        val intentFilter =
            IntentFilter("miriren.broadcast.receive_conference_attachment_upload.action")
        intentFilter.addAction("miriren.broadcast.receive_conference_attachment_download.action")
        intentFilter.addAction("miriren.broadcast.receive_conference_attachment_add.action")
        // Uses the application context, as unregisterBroadcast does.
        val manager = LocalBroadcastManager.getInstance(context.applicationContext)
        manager.registerReceiver(receiver, intentFilter)
    }

    private fun unregisterBroadcast() {
        if (::receiver.isInitialized) {
            val manager = LocalBroadcastManager.getInstance(context.applicationContext)
            manager.unregisterReceiver(receiver)
        }
    }

    /**
     * The status decides the action. UPLOAD_ERROR retries, DOWNLOAD_ERROR or NOT_DOWNLOAD starts a
     * download, and any other status, or none, falls through to opening the file: first at its
     * url, then at the path that AttachmentUtil.fileMap stores for that url.
     */
    private fun upDownloadOrOpenFile(position: Int) {
        val attachmentInfo = attachmentAdapter.getItem(position) as AttachmentInfo
        val status = attachmentAdapter.fileStatusMap[attachmentInfo.fid]
        if (status != null) {
            when (status) {
                AttachmentStatus.UPLOAD_ERROR -> {
                    //添加到文件状态
                    attachmentAdapter.fileStatusMap[attachmentInfo.fid] =
                        AttachmentStatus.UPLOADING
                    // Keeps the first three segments of the download path as a prefix. Example:
                    // /storage/emulated/0/x splits into "", storage, emulated, 0, x and gives
                    // /storage/emulated/.
                    val path = AttachmentUpDownloadService.attachmentDownloadPath.split("/")
                    val uploadPath = StringBuilder()
                    val maxSize = if (path.size >= 3) 3 else path.size
                    (0 until maxSize).forEach {
                        uploadPath.append(path[it]).append("/")
                    }
                    val uploadPathText = if (uploadPath.isBlank()) {
                        //文件上传路径为空时，默认路径
                        "/storage/emulated"
                    } else {
                        uploadPath.toString()
                    }
                    // A url under that prefix is still a local path, so the whole upload is
                    // retried. Any other non-null url has been replaced by the upload-success
                    // broadcast with the server download url, so only the add-to-conference step
                    // is repeated under the old fid. A null url changes only the status.
                    if (attachmentInfo.url != null && attachmentInfo.url.startsWith(uploadPathText, true)) {
                        eventListener.retryUploadAttachment(arrayListOf(attachmentInfo))
                    } else if (attachmentInfo.url != null) {
                        //url不为空，上传
                        val newAttachmentInfo = AttachmentInfo.newBuilder()
                            .setUrl(attachmentInfo.url)
                            .setName(attachmentInfo.name)
                            .build()
                        attachmentAdapter.fileProgressMap[attachmentInfo.fid] = 99
                        eventListener.addAttachmentToConference(
                            attachmentInfo.fid,
                            newAttachmentInfo
                        )
                    }
                    attachmentAdapter.notifyItemChanged(position)
                    return
                }
                // downloadAttachment marks the row DOWNLOADING before this redraw.
                AttachmentStatus.DOWNLOAD_ERROR, AttachmentStatus.NOT_DOWNLOAD -> {
                    downloadAttachment(attachmentInfo)
                    attachmentAdapter.notifyItemChanged(position)
                    return
                }
                else -> {}
            }
        }
        if (FileUtils.isFileExists(attachmentInfo.url)) {
            openFile(attachmentInfo.url)
            return
        }
        // fileMap maps a server url to the local copy's path.
        val filePath = AttachmentUtil.fileMap[attachmentInfo.url]
        if (FileUtils.isFileExists(filePath)) {
            openFile(filePath!!)
            return
        }
        //文件不存在
        ToastUtils.show(context.getString(R.string.file_not_exist))
    }


    /**
     * Reads the text from the row that holds focus, so a row without focus gives an empty name and
     * the rename simply ends. The old name is compared without its extension, and the old suffix
     * is kept: renaming report.pdf to notes gives notes.pdf.
     */
    private fun updateAttachmentName() {
        val rename =
            recycler_attachment.focusedChild?.findViewById<AppCompatEditText>(R.id.et_attachment_name)
        //新名字
        val tempStr = rename?.text?.toString()?.trim()
        val newName = tempStr ?: ""
        val renameItem = attachmentAdapter.getRenameItem()
        //原名字
        val oldName = FileUtils.getFileNameNoExtension(renameItem.name)
        //为空或名字未变的话不处理
        if (newName.isBlank() || newName == oldName) {
            exitRename()
            return
        }
        //包含特殊字符，不允许更改
        if (StringUtils.checkSpecialCharacter(newName)) {
            ToastUtils.show(R.string.special_character)
            exitRename()
            return
        }
        val suffix = FileUtils.getFileSuffix(renameItem.name)
        val name = StringBuilder(newName)
        if (!suffix.isNullOrBlank()) {
            name.append(".")
            name.append(suffix)
        }
        val repeatName = name.toString()
        //名字有重复的话，改名失败
        val isExist = attachmentAdapter.data.find {
            repeatName == it.name
        }
        if (isExist != null) {
            ToastUtils.show(context.getString(R.string.tips_rename_failed)) //改名失败
            exitRename()
            return
        }
        val newAttachmentInfo = renameItem.toBuilder().setName(repeatName).build()
        //临时操作，只记录改名
        if (isTempOperation) {
            attachmentAdapter.updateRenameItem(newAttachmentInfo)
            val attachment = serverAttachments.find {
                renameItem.fid == it.fid
            }
            //项目服务器文件
            if (attachment != null) {
                // One entry per fid: a second rename of the same server file replaces the first.
                val info = renameServerList.find {
                    renameItem.fid == it.fid
                }
                if (info == null) {
                    renameServerList.add(newAttachmentInfo)
                } else {
                    val index = renameServerList.indexOf(info)
                    renameServerList.set(index, newAttachmentInfo)
                }
            } else {
                //读取未上传文件列表，重命名就更新本次会议上传文件列表
                val info = uploadAttachments.find {
                    renameItem.fid == it.fid
                }
                if (info != null) {
                    val index = uploadAttachments.indexOf(info)
                    uploadAttachments.apply {
                        set(index, newAttachmentInfo)
                    }
                } else {
                    //正在上传的文件，记录新名字
                    renameUploadingMap[renameItem.fid] = repeatName
                }
            }
            exitRename()
            return
        }
        // The file counts as a server file only when both fid and url match, so a row whose url is
        // still a local path is handled as a local upload.
        val attachment = serverAttachments.find {
            renameItem.fid == it.fid && renameItem.url == it.url
        }
        if (attachment != null) {
            //项目服务器上已有文件，请求改名
            renamePendingMap[renameItem.fid] = repeatName
            eventListener.updateAttachment(newAttachmentInfo)
        } else {
            //项目服务器没文件，只更新本地上传记录中的名字
            attachmentAdapter.updateRenameItem(newAttachmentInfo)
            AttachmentUtil.updateNameUploadAttachment(renameItem.fid, repeatName)
            exitRename()
        }
    }

    /**
     * The list shows server files followed by this conference's stored uploads; the temporary
     * upload list is cleared on every call. A server file that is on the phone neither at its url
     * nor in fileMap is marked not downloaded, unless it already has a status.
     */
    fun setAttachments(conferenceId: String, list: List<AttachmentInfo>) {
        this.conferenceId = conferenceId
        val datas = mutableListOf<AttachmentInfo>().apply {
            addAll(list)
        }
        serverAttachments.clear()
        serverAttachments.addAll(list)
        for (info in list) {
            if (!FileUtils.isFileExists(info.url) && !FileUtils.isFileExists(AttachmentUtil.fileMap[info.url])) {
                // The status is stored per fid, so later broadcasts and taps find it through the
                // row's fid.
                attachmentAdapter.fileStatusMap.getOrPut(info.fid) { AttachmentStatus.NOT_DOWNLOAD }
            }
        }
        uploadAttachments.clear()
        AttachmentUtil.uploadMap[conferenceId]?.let {
            datas.addAll(it)
        }
        attachmentAdapter.setList(datas)
        // Shown only when neither server entries nor stored uploads exist.
        tv_empty_attachment.visibility =
            if (attachmentAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    fun setEventListener(listener: AttachmentEventListener) {
        eventListener = listener
    }

    /**
     * Returns the live list, not a copy, so the host sees later changes and its own changes affect
     * this layout.
     */
    fun getRenameAttachments(): List<AttachmentInfo> = renameServerList

    /**
     * The live list of uploads deferred in temp mode.
     */
    fun getUploadAttachments(): ArrayList<AttachmentInfo> = uploadAttachments

    /**
     * The live map of fid to url for server files deleted in temp mode.
     */
    fun getDeleteAttachmentIds(): MutableMap<String, String> {
        return deleteServerMap
    }

    fun inConference() {
        attachmentAdapter.setInConference(true)
    }

    /**
     * On status 1, data is the deleted fid. The first row with that fid is removed and its url
     * goes to removePathByUrl. Any other status shows errorMsg and keeps the row.
     */
    fun delAttachmentRsp(result: ReqResult<String>) {
        if (result.status == 1) {
            val delId = result.data
            if (delId != null) {
                attachmentAdapter.data.find {
                    it.fid == delId
                }?.let { item ->
                    attachmentAdapter.remove(item)
                    eventListener.removePathByUrl(item.url)
                }
            }
            tv_empty_attachment.visibility =
                if (attachmentAdapter.itemCount == 0) View.VISIBLE else View.GONE
        } else {
            ToastUtils.show(result.errorMsg)
        }

    }


    fun setModerator(moderator: Boolean) {
        attachmentAdapter.setModerator(moderator)
    }

    /**
     * Enters rename mode for the row at index 50 ms later, on the recycler's queue, then toggles
     * the soft keyboard. updateAttachmentName ends the rename, called from updateNameByTouchEvent.
     */
    fun startRename(index: Int) {
        recycler_attachment.postDelayed({
            attachmentAdapter.startRename(index)
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }, 50)
    }

    /**
     * Temp mode records the delete and removes the row at once. Otherwise a server file waits for
     * delAttachmentRsp, while a local upload is removed together with its stored record.
     */
    fun deleteAttachment(position: Int) {
        val deleteInfo = attachmentAdapter.getItem(position) as AttachmentInfo
        val server = serverAttachments.find {
            deleteInfo.fid == it.fid && deleteInfo.url == it.url
        }
        if (isTempOperation) {
            if (server != null) {
                // A deleted server file also drops any pending rename for it, so the host does not
                // rename a file it deletes.
                deleteServerMap[deleteInfo.fid] = deleteInfo.url
                val list = renameServerList.find {
                    deleteInfo.fid == it.fid
                }
                if (list != null) {
                    renameServerList.remove(list)
                }
            } else {
                val upload = uploadAttachments.find {
                    deleteInfo.fid == it.fid
                }
                if (upload != null) {
                    uploadAttachments.remove(upload)
                } else {
                    // A file not in uploadAttachments was already sent for upload. Its url is kept
                    // so the upload can be cleaned up later, and any name kept for it is dropped.
                    deleteUploadingMap[deleteInfo.fid] = deleteInfo.url
                    renameUploadingMap.remove(deleteInfo.fid)
                }
            }
            attachmentAdapter.removeAt(position)
        } else {
            if (server != null) {
                eventListener.delAttachment(server)
            } else {
                attachmentAdapter.removeAt(position)
                AttachmentUtil.deleteUploadAttachment(deleteInfo.fid)
            }
        }
        tv_empty_attachment.visibility =
            if (attachmentAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * Turning temp mode on also swaps the empty-state image. Turning it off leaves the image as it
     * is.
     */
    fun isTempOperation(temp: Boolean) {
        this.isTempOperation = temp
        if (temp) {
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.image_member_annex_default_page)
            tv_empty_attachment.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        }
    }

    /**
     * Applies the local side of a temp session. It removes stored records of uploads deleted
     * mid-transfer, passes the url of every deleted file to removePathByUrl, and writes kept names
     * into stored upload records. The maps are not cleared, so a second call repeats the same
     * work.
     */
    fun tempFileDetail() {
        deleteUploadingMap.forEach {
            AttachmentUtil.deleteUploadAttachment(it.key)
            eventListener.removePathByUrl(it.value)
        }
        deleteServerMap.forEach {
            eventListener.removePathByUrl(it.value)
        }
        renameUploadingMap.forEach {
            AttachmentUtil.updateNameUploadAttachment(it.key, it.value)
        }
    }


    /**
     * The new name is the one recorded when the rename request was sent for this fid.
     */
    fun updateAttachmentRsp(result: ReqResult<String>) {
        if (result.status == 1) {
            val fid = result.data
            if (fid != null) {
                val attachmentInfo = attachmentAdapter.data.find {
                    it.fid == fid
                }
                if (attachmentInfo != null) {
                    //新名字
                    val name = renamePendingMap.remove(fid) ?: attachmentInfo.name
                    val index = attachmentAdapter.getItemPosition(attachmentInfo)
                    val newInfo = attachmentInfo.toBuilder().setName(name.toString()).build()
                    attachmentAdapter.setData(index, newInfo)
                }
            }
        } else {
            ToastUtils.show(result.errorMsg)
        }
        // Rename mode is closed on both success and failure.
        exitRename()
    }


    /**
     * While a rename is open, an ACTION_DOWN outside the focused row commits the name and returns
     * true. Anything else returns false. With no focused row the rect stays empty, so every press
     * counts as outside.
     */
    fun updateNameByTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (attachmentAdapter.isRename()) {
                val rename = recycler_attachment.focusedChild
                val outRect = Rect()
                rename?.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.x.toInt(), ev.y.toInt())) {
                    updateAttachmentName()
                    return true
                }
            }
        }
        return false
    }

    /**
     * The fid is a generated key plus the current milliseconds; broadcasts match it through
     * uniqueKey. The row starts with the local path as its url and status DONE, and addTime is in
     * seconds. In temp mode the file only joins uploadAttachments; otherwise the listener is asked
     * to upload it at once.
     */
    fun uploadAttachment(filePath: String) {
        val uniqueKey = LeiaBoxUtils.generateUniqueKey() + System.currentTimeMillis()
        //创建AttachmentInfo，存储上传源文件路径和唯一键
        val fileName = FileUtils.getFileName(filePath)
        val nameNotSuffix = FileUtils.getFileNotSuffix(fileName)
        val suffix = FileUtils.getFileSuffix(fileName)
        // Checked against every row, so a second copy of the same file gets a numbered name, for
        // example a(1).txt.
        val name = checkUploadFileName(nameNotSuffix, suffix, 0, attachmentAdapter.data)
        XLog.i(TAG, "filePath= %s  uniqueKey= %s", filePath, uniqueKey)
        val attachmentInfo = AttachmentInfo.newBuilder()
            .setFid(uniqueKey)
            .setUrl(filePath)
            .setName(name)
            .setUserId(LeiaBoxUtils.getAccountManager().userInfo.userID)
            .setAddTime((System.currentTimeMillis() / 1000).toString())
            .build()
        attachmentAdapter.fileStatusMap[attachmentInfo.fid] = AttachmentStatus.DONE
        attachmentAdapter.addData(attachmentInfo)
        if (isTempOperation) {
            uploadAttachments.add(attachmentInfo)
        } else {
            eventListener.upLoadAttachment(arrayListOf(attachmentInfo))
        }
        tv_empty_attachment.visibility = View.GONE
    }

    /**
     * Unregistering first means the receiver registered in init is not added a second time on each
     * attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        unregisterBroadcast()
        registerBroadcast()
    }

    /**
     * After detaching, broadcasts no longer reach this layout until it is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterBroadcast()
    }

    /**
     * Matches each broadcast to a row whose fid equals the reported uniqueKey. The status extra
     * chooses the branch: 1 finishes a step, 2 carries progress, 0 marks an error. A missing extra
     * reads as -1 and matches no branch. Adapter redraws are posted to this view's queue.
     */
    inner class AttachmentReceiver : BroadcastReceiver() {
        val layout get() = this@AttachmentLayout

        override fun onReceive(context: Context?, intent: Intent?) {
            when {
                intent?.action == "miriren.broadcast.receive_conference_attachment_download.action"
                        && intent.getIntExtra("status", -1) == 1 -> {
                    // A missing extra, or one of another type, ends onReceive with no change.
                    val uniqueKey =
                        (intent.getSerializableExtra("downloadRsp") as? DownloadRspInfo)?.uniqueKey
                            ?: return
                    val index = attachmentAdapter.data.indexOfFirst {
                        uniqueKey == it.fid
                    }
                    if (index != -1) {
                        attachmentAdapter.fileStatusMap[uniqueKey] = AttachmentStatus.DONE
                        post { attachmentAdapter.notifyItemChanged(index) }
                    }
                }
                intent?.action == "miriren.broadcast.receive_conference_attachment_download.action"
                        && intent.getIntExtra("status", -1) == 2 -> {
                    val downloadRspInfo =
                        intent.getSerializableExtra("downloadRsp") as? DownloadRspInfo
                            ?: return
                    val index = attachmentAdapter.data.indexOfFirst {
                        downloadRspInfo.uniqueKey == it.fid
                    }
                    if (index != -1) {
                        attachmentAdapter.fileStatusMap[downloadRspInfo.uniqueKey] =
                            AttachmentStatus.DOWNLOADING
                        // Progress is truncated to an Int, so 45.9 shows as 45.
                        attachmentAdapter.fileProgressMap[downloadRspInfo.uniqueKey] =
                            downloadRspInfo.progress.toInt()
                        post { attachmentAdapter.notifyItemChanged(index) }
                    }
                }
                intent?.action == "miriren.broadcast.receive_conference_attachment_download.action"
                        && intent.getIntExtra("status", -1) == 0 -> {
                    val downloadRspInfo =
                        intent.getSerializableExtra("downloadRsp") as? DownloadRspInfo
                            ?: return
                    val index = attachmentAdapter.data.indexOfFirst {
                        downloadRspInfo.uniqueKey == it.fid
                    }
                    if (index != -1) {
                        attachmentAdapter.fileStatusMap[downloadRspInfo.uniqueKey] =
                            AttachmentStatus.DOWNLOAD_ERROR
                        post { attachmentAdapter.notifyItemChanged(index) }
                    }
                }

                // Upload finished: the row's url becomes the server download url, while its status
                // stays UPLOADING until the add broadcast arrives. If the row was deleted in temp
                // mode, the kept delete now tracks the server url instead.
                intent?.action == "miriren.broadcast.receive_conference_attachment_upload.action"
                        && intent.getIntExtra("status", -1) == 1 -> {
                    val uploadRspInfo =
                        intent.getSerializableExtra("uploadRspInfo") as? UploadRspInfo ?: return
                    val index = attachmentAdapter.data.indexOfFirst {
                        uploadRspInfo.uniqueKey == it.fid
                    }
                    if (index != -1) {
                        val attachmentInfo = attachmentAdapter.getItem(index) as AttachmentInfo
                        //把url改为服务器的下载地址
                        val newAttachmentInfo =
                            attachmentInfo.toBuilder().setUrl(uploadRspInfo.downloadUrl).build()
                        attachmentAdapter.fileStatusMap[uploadRspInfo.uniqueKey] =
                            AttachmentStatus.UPLOADING
                        post {
                            attachmentAdapter.setData(index, newAttachmentInfo)
                        }
                    } else if (deleteUploadingMap.containsKey(uploadRspInfo.uniqueKey)) {
                        //如果下载地址准备移除，则更换下载地址
                        deleteUploadingMap[uploadRspInfo.uniqueKey] = uploadRspInfo.downloadUrl
                    }
                }
                intent?.action == "miriren.broadcast.receive_conference_attachment_upload.action"
                        && intent.getIntExtra("status", -1) == 2 -> {
                    val uploadRspInfo =
                        intent.getSerializableExtra("uploadRspInfo") as? UploadRspInfo ?: return
                    val index = attachmentAdapter.data.indexOfFirst {
                        uploadRspInfo.uniqueKey == it.fid
                    }
                    if (index != -1) {
                        attachmentAdapter.fileStatusMap[uploadRspInfo.uniqueKey] =
                            AttachmentStatus.UPLOADING
                        attachmentAdapter.fileProgressMap[uploadRspInfo.uniqueKey] =
                            uploadRspInfo.progress.toInt()
                        post { attachmentAdapter.notifyItemChanged(index) }
                    }
                }
                intent?.action == "miriren.broadcast.receive_conference_attachment_upload.action"
                        && intent.getIntExtra("status", -1) == 0 -> {
                    val uploadRspInfo =
                        intent.getSerializableExtra("uploadRspInfo") as? UploadRspInfo ?: return
                    val index = attachmentAdapter.data.indexOfFirst {
                        uploadRspInfo.uniqueKey == it.fid
                    }
                    if (index != -1) {
                        attachmentAdapter.fileStatusMap[uploadRspInfo.uniqueKey] =
                            AttachmentStatus.UPLOAD_ERROR
                        post { attachmentAdapter.notifyItemChanged(index) }
                    }
                }
                // The row is found by url, which the upload-success branch has set to the server
                // download url. The returned info carries the server fid, so the status moves from
                // the temporary fid to that fid.
                intent?.action == "miriren.broadcast.receive_conference_attachment_add.action"
                        && intent.getIntExtra("status", -1) == 1    -> {
                    //上传成功，移除上传列表，加入文件服务列表
                    val returnInfo =
                        intent.getSerializableExtra("attachmentInfo") as? AttachmentInfo ?: return
                    val item =
                        attachmentAdapter.data.find {
                            returnInfo.url == it.url
                        } ?: run {
                            // No row means the file was deleted during its upload. In temp mode
                            // its entry moves from deleteUploadingMap to deleteServerMap under the
                            // server fid, so getDeleteAttachmentIds now reports it.
                            if (isTempOperation) {
                                val deleteList = deleteUploadingMap.entries.find {
                                    it.value == returnInfo.url
                                }
                                if (deleteList != null) {
                                    deleteUploadingMap.remove(deleteList.key)
                                    deleteServerMap[returnInfo.fid] = returnInfo.url
                                }
                            }
                            return
                        }
                    val index = attachmentAdapter.getItemPosition(item)
                    val fid = item.fid
                    val name = item.name
                    attachmentAdapter.fileStatusMap.remove(fid)
                    attachmentAdapter.fileProgressMap.remove(fid)
                    attachmentAdapter.fileStatusMap[returnInfo.fid] = AttachmentStatus.DONE
                    // Keeps the name shown in the list, which a rename during the upload may have
                    // changed.
                    val newReturnInfo = if (returnInfo.name != name) {
                        returnInfo.toBuilder().setName(name).build() //返回列表更改名字
                    } else {
                        returnInfo
                    }
                    post { attachmentAdapter.setData(index, newReturnInfo) }
                    // Recording the file as a server file makes later renames and deletes go
                    // through the server paths.
                    val serverIndex = serverAttachments.indexOfFirst {
                        it.url == returnInfo.url
                    }
                    if (serverIndex != -1) {
                        serverAttachments[serverIndex] = newReturnInfo
                    } else {
                        serverAttachments.add(newReturnInfo)
                    }
                    // A rename made while the file was uploading becomes a server rename entry
                    // with the new fid.
                    if (isTempOperation) {
                        renameUploadingMap.remove(fid)
                            ?.let {
                                renameServerList.add(newReturnInfo)
                            }
                    }
                }
                // Uses the plain fid extra, which is the temporary key from uploadAttachment. A
                // tap on the row then retries through upDownloadOrOpenFile.
                intent?.action == "miriren.broadcast.receive_conference_attachment_add.action"
                        && intent.getIntExtra("status", -1) == 0 -> {
                    val uniqueKey = intent.getStringExtra("fid") ?: return
                    val index = attachmentAdapter.data.indexOfFirst {
                        it.fid == uniqueKey
                    }
                    if (index != -1) {
                        attachmentAdapter.fileStatusMap[uniqueKey] = AttachmentStatus.UPLOAD_ERROR
                        post { attachmentAdapter.notifyItemChanged(index) }
                    }
                }
            }
        }
    }

    /**
     * Every method has an empty default body, so a host overrides only what it needs. A call with
     * no override does nothing; for example, a download tap then marks the row DOWNLOADING without
     * any transfer.
     */
    interface AttachmentEventListener {

        fun clickAdd() {

        }

        fun removePathByUrl(downloadUrl: String) {

        }

        fun addAttachmentToConference(uniqueKey: String, attachmentInfo: AttachmentInfo) {

        }

        fun downLoadAttachment(attachmentInfo: AttachmentInfo) {

        }

        fun retryUploadAttachment(attachments: ArrayList<AttachmentInfo>) {

        }

        fun updateAttachment(attachmentInfo: AttachmentInfo) {

        }

        fun upLoadAttachment(attachments: ArrayList<AttachmentInfo>) {

        }

        fun delAttachment(attachmentInfo: AttachmentInfo) {

        }

        fun clickMenu(position: Int) {

        }
    }

    /**
     * Kept per fid in the adapter's fileStatusMap. A row with no entry is handled like DONE when
     * tapped.
     */
    enum class AttachmentStatus {
        DONE, NOT_DOWNLOAD, DOWNLOADING, UPLOADING, DOWNLOAD_ERROR, UPLOAD_ERROR
    }

    companion object {
        private const val TAG = "AttachmentLayout"
    }

}
