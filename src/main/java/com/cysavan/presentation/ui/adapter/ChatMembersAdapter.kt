/*
 * Shows group member avatars from ContactBaseInfo, capped at six rows, through the GlideRequests
 * the caller supplies. Each bind either loads the absolute avatar URL or clears the view and draws
 * a text avatar seeded from the member's name.
 */
package com.cysavan.presentation.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideRequests
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView

class ChatMembersAdapter(
    private val glideRequest: GlideRequests
) :
    BaseQuickAdapter<ContactBaseInfo, BaseViewHolder>(R.layout.item_group_member_avatar) {

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: ContactBaseInfo) {
        if (!item.avatarUrl.isNullOrEmpty()) {
            val avatarUrl = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(item.avatarUrl)
            GlideUtil.loadAvatar(glideRequest, holder.itemView.findViewById(R.id.img_avatar), avatarUrl, R.drawable.default_portrait)
        }else{
            // Clearing first keeps a recycled view from showing a previous member's picture.
            glideRequest.clear(holder.itemView.findViewById<NiceImageView>(R.id.img_avatar))
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(item.name)
        }
    }

    override fun getItemCount(): Int {
        // Only the first six items are displayed; with 9 members 6 rows appear, with 4 members all
        // 4 appear, and the rest stay in data.
        return if (super.getItemCount() > 6) 6 else super.getItemCount()
    }

    /**
     * The position serves as the stable id, so ids follow slots, not members.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
