/*
 * Draws one selected-contact avatar. Every bind sets a border color from the imui module's
 * resources. It then either loads the resolved avatar URL through Glide or, when there is no URL,
 * builds a text-seeded avatar from the contact's name.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView

class ContactSelectedViewHolder(itemView: View) : BaseViewHolder(itemView) {

    fun bindView(contact: EntityOuterClass.Entity.ContactBaseInfo?) {

        itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar)
            .setBorderColor(
                ContextCompat.getColor(
                    itemView.context,
                    com.cysavan.imui.R.color.avatar_border_color
                )
            )

        // A null contact gives a null URL, so it takes the text branch with a null name.
        val avatarUrl = contact?.avatarUrl
        if (avatarUrl.isNullOrEmpty()) {
            // Clearing first cancels any Glide load still pending for a previous contact of this
            // recycled view.
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .clear(itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar))
            itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar)
                .setTextSeed(contact?.name)
        } else {
            val avatarAbsUrl = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(avatarUrl)
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                itemView.findViewById<NiceImageView>(R.id.selected_contact_img_avatar),
                avatarAbsUrl,
                R.drawable.default_portrait
            )
        }

    }
}
