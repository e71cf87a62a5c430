/*
 * Binds each conference summary row: its theme, an "HH:mm - HH:mm" span, and two text buttons
 * whose labels depend on conferenceState and confirmStatus. The buttons are child click views, so
 * the hosting screen receives their taps through the quick adapter's child click listener and acts
 * on the label shown. LoadMoreModule lets the list append further pages.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceSummaryInfo
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.TimeUtils

/**
 * The conference list, page by page: theme, time and two buttons by state. Not started and not
 * answered (state 1, confirmStatus 0): reject and confirm; running (state 2): invite and join.
 */
class ConferenceAdapter :
    BaseQuickAdapter<ConferenceSummaryInfo, BaseViewHolder>(R.layout.item_conference_list), LoadMoreModule {

    init {
        // Taps on these two views reach the adapter's child click listener rather than the row
        // click listener.
        addChildClickViewIds(R.id.ivConferenceListLeftBottomImg, R.id.ivConferenceListRightBottomBtn)
    }

    override fun convert(holder: BaseViewHolder, item: ConferenceSummaryInfo) {
        holder.setText(R.id.tvConferenceListTheme, item.theme)
        holder.setText(
            R.id.tvConferenceListTime,
            TimeUtils.parseIntDate(item.beginTime, "HH:mm") + " - " + TimeUtils.parseIntDate(item.endTime, "HH:mm")
        )
        val left = holder.getView<TextView>(R.id.ivConferenceListLeftBottomImg)
        val right = holder.getView<TextView>(R.id.ivConferenceListRightBottomBtn)
        // Branches are tried in order. State 1 with confirmStatus 0 gets reject/confirm, and state
        // 2 with confirmStatus 0 or 1 gets invite/join. Anything else hides both, for example
        // state 1 with confirmStatus 1, or state 2 with 2.
        when {
            item.conferenceState == 1 && item.confirmStatus == 0 -> {
                left.setText(R.string.reject)
                right.setText(R.string.confirm)
                left.visibility = View.VISIBLE
                right.visibility = View.VISIBLE
            }
            item.conferenceState == 2 && (item.confirmStatus == 1 || item.confirmStatus == 0) -> {
                left.setText(R.string.invite)
                right.setText(R.string.join_conference)
                left.visibility = View.VISIBLE
                right.visibility = View.VISIBLE
            }
            else -> {
                // Hidden explicitly, because a recycled row may still show the buttons of an
                // earlier item.
                left.visibility = View.GONE
                right.visibility = View.GONE
            }
        }
    }
}
