/*
 * Binds group-member contacts into swipeable list rows that show each member's name, a
 * device-and-status icon, an avatar that is masked when the member is offline, and a remove button
 * behind a swipe. For each row, convert reads the item's deviceType, onlineStatus and avatarUrl
 * and sets all of these views. The isCreator flag and the remove listener are state shared by all
 * rows and are read during binding or on click. getPositionForSection lets an alphabetic index
 * jump to the first member whose spelled name starts with a given letter.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.SwipeMenu.SwipeMenuLayout
import com.cysavan.publiclib.glidemodule.GlideRequests
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView

import java.util.Locale

class GroupMemberWithSlideRemoveAdapter(private val glideRequest: GlideRequests) :
    BaseQuickAdapter<EntityOuterClass.Entity.ContactBaseInfo, BaseViewHolder>(R.layout.item_group_member_with_slide_remove, null) {

    companion object {
        private const val TAG = "GroupMemberWithSlideRemoveAdapter"
    }

    init {
        // Paired with getItemId below, each row's id is its position, not anything taken from the
        // contact.
        setHasStableIds(true)
    }


    /**
     * Receives the userId of the row whose remove button was tapped.
     */
    interface RemoveListener {
        fun onClick(userId:String)
    }

    private var mRemoveListener: RemoveListener? = null

    /**
     * Read on every bind, so a change only reaches rows bound after it; it starts false, which
     * leaves swiping off.
     */
    private var isCreator = false
    override fun convert(holder: BaseViewHolder, item: EntityOuterClass.Entity.ContactBaseInfo) {
        holder.itemView.findViewById<TextView>(R.id.txt_contact_name).text = item.name

        // deviceType picks the online icon: 1 or 3 is mobile, 2 is glasses, 4 is Windows and 5 is
        // web. In each of these, onlineStatus 2 and 3 share the talking and live icons. Every
        // branch sets an image, so a recycled row never keeps an old icon.
        when (item.deviceType) {
            //手机
            1, 3 -> {
                when (item.onlineStatus) {
                    1 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.mobile_online)
                    2 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.device_talking)
                    3 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.device_live)
                    else -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.color.transparent)
                }
            }

            //其他设备
            2 -> {
                when (item.onlineStatus) {
                    1 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.glasses_online)
                    2 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.device_talking)
                    3 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.device_live)
                    else -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.color.transparent)
                }
            }

            //PC
            4 -> {
                when (item.onlineStatus) {
                    1 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.windows_online)
                    2 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.device_talking)
                    3 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.device_live)
                    else -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.color.transparent)
                }
            }

            //web
            5 -> {
                when (item.onlineStatus) {
                    1 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.web_online)
                    2 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.device_talking)
                    3 -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.drawable.device_live)
                    else -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                        .setImageResource(R.color.transparent)
                }
            }


            else -> holder.itemView.findViewById<ImageView>(R.id.img_status)
                .setImageResource(R.color.transparent)
        }

        // Statuses 1 to 3 count as online and clear the mask; any other value, 0 included, masks
        // the avatar.
        when (item.onlineStatus) {

            1, 2, 3 -> holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).dismissMask()
            else -> holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).showMask()
        }


        // The pending Glide load is cleared first so that an earlier load on this recycled view
        // cannot overwrite the text avatar; the flag passed is true only for status 0.
        if (item.avatarUrl.isNullOrEmpty()) {

            glideRequest.clear(holder.itemView.findViewById<NiceImageView>(R.id.img_avatar))
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(item.name,
                item.onlineStatus == 0
            )
        } else {
            var abUrl = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(item.avatarUrl)
            // Any query is stripped before a fresh timestamp is added, so "a.png?x=1" becomes
            // "a.png?timestamp=<now>". Each bind then uses a new URL.
            var apos = abUrl.indexOf("?", 0, false)
            if (apos != -1)
                abUrl = abUrl.substring(0, apos)

            GlideUtil.loadAvatar(
                glideRequest,
                holder.itemView.findViewById(R.id.img_avatar),
                abUrl + "?timestamp=" + System.currentTimeMillis(),
                R.drawable.default_portrait
            )
        }

        // The listener is looked up at tap time, so one set after binding still gets the call; if
        // none is set, the tap does nothing.
        holder.itemView.findViewById<TextView>(R.id.tv_remove).setOnClickListener {
            mRemoveListener?.onClick(item.userId)
        }

        holder.itemView.findViewById<SwipeMenuLayout>(R.id.item_group_member_root)
            .setSwipeEnable(isCreator)

    }



    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    fun getPositionForSection(section: Int): Int {
        // Scans in list order and returns the first match. For example, section 66 ('B') matches
        // nameSpell "bob" because the first character is uppercased with the default locale. Null
        // or blank spellings are skipped, and -1 means no member matched.
        for (i in 0 until itemCount) {
            var sortStr = data[i].nameSpell
            if(!sortStr.isNullOrBlank()){
                var firstChar = sortStr.uppercase(Locale.getDefault())[0]
                if (firstChar.code == section) {
                    return i
                }
            }
        }
        return -1
    }

    override fun getItemId(position: Int): Long {
        // Ids follow positions, so an item that moves gets a different id.
        return position.toLong()
    }

    /**
     * Rows already on screen keep their old swipe state until they are bound again.
     */
    fun setIsCreator(isCreator: Boolean) {
        this.isCreator = isCreator
    }

    fun setRemoveListener(listener: RemoveListener) {
        mRemoveListener = listener
    }

}
