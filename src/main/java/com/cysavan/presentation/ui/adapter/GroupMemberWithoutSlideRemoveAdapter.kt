/*
 * Binds a list of group member contacts to rows, each showing the name, a status icon, an avatar
 * and a phone line that appears only for phone-number search matches. `convert` picks the status
 * icon from the device type and online status, dims offline avatars, and loads either a remote
 * avatar or a name-based placeholder. When a search string has been set through `setInputStr`, it
 * asks the contact manager whether the contact matches and highlights the matched text in blue.
 * The search string is read only at bind time, so after changing it the caller must refresh the
 * list for rows to update.
 */
package com.cysavan.presentation.ui.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideRequests
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView

class GroupMemberWithoutSlideRemoveAdapter(
    private val glideRequest: GlideRequests
) :
    BaseQuickAdapter<EntityOuterClass.Entity.ContactBaseInfo, BaseViewHolder>(
        R.layout.item_group_member_without_slide_remove,
        null
    ) {

    /**
     * Callback contract that receives the `userId` of a member. It is stored through
     * `setRemoveListener`, but the rows built here do not call it.
     */
    interface RemoveListener {
        fun onClick(userId: String)
    }

    /**
     * Current search text; while it is empty, `convert` skips matching and highlighting entirely.
     */
    private var inputStr: String
    private var isCreator = false
    private var mRemoveListener: RemoveListener? = null

    init {
        inputStr = ""
        // Stable ids go together with `getItemId`, which uses the row position as the id.
        setHasStableIds(true)
    }

    /**
     * Every view in the row is set again on each bind, because recycled rows may still show
     * another contact's icon, mask or highlighted name.
     */
    override fun convert(holder: BaseViewHolder, item: EntityOuterClass.Entity.ContactBaseInfo) {
        holder.itemView.findViewById<TextView>(R.id.txt_contact_name).text = item.name
        // Device type picks the icon only for online status 1. Statuses 2 and 3 show the same
        // talking and live icons for every listed type. Status 0, any unlisted status and any
        // unlisted device type get a transparent image, so no icon is visible.
        when (item.deviceType) {
            1, 3 -> {
                when (item.onlineStatus) {
                    0 -> {
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                    1 -> { //设备在线状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.mobile_online)
                    }
                    2 -> { //设备对讲状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_talking)
                    }
                    3 -> { //设备直播状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_live)
                    }
                    else -> {
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                }
            }
            2 -> { //眼镜
                when (item.onlineStatus) {
                    0 -> {
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                    1 -> { //设备在线状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.glasses_online)
                    }
                    2 -> { //设备对讲状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_talking)
                    }
                    3 -> { //设备直播状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_live)
                    }
                    else -> {
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                }
            }
            5 -> {
                when (item.onlineStatus) {
                    0 -> {
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                    1 -> { //设备在线状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.web_online)
                    }
                    2 -> { //设备对讲状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_talking)
                    }
                    3 -> { //设备直播状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_live)
                    }
                    else -> {
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                }
            }
            4 -> {
                when (item.onlineStatus) {
                    0 -> {
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                    1 -> { //设备在线状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.windows_online)
                    }
                    2 -> { //设备对讲状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_talking)
                    }
                    3 -> { //设备直播状态
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.drawable.device_live)
                    }
                    else -> {
                        holder.itemView.findViewById<ImageView>(R.id.img_status)
                            .setImageResource(R.color.transparent)
                    }
                }
            }
            else -> {
                holder.itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.color.transparent)
            }
        }
        // Only statuses 1, 2 and 3 remove the avatar mask; status 0 and any other value show it.
        when (item.onlineStatus) {
            1, 2, 3 -> {
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).dismissMask()
            }
            else -> {
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).showMask()
            }
        }
        // With no avatar URL, the pending Glide request on this view is cleared first, so an
        // earlier load started for a recycled row cannot replace the placeholder. A text-based
        // image is then drawn from the name, with the offline flag passed when the status is 0.
        if (item.avatarUrl.isNullOrEmpty()) {
            glideRequest.clear(holder.itemView.findViewById<NiceImageView>(R.id.img_avatar))
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                .setTextSeed(item.name, item.onlineStatus == 0)
        } else {
            var absoluteAvatarUrl =
                LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(item.avatarUrl)
            // Any existing query is cut off and replaced with the current time in milliseconds.
            // Example: "…/a.png?v=2" becomes "…/a.png?timestamp=<now millis>". Each bind therefore
            // requests a new URL, so an image Glide has already cached under the old URL is not
            // reused.
            val index = absoluteAvatarUrl.indexOf("?")
            if (index != -1) {
                //截取?之前的字符串
                absoluteAvatarUrl = absoluteAvatarUrl.substring(0, index)
            }
            GlideUtil.loadAvatar(
                glideRequest,
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar),
                "${absoluteAvatarUrl}?timestamp=${System.currentTimeMillis()}",
                R.drawable.default_portrait
            )
        }
        // The phone line is hidden by default and is shown again only for a phone-number match
        // below.
        holder.itemView.findViewById<TextView>(R.id.txt_contact_phone).visibility = View.GONE
        if (inputStr.isNotEmpty()) {
            // The contact is passed as its serialized protobuf bytes together with the search
            // text. A null result means no match, and the row keeps its plain text.
            val result =
                LeiaBoxUtils.getContactManager().singleContactMatch(item.toByteArray(), inputStr)
            result?.let {
                if (result.matchType == 1) { //名字
                    // Only the first literal occurrence of `matchKey` is coloured. Example: name
                    // "Ann Lee" with key "Lee" gives index 4 and a span covering 4 to 7. If the
                    // key does not appear literally in the name, the name is left uncoloured.
                    val index = item.name.indexOf(result.matchKey)
                    if (index != -1) {
                        val spannable = SpannableString(item.name)
                        spannable.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    LeiaBoxUtils.getContext(),
                                    R.color.blue_color_level_3
                                )
                            ),
                            index,
                            index + result.matchKey.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        holder.itemView.findViewById<TextView>(R.id.txt_contact_name).text = spannable
                    }
                }
                // The phone line becomes visible as soon as a phone-number match is reported, even
                // when the key cannot be found in `mobile` and no span is applied.
                if (result.matchType == 2) { //手机
                    holder.itemView.findViewById<TextView>(R.id.txt_contact_phone).visibility =
                        View.VISIBLE
                    val index = item.mobile.indexOf(result.matchKey)
                    if (index != -1) {
                        // The span is built the same way as for the name, but is applied to the
                        // mobile number shown in the phone line.
                        val spannable = SpannableString(item.mobile)
                        spannable.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    LeiaBoxUtils.getContext(),
                                    R.color.blue_color_level_3
                                )
                            ),
                            index,
                            index + result.matchKey.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        holder.itemView.findViewById<TextView>(R.id.txt_contact_phone).text = spannable
                    }
                }
            }
        }
    }

    /**
     * Changes only the stored text; rows that are already bound keep their old highlighting until
     * they are bound again.
     */
    fun setInputStr(inputStr: String) {
        this.inputStr = inputStr
    }

    /**
     * Stores the creator flag; `convert` does not read it.
     */
    fun setIsCreator(isCreator: Boolean) {
        this.isCreator = isCreator
    }

    fun setRemoveListener(listener: RemoveListener) {
        mRemoveListener = listener
    }

    companion object {
        private const val TAG = "GroupMemberWithoutSlideRemoveAdapter"
    }

    /**
     * The id is the row position, so an item's id changes whenever items are inserted or removed
     * before it.
     */
    override fun getItemId(position: Int): Long = position.toLong()


}
