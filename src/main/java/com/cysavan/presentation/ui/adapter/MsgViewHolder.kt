/*
 * Fills one recent-conversation row with the time, a last-message preview, names, an alive
 * indicator and a grid of avatars. bindView first rescales density the same way AvatarImageAdapter
 * does, then formats the preview; call messages get a bracketed label chosen by how the call ended
 * and by who started it. It then gathers ContactBaseInfo entries, either the single contact or
 * each locally known group member. That one list feeds both the joined name text and the avatar
 * grid, whose background depends on how many entries it holds.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity.RecentContactInfo
import com.miriren.common.manager.ChatManager
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.LQRNineGridImageView
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.widget.MediumBoldTextView

import java.util.Date

import me.jessyan.autosize.AutoSizeCompat

class MsgViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Each holder owns its own AvatarImageAdapter and assigns it to the grid on every bind.
     */
    internal var adapter: LQRNineGridImageViewAdapter<*> = AvatarImageAdapter()


    fun bindView(
        recentContactInfo: RecentContactInfo,
        selfUserId: String,
        messageGroupAliveList: ArrayList<String>
    ) {
        // Pads use a 640 design width, phones 360
        if (DeviceUtil.isPad(LeiaBoxUtils.getContext())) {
            AutoSizeCompat.autoConvertDensity(
                LeiaBoxUtils.getContext().resources,
                640f, true
            )
        } else {
            AutoSizeCompat.autoConvertDensity(
                LeiaBoxUtils.getContext().resources,
                360f, true
            )
        }
        // The timestamp goes through java.util.Date, so it is read as milliseconds since the
        // epoch.
        itemView.findViewById<TextView>(R.id.tv_time).text =
            TimeUtils.getTimeStringAutoShort(Date(recentContactInfo.msg.timestamp), false)

        // Matches only if the stored integer type equals the enum constant's position, so
        // reordering ChatMsgType changes which messages count as calls.
        if (recentContactInfo.msg.type == ChatManager.ChatMsgType.CHAT_MSG_TYPE_CALL.ordinal) {
            when (recentContactInfo.msg.callDealType) {
                // Case 0: when the current user started the call, the other-side unanswered label
                // is used, otherwise the plain one; callDealType values outside 0 to 3 set no
                // text.
                0 -> if (recentContactInfo.msg.creatorId == selfUserId) itemView.findViewById<TextView>(
                    R.id.tv_last_msg
                ).text =
                    "[" + LeiaBoxUtils.getContext().getString(R.string.label_call_other_unanswered) + "]" else
                    itemView.findViewById<TextView>(R.id.tv_last_msg).text =
                        "[" + LeiaBoxUtils.getContext().getString(R.string.label_call_unanswered) + "]"
                1 -> itemView.findViewById<TextView>(R.id.tv_last_msg).text =
                    "[" + String.format(
                        LeiaBoxUtils.getContext().getString(R.string.label_call_time),
                        TimeUtils.getTimeString(recentContactInfo.msg.callTime.toInt())
                    ) + "]"
                2 -> if (recentContactInfo.msg.creatorId == selfUserId) itemView.findViewById<TextView>(
                    R.id.tv_last_msg
                ).text =
                    "[" + LeiaBoxUtils.getContext().getString(R.string.label_call_other_rejected) + "]" else
                    itemView.findViewById<TextView>(R.id.tv_last_msg).text =
                        "[" + LeiaBoxUtils.getContext().getString(R.string.label_call_rejected) + "]"
                // Here the pairing is the reverse of cases 0 and 2: the current user as creator
                // gets label_call_cancelled, anyone else gets label_call_other_cancelled.
                3 -> if (recentContactInfo.msg.creatorId == selfUserId) itemView.findViewById<TextView>(
                    R.id.tv_last_msg
                ).text =
                    "[" + LeiaBoxUtils.getContext().getString(R.string.label_call_cancelled) + "]" else
                    itemView.findViewById<TextView>(R.id.tv_last_msg).text =
                        "[" + LeiaBoxUtils.getContext().getString(R.string.label_call_other_cancelled) + "]"
            }
        } else
            itemView.findViewById<TextView>(R.id.tv_last_msg).text =
                recentContactInfo.msg.text
        val shortList: ArrayList<EntityOuterClass.Entity.ContactBaseInfo> = arrayListOf()
        // rctype 0 is a single contact and 1 a group; any other value leaves the names empty and
        // the alive icon as last set.
        if (recentContactInfo.rctype == 0) {
            val user =
                LeiaBoxUtils.getContactManager().getContactBaseInfo(recentContactInfo.rcid)
            if (user != null) {
                shortList.add(user)
            }
            itemView.findViewById<ImageView>(R.id.iv_alive_state).visibility = View.GONE
        } else if (recentContactInfo.rctype == 1) {
            val group = LeiaBoxUtils.getGroupManager().getGroupInfo(recentContactInfo.rcid)
            // Group members missing locally are skipped, as in the single-contact case.
            for (i in 0 until group.memberCount) {
                LeiaBoxUtils.getContactManager()
                    .getContactBaseInfo(group.getMember(i).memberId)?.let { shortList.add(it) }
            }
            // A group shows the alive icon only while its id is in the list passed from the
            // adapter.
            if (messageGroupAliveList.indexOf(recentContactInfo.rcid) != -1)
                itemView.findViewById<ImageView>(R.id.iv_alive_state).visibility = View.VISIBLE
            else
                itemView.findViewById<ImageView>(R.id.iv_alive_state).visibility = View.GONE
        }
        // Example: members named Ann and Bo give Ann、Bo; an empty list gives an empty name.
        itemView.findViewById<MediumBoldTextView>(R.id.tv_contact_name).text =
            shortList.joinToString(separator = "、") { it.name }
        itemView.findViewById<LQRNineGridImageView>(R.id.img_avatar).adapter = adapter
        itemView.findViewById<LQRNineGridImageView>(R.id.img_avatar).setImagesData(shortList)
        // Exactly one entry gets a transparent background; zero entries, or two or more, get
        // group_avatar_bg, so a group with one known member looks like a single chat.
        if (shortList.size == 1)
            itemView.findViewById<LQRNineGridImageView>(R.id.img_avatar).setCardBackgroundColor(
                ContextCompat.getColor(
                    LeiaBoxUtils.getContext(),
                    R.color.transparent
                )
            )
        else
            itemView.findViewById<LQRNineGridImageView>(R.id.img_avatar).setCardBackgroundColor(
                ContextCompat.getColor(
                    LeiaBoxUtils.getContext(),
                    R.color.group_avatar_bg
                )
            )
    }


}
