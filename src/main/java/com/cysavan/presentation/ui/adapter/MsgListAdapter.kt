/*
 * Lists recent conversations in item_msg rows, each drawn by a MsgViewHolder that receives the
 * current user's id from MainActivity and the list of group ids whose alive indicator should show.
 */
package com.cysavan.presentation.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity.RecentContactInfo
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.activity.MainActivity

class MsgListAdapter() :
    BaseQuickAdapter<RecentContactInfo, MsgViewHolder>(R.layout.item_msg, null) {

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Read on every bind, so changes appear only after the affected rows are rebound.
     */
    var messageGroupAliveList: ArrayList<String> = arrayListOf()


    init {
        setHasStableIds(true)
    }

    override fun convert(holder: MsgViewHolder, item: RecentContactInfo) {
        // Items without a message are not bound.
        if (item.hasMsg()) {
            holder.bindView(item, MainActivity.selfUserId, messageGroupAliveList)
        }
    }


    override fun onItemViewHolderCreated(viewHolder: MsgViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // Runs once per created holder, not on each bind.
        viewHolder.itemView.setBackgroundColor(context.resources.getColor(com.cysavan.imui.R.color.white_color))
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The stable id is the position itself: the third row has id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    interface OnItemClickListener {
        fun onItemClick(contact: EntityOuterClass.Entity.ContactBaseInfo)
    }

    companion object {
        private const val TAG = "MsgListAdapter"
    }
}
