/*
 * Binds the attachment rows of a conference: the name (or an edit box on the one row being
 * renamed), a transfer line read from two maps keyed by fid, and a menu button. Callers write
 * fileStatusMap and fileProgressMap and then notify the row, while convert only reads them.
 * Renaming works through one index: startRename marks a data position and redraws it,
 * getRenameItem and updateRenameItem read and replace that item, and exitRename clears the index
 * and redraws the old row. setInConference and setModerator redraw every row, since both change
 * the menu button.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.AttachmentInfo
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.AttachmentLayout.AttachmentStatus
import com.cysavan.publiclib.utils.FileUtils

/**
 * The attachments of a conference: name, transfer state and the menu button; one item at a time
 * can be renamed in place.
 */
class ConferenceAttachmentAdapter :
    BaseQuickAdapter<AttachmentInfo, BaseViewHolder>(R.layout.item_conference_attachment) {

    /** Transfer state by fid (or upload key) */
    val fileStatusMap: MutableMap<String, AttachmentStatus> = HashMap()

    /** Transfer progress in percent by fid (or upload key) */
    val fileProgressMap: MutableMap<String, Int> = HashMap()

    /**
     * Data position (header rows not counted) of the row shown as an edit box, or -1 when no row
     * is being renamed.
     */
    private var renameIndex = -1
    private var inConference = false
    private var moderator = false

    init {
        addChildClickViewIds(R.id.rl_more_func)
    }

    override fun convert(holder: BaseViewHolder, item: AttachmentInfo) {
        // layoutPosition counts header rows, so they are subtracted before comparing with
        // renameIndex. With one header, layout position 3 is data item 2.
        val position = holder.layoutPosition - headerLayoutCount
        val renaming = position == renameIndex
        holder.getView<TextView>(R.id.tv_attachment_name).apply {
            text = item.name
            visibility = if (renaming) View.GONE else View.VISIBLE
        }
        holder.getView<AppCompatEditText>(R.id.et_attachment_name).apply {
            visibility = if (renaming) View.VISIBLE else View.GONE
            if (renaming) {
                // The box is filled from FileUtils.getFileNameNoExtension of the name, takes
                // focus, and gets its cursor after the last character.
                setText(FileUtils.getFileNameNoExtension(item.name))
                requestFocus()
                text?.let { setSelection(it.length) }
            }
        }
        // A fid absent from the map gives a null status, which falls to the else branch and clears
        // the line. A missing progress counts as 0.
        val status = fileStatusMap[item.fid]
        val progress = fileProgressMap[item.fid] ?: 0
        val statusText = holder.getView<TextView>(R.id.tv_attachment_status)
        val progressBar = holder.getView<ProgressBar>(R.id.pb_attachment)
        when (status) {
            AttachmentStatus.DOWNLOADING, AttachmentStatus.UPLOADING -> {
                statusText.text = context.getString(R.string.attachment_progress, progress)
                progressBar.progress = progress
                progressBar.visibility = View.VISIBLE
            }
            AttachmentStatus.DOWNLOAD_ERROR -> {
                statusText.setText(R.string.download_fail)
                progressBar.visibility = View.GONE
            }
            AttachmentStatus.UPLOAD_ERROR -> {
                statusText.setText(R.string.upload_fail)
                progressBar.visibility = View.GONE
            }
            else -> {
                // Cleared explicitly so a recycled row does not keep a previous item's status text
                // or bar.
                statusText.text = ""
                progressBar.visibility = View.GONE
            }
        }
        // In a conference only the moderator gets the rename and delete menu
        holder.getView<View>(R.id.rl_more_func).visibility =
            if (!inConference || moderator) View.VISIBLE else View.GONE
    }

    fun isRename(): Boolean = renameIndex != -1

    fun startRename(index: Int) {
        renameIndex = index
        // Header rows shift adapter positions, so the data index is offset before notifying.
        notifyItemChanged(index + headerLayoutCount)
    }

    fun exitRename() {
        // The old index is kept so its row can be redrawn as plain text after the field is reset.
        // With no rename active, nothing is notified.
        val index = renameIndex
        renameIndex = -1
        if (index != -1) notifyItemChanged(index + headerLayoutCount)
    }

    /**
     * Call only while isRename() is true, because renameIndex is passed to getItem as it stands.
     */
    fun getRenameItem(): AttachmentInfo = getItem(renameIndex)

    fun updateRenameItem(info: AttachmentInfo) {
        // Replaces the item at the rename index, and drops info when no rename is active.
        // renameIndex stays set, so exitRename is still needed to leave the edit box.
        if (renameIndex != -1) setData(renameIndex, info)
    }

    fun setInConference(inConference: Boolean) {
        this.inConference = inConference
        notifyDataSetChanged()
    }

    fun setModerator(moderator: Boolean) {
        this.moderator = moderator
        notifyDataSetChanged()
    }
}
