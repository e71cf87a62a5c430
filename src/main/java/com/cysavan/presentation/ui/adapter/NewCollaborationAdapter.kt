package com.cysavan.presentation.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.cysavan.publiclib.widget.NiceImageView
import java.nio.charset.Charset

class NewCollaborationAdapter :
    BaseQuickAdapter<EntityOuterClass.Entity.InviteDynamicDetailInfo, BaseViewHolder>(R.layout.item_new_colloration) {
    private val mReadList: ArrayList<String> = ArrayList<String>()

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: EntityOuterClass.Entity.InviteDynamicDetailInfo) {
        val name: String? = if (item.type == 0) item.inviteInfo.name else item.shareInfo.name
        val corpName: String? =
            if (item.type == 0) item.inviteInfo.sensitiveCorpName else item.shareInfo.corpName
        val lastModifyTime: String? =
            if (item.type == 0) item.inviteInfo.lastModifyTime else item.shareInfo.createTime
        var url: String? = ""
        url = if (item.type == 0) {
            if (!item.inviteInfo.getAvatarUrl().isNullOrEmpty()) {
                LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(item.inviteInfo.getAvatarUrl())
            } else {
                ""
            }
        } else {
            if (!item.shareInfo.getAvatar().isNullOrEmpty()) {
                LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(item.shareInfo.getAvatar())
            } else {
                ""
            }
        }

        // Shared items carry no invite status and are shown as status 4
        val invitationType: Int = if (item.type == 0) item.inviteInfo.status else 4
        if (!corpName.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.txt_corp_name)
                .setText(corpName)
        }
        if (!name.isNullOrEmpty()) {
            holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_contact_name)
                .setText(name)
        }
        if (!lastModifyTime.isNullOrEmpty()) {
            try {
                holder.itemView.findViewById<TextView>(R.id.tv_time)
                    .setText(TimeUtils.parseLongToString(lastModifyTime.toLong()))
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
        if (!url.isNullOrEmpty()) {
            var indexOf = url.indexOf("?")
            if (indexOf != -1) {
                url = url.substring(0, indexOf)
            }
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext())
                    ,
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar),
                "$url?timestamp=${System.currentTimeMillis()}",
                R.drawable.default_portrait
            )
        } else {
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .clear(holder.itemView.findViewById<NiceImageView>(R.id.img_avatar))
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(name)
        }

        when (invitationType) {
            0 -> {
                if (item.inviteInfo.source == 2) {
                    holder.itemView.findViewById<TextView>(R.id.tv_status)
                        .setText(R.string.state_inviting)
                    holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(
                        ContextCompat.getColor(context, R.color.color_accent)
                    )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_status)
                        .setText(R.string.state_confirm)
                    holder.itemView.findViewById<TextView>(R.id.tv_status)
                        .setTextColor(ContextCompat.getColor(context, R.color.gray_color_level_2))
                }
            }

            1 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status).setText(R.string.state_added)
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(context, R.color.gray_color_level_2))
                if (mReadList.contains(item.inviteInfo.inviteId.toString() + "_" + item.inviteInfo.status) || item.inviteInfo.source == 2) {
                    holder.itemView.findViewById<TextView>(R.id.tv_status)
                        .setTextColor(ContextCompat.getColor(context, R.color.gray_color_level_2))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(
                        ContextCompat.getColor(context, R.color.color_accent)
                    )
                }
            }

            2 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setText(R.string.state_refused)

                if (mReadList.contains(item.inviteInfo.inviteId.toString() + "_" + item.inviteInfo.status) || item.inviteInfo.source == 2) {
                    holder.itemView.findViewById<TextView>(R.id.tv_status)
                        .setTextColor(ContextCompat.getColor(context, R.color.gray_color_level_2))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_status)
                        .setTextColor(ContextCompat.getColor(context, R.color.red_color))
                }
            }
            4 -> {
                val shareContactInfo =
                    LeiaBoxUtils.getContactManager().getContactBaseInfo(item.shareInfo.shareUserId)
                val shareName = shareContactInfo?.name
                if (!shareName.isNullOrEmpty()) {
                    val GBK = Charset.forName("GB2312")
                    val bytes: ByteArray = shareName.toByteArray(GBK)
                    if (bytes.size > 8) {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setText(
                            String.format(
                                context.getString(R.string.shared),
                                shareName.substring(0, 3) + "..."
                            )
                        )
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_status)
                            .setText(
                                String.format(
                                    context.getString(R.string.shared),
                                    shareName
                                )
                            )
                    }
                }
                if (mReadList.contains(item.shareInfo.shareId.toString())) {
                    holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(
                        ContextCompat.getColor(context, R.color.gray_color_level_2)
                    )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_status)
                        .setTextColor(ContextCompat.getColor(context, R.color.color_accent))
                }
            }
        }
    }


    fun setReadList(list: Collection<String>?) {
        if (list !== mReadList) {
            mReadList.clear()
            if (!list.isNullOrEmpty()) {
                mReadList.addAll(list)
            }
        } else if (!list.isNullOrEmpty()) {
            val tmp: List<String> = ArrayList(list)
            mReadList.clear()
            mReadList.addAll(tmp)
        } else {
            mReadList.clear()
        }

        notifyDataSetChanged()
    }

    override fun getItemId(position: Int) = position.toLong()
}
