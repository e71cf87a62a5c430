/*
 * Shows the participants of an in-call session as avatar rows in a RecyclerView, keyed by userID
 * so that adding a user already listed updates that row instead of adding a second one. A full
 * bind (convert without payload) fills the name, company, role label, media icon, avatar image and
 * click listener. A bind with a Bundle payload only refreshes the media icon and, when the mic is
 * open, its volume level. Callers feed it through addAllAvatar, addAvatar, updateAvatar and
 * removeAvatar, which all match rows on userID.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView

class InCallAvatarActiveUserAdapter :
    BaseQuickAdapter<ChannelUserStateInfo, InCallAvatarActiveUserAdapter.VideoUserHolder>(R.layout.item_incall_avatar_active) {
    /**
     * Read only at bind time, so a listener set after rows are bound reaches them only once they
     * are bound again.
     */
    private var mItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(v: View, position: Int)
    }

    init {
        setHasStableIds(true)
    }

    class VideoUserHolder(itemView: View) : BaseViewHolder(itemView) {

        fun setCorpName(corpName: String) {
            val textView = itemView.findViewById<TextView>(R.id.tv_incall_member_corpname)
            textView.text = corpName
        }

        /**
         * Camera wins over mic; when both are off the icon keeps whatever drawable the view
         * already had.
         */
        fun setMediaImage(enableCamera: Boolean, enableMic: Boolean) {
            if (enableCamera) {
                itemView.findViewById<ImageView>(R.id.img_media)
                    .setImageResource(R.drawable.icon_video)
            } else if (enableMic) {
                itemView.findViewById<ImageView>(R.id.img_media)
                    .setImageResource(R.drawable.icon_voice)
            }

        }

        fun setName(name: String) {
            XLog.i(TAG, "setName %s", name)
            val txtName = itemView.findViewById<TextView>(R.id.txt_name)
            txtName.text = name
        }

        fun setOnClickListener(onItemClickListener: OnItemClickListener, position: Int) {
            itemView.setOnClickListener { onItemClickListener.onClick(it, position) }
        }

        /**
         * An empty role hides the label view entirely instead of showing blank text.
         */
        fun setRole(role: String) {
            if (role.isEmpty()) {
                val txtRole = itemView.findViewById<TextView>(R.id.txt_role)
                txtRole.visibility = View.GONE
            } else {
                val txtRole = itemView.findViewById<TextView>(R.id.txt_role)
                txtRole.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txt_role).text = role
            }
        }
    }

    private fun updateUserInfo(holder: VideoUserHolder, data: ChannelUserStateInfo) {
        holder.setMediaImage(data.isVideoOpen, data.isMicOpen)
        holder.setName(
            if (data.isSelf) context.getString(R.string.user_name_me) else data.userName)
        holder.setCorpName(data.corpName)
        val rolesList = data.rolesList
        // 1: 主持人, 2: 专家
        if (rolesList.contains(1)) {
            holder.setRole("(" + context.resources.getString(R.string.label_compere) + ")")
        } else if (data.rolesList.contains(2)) {
            holder.setRole("(" + context.resources.getString(R.string.label_expert) + ")")
        } else {
            holder.setRole("")
        }
        // Both the photo flag and a non-empty URL are needed; the URL is made absolute by the
        // contact manager before loading.
        if (data.hasPhoto && !data.avatarUrl.isNullOrEmpty()) {
            val url = LeiaBoxUtils.getContactManager()
                .getAbsoluteAvatarUrl(data.avatarUrl)
            GlideUtil.loadAvatarNoCache(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active),
                url,
                R.drawable.default_portrait
            )
        } else {
            // Clearing the view's Glide request stops a load started for a previously bound user
            // from landing on this recycled row; the user name is then passed to the view.
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .clear(holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active))
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_active).setTextSeed(data.userName)
        }
        // The position handed to the listener is the one at bind time.
        mItemClickListener?.let {
            holder.setOnClickListener(it, holder.bindingAdapterPosition)
        }
    }

    private fun updateView(holder: VideoUserHolder, data: ChannelUserStateInfo, volumeProgress: Int) {
        if (data.isVideoOpen) {
            holder.itemView.findViewById<ImageView>(R.id.img_media).setImageDrawable(
                ContextCompat
                    .getDrawable(
                        LeiaBoxUtils.getContext(),
                        R.drawable.icon_video
                    )
            )
        } else if (data.isMicOpen) {
            // The cast assumes icon_voice inflates to a LayerDrawable; any other drawable type
            // throws here.
            val mediaDrawable = ContextCompat
                .getDrawable(
                    LeiaBoxUtils.getContext(),
                    R.drawable.icon_voice
                ) as LayerDrawable
            holder.itemView.findViewById<ImageView>(R.id.img_media).setImageDrawable(mediaDrawable)
            val micDrawable = holder.itemView.findViewById<ImageView>(R.id.img_media).drawable
            // Progress is scaled by 100 and capped at 10000, the top of Android's drawable level
            // range: 45 gives 4500, and 120 gives 12000, which is capped to 10000.
            val level = volumeProgress * 100
            micDrawable.level = if (level > 10000) 10000 else level
        }
    }

    public override fun convert(holder: VideoUserHolder, item: ChannelUserStateInfo) {
        updateUserInfo(holder, item)
    }

    fun addAllAvatar(userData: ChannelUserData) {
        for (user in userData.channelUserArrayList) {
            addAvatar(user)
        }
    }

    /**
     * Matching on userID makes this an upsert: a known user is replaced in place through
     * updateAvatar, and an unknown one is appended at the end.
     */
    fun addAvatar(user: ChannelUserStateInfo) {
        val find = data.firstOrNull { it.userID == user.userID }
        if (null == find) {
            XLog.i(TAG, "addVideoAvatar: " + user.userName)
            addData(user)
        } else {
            updateAvatar(user)
        }
    }

    public override fun convert(
        holder: VideoUserHolder,
        item: ChannelUserStateInfo,
        payloads: List<Any>
    ) {
        // No payload means a full rebind. Only the first payload is read, and a payload that isn't
        // a Bundle leaves the row untouched.
        if (payloads.isEmpty()) {
            convert(holder, item)
        } else {
            if (payloads[0] is Bundle) {
                val bundle = payloads[0] as Bundle
                // The Bundle must hold an Int under volumeProgress; a missing key yields null and
                // the cast throws.
                val mediaState = bundle["volumeProgress"] as Int
                updateView(holder, item, mediaState)
            }
        }
    }

    public override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VideoUserHolder {
        // Runs on every holder creation and registers img_media, so taps on the media icon are
        // reported through the library's child-click callback.
        addChildClickViewIds(R.id.img_media)
        return super.onCreateDefViewHolder(parent, viewType)
    }

    /**
     * Each row's id is its current index in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun removeAvatar(user: ChannelUserStateInfo) {
        // Users not in the list are ignored.
        val position = data.indexOfFirst { it.userID == user.userID }
        if (position != -1) {
            XLog.i(TAG, "removeVideoAvatar: " + user.userName)
            removeAt(position)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    fun updateAvatar(user: ChannelUserStateInfo) {
        // Users not in the list are ignored; a match is replaced at its current index through
        // setData.
        val position = data.indexOfFirst { it.userID == user.userID }
        if (position != -1) {
            XLog.i(TAG, "updateVideoAvatar: " + user.userName)
            setData(position, user)
        }
    }

    companion object{
        private const val TAG="VideoUserAdapter"
    }

}
