/*
 * Binds contact rows into the item_contact layout, showing each contact's name, a status icon
 * chosen from its device type and online status, and an avatar that is either loaded from a URL or
 * drawn from the name. The list holds Any, so convert casts each item to ContactInfo before
 * binding. getPositionForSection walks the same data to map a character code to the first row
 * whose letter starts with that character.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideRequests
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.publiclib.widget.NiceImageView
import java.util.Locale

/**
 * The GlideRequests passed in is reused for every avatar load in this adapter.
 */
class ContactAdapter(private val mGlideRequest: GlideRequests) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_contact) {
    companion object {
        private const val TAG = "ContactAdapter"
    }

    /**
     * Every item in data must be a ContactInfo, or the cast throws ClassCastException.
     */
    public override fun convert(helper: BaseViewHolder, item: Any) {
        bindContact(helper, item as ContactInfo)
    }

    /**
     * 绑定数据
     *
     * @param holder Holder
     * @param contact 数据
     */
    protected fun bindContact(holder: BaseViewHolder, contact: ContactInfo) {
        val itemView: View = holder.itemView
        itemView.findViewById<TextView>(R.id.txt_contact_name).text = contact.name
        // deviceType: 1..4 各类终端; onlineStatus: 0 离线, 1 在线, 2 通话中, 3 直播中
        when (contact.deviceType) {
            1 -> when (contact.onlineStatus) {
                0, 1 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(com.cysavan.imui.R.color.transparent)
                2 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.talking)
                3 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.live_stream)
            }
            4 -> when (contact.onlineStatus) {
                0 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.windows_offline)
                1 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.windows_online)
                2 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.talking)
                else -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.live_stream)
            }
            2 -> when (contact.onlineStatus) {
                0 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.glasses_offline)
                1 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.glasses_online)
                2 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.talking)
                else -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.live_stream)
            }
            3 -> when (contact.onlineStatus) {
                0, 1 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(com.cysavan.imui.R.color.transparent)
                2 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.talking)
                3 -> itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.drawable.live_stream)
            }
            else -> itemView.findViewById<ImageView>(R.id.img_status)
                .setImageResource(com.cysavan.imui.R.color.transparent)
        }
        // Only hasPhoto equal to 1 loads avatarUrl, with default_portrait as the fallback image.
        // Any other value draws the text from StringUtils.getAvatarShowString and passes the full
        // name as the color seed.
        if (contact.hasPhoto == 1) {
            GlideUtil.loadAvatar(
                mGlideRequest,
                itemView.findViewById<NiceImageView>(R.id.img_avatar),
                contact.avatarUrl,
                R.drawable.default_portrait
            )
        } else {
            itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextAndColorSeed(
                StringUtils.getAvatarShowString(contact.name),
                contact.name
            )
        }
    }

    init {
        // RecyclerView throws if stable ids are changed after an observer is registered, so this
        // runs at construction.
        setHasStableIds(true)
    }

    /**
     * Returns the index of the first row whose letter, upper-cased, begins with the character
     * whose code equals section. Rows with a null or blank letter are skipped.
     */
    fun getPositionForSection(section: Int): Int {
        val count = itemCount
        for (i in 0 until count) {
            val l = (data[i] as ContactInfo).letter ?: continue
            if (!(l.isBlank() || l.isEmpty())) {
                // For example, the letter "b" becomes 'B', code 66, so it matches section 66.
                val c = l.toUpperCase(Locale.getDefault())[0]
                if (c.toInt() == section) {
                    return i
                }
            }
        }
        // -1 means no row matched, which includes an empty list.
        return -1
    }

}
