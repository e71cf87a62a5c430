/*
 * Shows one tile per channel participant in a RecyclerView, with name, device icon, camera and
 * mute icons, a photo or text avatar, and a call-state mask. Callers change the list through
 * addAvatar, updateAvatar, removeAvatar and removeAllAvatar. These keep userInfoList and userIds
 * as parallel lists indexed by adapter position, and each sends the matching insert, change or
 * remove notification. Binding reads the entry at a position and pushes its fields into the
 * ViewHolder's setters.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.entity.proto.Enums
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideRequests
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.publiclib.widget.NiceImageView

/**
 * context resolves the string used as the local user's name; mGlideRequest loads and clears avatar
 * images.
 */
class AvatarAdapter constructor(private val context: Context,private val mGlideRequest: GlideRequests) :
    RecyclerView.Adapter<AvatarAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "AvatarAdapter"
    }

    init {
        // Ids come from getItemId, which returns the position itself.
        setHasStableIds(true)
    }

    /**
     * Kept parallel to userIds: index i in both lists is the same user. updateAvatar and
     * removeAvatar find the index in userIds and use it here.
     */
    var userInfoList: MutableList<ChannelUserStateInfo> = mutableListOf()
    /**
     * Checked by addAvatar, so an id already present is not added twice.
     */
    var userIds: MutableList<String> = mutableListOf()

    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Shows the mask with the given label and background, or hides it; when hiding, both
        // resource arguments are ignored and the old label and background stay on the view.
        fun setMask(visible: Boolean, @StringRes messageId: Int, @DrawableRes backgroundId: Int) {
            if (visible) {

                itemView.findViewById<RelativeLayout>(R.id.rl_mask).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rl_mask)
                    .background = ActivityCompat.getDrawable(itemView.context, backgroundId)
                itemView.findViewById<TextView>(R.id.txt_mask_label).setText(messageId)
            } else {
                itemView.findViewById<RelativeLayout>(R.id.rl_mask).visibility = View.GONE
            }
        }

        fun setDeviceType(@DrawableRes iconId: Int) {
            itemView.findViewById<ImageView>(R.id.img_device).setImageResource(iconId)
        }

        fun setCamera(camera: Boolean) {
            with(itemView.findViewById<ImageView>(R.id.img_camera)) {
                visibility = if (camera) View.VISIBLE else View.GONE
            }
        }

        // Here true makes the muted icon visible; updateUserInfo passes the inverse of the
        // mic-open flag.
        fun setMic(mute: Boolean) {
            with(itemView.findViewById<ImageView>(R.id.img_mute)) {
                visibility = if (mute) View.VISIBLE else View.GONE
            }
        }

        fun setSpeaker(open: Boolean) {
            with(itemView.findViewById<ImageView>(R.id.img_speaker)) {
                visibility = if (open) View.VISIBLE else View.GONE
            }
        }

        fun setName(name: String) {
            XLog.i(TAG, "setName %s", name)
            with(itemView.findViewById<TextView>(R.id.txt_name)) {
                text = name
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        XLog.i(TAG, "onCreateViewHolder: ")
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_avatar_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads, such as the 1 sent by updateAvatar, are ignored, so every partial change
        // rebinds the whole row.
        onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        XLog.i(TAG, "onBindViewHolder: $position")
        // RecyclerView asks only for positions below getItemCount, which is the size of
        // userInfoList.
        val channelUserStateInfo = userInfoList[position]
        // forNumber returns null for an unknown number, which is then logged as null.
        XLog.i(TAG,"deviceType = %s",Enums.DeviceType.forNumber(channelUserStateInfo.deviceType)?.name)
        updateUserInfo(holder, channelUserStateInfo)
    }

    private fun updateUserInfo(holder: ViewHolder, channelUserStateInfo: ChannelUserStateInfo) {
        holder.apply {
            // The mute icon appears when the mic is closed; the speaker icon is hidden on every
            // bind.
            setMic(!channelUserStateInfo.isMicOpen)
            setSpeaker(false)
            setCamera(channelUserStateInfo.isVideoOpen)
            // Types 1 and 3 share the mobile icon. Any other value sets no icon, so a reused row
            // keeps the icon from its previous binding.
            when (channelUserStateInfo.deviceType) {
                1, 3 -> {
                    this.setDeviceType(R.drawable.device_mobile)
                }
                2 -> {
                    this.setDeviceType(R.drawable.device_glasses)
                }
                4 -> {
                    this.setDeviceType(R.drawable.device_pc)
                }
            }
            // The local user is shown with a localized label instead of their own name.
            val name = if (channelUserStateInfo.isSelf) {
                context.getString(R.string.user_name_me)
            } else {
                channelUserStateInfo.userName
            }
            this.setName(name)

            // Without a photo the avatar falls back to a text avatar seeded by the user
            // name.
            if (channelUserStateInfo.hasPhoto){
                GlideUtil.loadAvatarNoCache(
                    mGlideRequest,
                    itemView.findViewById(R.id.img_avatar),
                    LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(channelUserStateInfo.avatarUrl),
                    R.drawable.default_portrait
                )
            }else{
                // Clearing cancels any pending photo request on this reused view so a late result
                // does not replace the text avatar.
                mGlideRequest.clear(itemView.findViewById<NiceImageView>(R.id.img_avatar))
                itemView.findViewById<NiceImageView>(R.id.img_avatar)
                    .setTextAndColorSeed(StringUtils.getAvatarShowString(channelUserStateInfo.userName),channelUserStateInfo.userName)
            }

            // For example, a remote user with sessionState 1 and stateReason 2 gets the
            // lost-connection label on the red mask, and any other reason gets the waiting label.
            // State 4 hides the mask, and an unlisted state leaves the mask as the reused row last
            // had it.
            if (!channelUserStateInfo.isSelf){
                // 设置头像状态
                when (channelUserStateInfo.sessionState) {
                    0 -> {
                        this.setMask(true, R.string.voip_incall_waiting, R.drawable.common_avatar_mask)
                    }

                    1 -> {
                        if (channelUserStateInfo.stateReason != 2){
                            this.setMask(true, R.string.voip_incall_waiting, R.drawable.common_avatar_mask)
                        }else{
                            this.setMask(true, R.string.voip_incall_lost_connect, R.drawable.red_avatar_mask)
                        }
                    }
                    2 -> {
                        this.setMask(true, R.string.voip_incall_busy, R.drawable.common_avatar_mask)
                    }
                    3 -> {
                        this.setMask(true, R.string.voip_incall_answering, R.drawable.common_avatar_mask)
                    }

                    4 -> {
                        this.setMask(false, 0, R.drawable.common_avatar_mask)
                    }
                    else -> {}
                }
            }else{
                this.setMask(false, 0, R.drawable.common_avatar_mask)
            }
        }

    }

    override fun getItemCount(): Int {
        return userInfoList.size
    }

    /**
     * Because the id equals the position, a row's id changes when rows before it are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * Each entry goes through addAvatar, so known ids are skipped, the self entry goes to the
     * front, and one insert notification is sent per added user.
     */
    fun addAllAvatar(userData: ChannelUserData) {
        val channelUserArrayList = userData.channelUserArrayList
        for (channelUserStateInfo in channelUserArrayList) {
            addAvatar(channelUserStateInfo)
        }
    }

    /**
     * The self user is inserted at index 0 and others are appended. For example, with two users
     * present, a new remote user lands at index 2 and notifyItemInserted(2) is sent.
     */
    fun addAvatar(userStateInfo: ChannelUserStateInfo) {
        if (!userIds.contains(userStateInfo.userID)) {
            if (userStateInfo.isSelf){
                userIds.add(0,userStateInfo.userID)
                userInfoList.add(0, userStateInfo)
                notifyItemInserted(0)
            }else{

                userIds.add(userStateInfo.userID)
                userInfoList.add(userStateInfo)
                notifyItemInserted(userInfoList.size - 1)
            }
        }
    }

    /**
     * The payload 1 marks a partial change so the existing holder is rebound. An unknown id is
     * only logged.
     */
    fun updateAvatar(userStateInfo: ChannelUserStateInfo) {
        val userId = userStateInfo.userID
        XLog.i(TAG, "update: $userId")
        val index = userIds.indexOf(userId)
        if (index == -1) {
            XLog.e(TAG, "update: 不存在该用户$userId")
        } else {
            userInfoList[index] = userStateInfo
            notifyItemChanged(index, 1)
        }
    }

    fun removeAvatar(userStateInfo: ChannelUserStateInfo) {
        val userId = userStateInfo.userID
        XLog.i(TAG, "remove: $userId")
        // The index is read before removal because notifyItemRemoved needs the old position.
        val index = userIds.indexOf(userId)
        if (index == -1) {
            XLog.e(TAG, "remove: 不存在该用户" + userId)
        } else {
            userInfoList.removeAt(index)
            userIds.remove(userId)
            notifyItemRemoved(index)
        }
    }

    fun removeAllAvatar() {
        XLog.i(TAG, "removeAll: ")
        userInfoList.clear()
        // This uses userIds.size because userInfoList is already empty while userIds still holds
        // the old count; userIds is cleared only afterward.
        notifyItemRangeRemoved(0, userIds.size)
        userIds.clear()
    }
}
