/*
 * Binds each conference notice row: a content line naming the updater, looked up in the contact
 * manager, and a "yyyy-MM-dd HH:mm" time from updateTime, a string of milliseconds. LoadMoreModule
 * lets the list append further pages.
 */
package com.cysavan.presentation.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceUpdateNty
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The conference notices, page by page: who changed which conference, and when (updateTime in
 * milliseconds).
 */
class ConferenceNoticeAdapter :
    BaseQuickAdapter<ConferenceUpdateNty, BaseViewHolder>(R.layout.item_conference_notice), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ConferenceUpdateNty) {
        // An updater not found in contacts (null) leaves an empty name in the notice text.
        val updater = LeiaBoxUtils.getContactManager().getContactBaseInfo(item.updaterId)
        holder.setText(
            R.id.tv_notice_content,
            context.getString(R.string.conference_notice_content, updater?.name ?: "")
        )
        // An empty or non-numeric updateTime becomes 0, which formats as the epoch start in the
        // device's time zone.
        val time = item.updateTime.toLongOrNull() ?: 0L
        holder.setText(
            R.id.tv_notice_time,
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
        )
    }
}
