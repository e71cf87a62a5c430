/*
 * Fills one avatar row from a ChannelUserStateInfo. bindView sets the microphone icon, the device
 * icon, the display name and the avatar image. updateView only touches img_media and needs
 * icon_voice to be a LayerDrawable whose level follows the volume. Views are looked up by id on
 * every call instead of being kept in fields.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView

class AudioViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private fun setMediaImage(contact: ChannelUserStateInfo) {
        // With the mic closed the image is not reset, so it keeps whatever the layout or an
        // earlier binding of this recycled view left there.
        if (contact.isMicOpen) {
            itemView.findViewById<ImageView>(R.id.img_media).setImageResource(R.drawable.icon_voice)
        }
        // 设备类型 2 时显示设备图标
        if (contact.deviceType == 2){
            itemView.findViewById<ImageView>(R.id.img_device).visibility = View.VISIBLE
        }else{
            itemView.findViewById<ImageView>(R.id.img_device).visibility = View.GONE
        }


    }

    private fun setName(str: String) {
        itemView.findViewById<TextView>(R.id.txt_name).text = str
    }

    fun bindView(channelUserStateInfo: ChannelUserStateInfo) {
        setMediaImage(channelUserStateInfo)
        // The user's own row shows the localized user_name_me string instead of their userName.
        val userName = if(channelUserStateInfo.isSelf) {LeiaBoxUtils.getContext().getString(R.string.user_name_me) } else channelUserStateInfo.userName
        //设置姓名
        setName(userName)
        // A photo is loaded only when hasPhoto is set and avatarUrl is non-empty. The stored URL
        // is resolved to an absolute one first, and default_portrait serves as the placeholder.
        if(channelUserStateInfo.hasPhoto && !channelUserStateInfo.avatarUrl.isNullOrEmpty()){
            val url = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(channelUserStateInfo.avatarUrl)
            GlideUtil.loadAvatarNoCache(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                itemView.findViewById(R.id.img_avatar),
                url,
                R.drawable.default_portrait)
        }else{
            // Clearing cancels any Glide load still aimed at this recycled view, so an earlier
            // user's picture cannot arrive later. The text avatar is then seeded from userName,
            // not from the "me" label.
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .clear(itemView.findViewById<NiceImageView>(R.id.img_avatar))
            itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(channelUserStateInfo.userName)
        }
    }

    fun updateView(channelUserStateInfo: ChannelUserStateInfo, volumeCount: Int) {
        if (channelUserStateInfo.isMicOpen) {
            val drawable = ContextCompat.getDrawable(LeiaBoxUtils.getContext(), R.drawable.icon_voice)
            // The cast throws if icon_voice is not a LayerDrawable.
            drawable as LayerDrawable
            itemView.findViewById<ImageView>(R.id.img_media).setImageDrawable(drawable)
            // The level is scaled by 100 and capped at 10000, the top of the Drawable level range.
            // For example, 42 gives 4200 and 150 gives 15000, which is capped to 10000.
            val level = (volumeCount * 100)
            itemView.findViewById<ImageView>(R.id.img_media).drawable.level = if (level > 10000) 10000 else level
        }
    }


}
