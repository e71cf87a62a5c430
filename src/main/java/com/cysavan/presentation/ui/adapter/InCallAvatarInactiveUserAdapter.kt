/*
 * Shows call participants in a RecyclerView, grouped under one heading row per corp. The flat data
 * list mixes corp-id String heading rows with ChannelUserStateInfo user rows. mCorpUsersMap keeps
 * a per-corp user list alongside it. addAvatar, updateAvatar, removeAvatar and sort change both
 * structures, and convert passes each row to bindTitleView or bindUserView by the item's runtime
 * type. The add, update and sort methods edit data directly and make no notify call here.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.entity.proto.Enums.StateReason
import com.miriren.common.entity.proto.Enums.UserSessionState
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView
import com.cysavan.publiclib.widget.loadingView.IncallAvatarIndicatorView

class InCallAvatarInactiveUserAdapter<T> :
    BaseDelegateMultiAdapter<T, InCallAvatarInactiveUserAdapter.NoVideoAudioViewHolder>() {
    /**
     * Given to each user row in bindUserView, and only when a listener has been set before that
     * row is bound.
     */
    interface OnItemClickListener {
        fun onClick(v: View, userStateInfo: Entity.ChannelUserStateInfo)
    }

    /**
     * One holder class serves both layouts, but its setters look up views from the user layout, so
     * they are only called for user rows.
     */
    class NoVideoAudioViewHolder(itemView: View) : BaseViewHolder(itemView) {
        fun setName(name: String) {
            XLog.i(TAG, "setName %s", name)
            itemView.findViewById<TextView>(R.id.txt_name).text = name
        }

        fun setRole(role: String) {
            // An empty role hides the label, so a row without a role shows no empty brackets.
            if (role.isEmpty()) {
                itemView.findViewById<View>(R.id.txt_inactive_role).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.txt_inactive_role).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txt_inactive_role).text = role
            }
        }

        fun setOnClickListener(
            onItemClickListener: OnItemClickListener,
            userStateInfo: Entity.ChannelUserStateInfo
        ) {
            itemView.setOnClickListener { v: View -> onItemClickListener.onClick(v, userStateInfo) }
        }

        /**
         * A visible mask shows the loading indicator and hides the status label, ignoring msgId.
         * Otherwise the mask is hidden and the label appears only for a non-zero msgId, e.g.
         * setMask(false, 0) hides both.
         */
        fun setMask(visible: Boolean, msgId: Int) {
            if (visible) {
                itemView.findViewById<View>(R.id.cl_status_bg).visibility = View.GONE
                itemView.findViewById<View>(R.id.rl_mask).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.indicator) as IncallAvatarIndicatorView).show()
            } else {
                itemView.findViewById<View>(R.id.rl_mask).visibility = View.GONE
                (itemView.findViewById<View>(R.id.indicator) as IncallAvatarIndicatorView).hide()
                if (msgId == 0) {
                    itemView.findViewById<View>(R.id.cl_status_bg).visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.cl_status_bg).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txt_status_label).setText(msgId)
                }
            }
        }
    }

    private var mItemClickListener: OnItemClickListener? = null

    // Users of each corp, keyed by corp id
    var mCorpUsersMap = hashMapOf<String, ArrayList<Entity.ChannelUserStateInfo>>()

    init {
        setHasStableIds(true)
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<T>() {
            override fun getItemType(data: List<T>, position: Int): Int {
                // Only user objects get TYPE_USER. Everything else, including the String corp ids
                // stored as headings, gets TYPE_TITLE.
                return if (data[position] is HashMap<*, *>) {
                    TYPE_TITLE
                } else if (data[position] is Entity.ChannelUserStateInfo) {
                    TYPE_USER
                } else {
                    TYPE_TITLE
                }
            }
        })
        // Pairs each view type with its layout, so heading and user rows inflate different item
        // views.
        getMultiTypeDelegate()!!.addItemType(TYPE_TITLE, TITLE_VIEW).addItemType(TYPE_USER, USER_VIEW)
    }

    /**
     * The heading text is the corpName of the first mapped user of that corp. If the corp is
     * missing from the map or its list is empty, the heading is blank.
     */
    private fun bindTitleView(itemView: View, corpId: String) {
        (itemView.findViewById<View>(R.id.incall_item_corpname) as TextView).text =
            if (mCorpUsersMap.containsKey(corpId)) {
                if (mCorpUsersMap[corpId] != null && mCorpUsersMap[corpId]!!.size > 0) mCorpUsersMap[corpId]!![0].corpName else ""
            } else {
                ""
            }
    }

    private fun bindUserView(
        holder: NoVideoAudioViewHolder,
        channelUserStateInfo: Entity.ChannelUserStateInfo
    ) {
        XLog.i(
            TAG,
            "updateUserInfo userId: %s, sessionState: %s, stateReason: %s",
            channelUserStateInfo.userID,
            UserSessionState.forNumber(channelUserStateInfo.sessionState),
            StateReason.forNumber(channelUserStateInfo.stateReason)
        )
        // The user's own row shows the localized "me" string instead of the stored name.
        val developer = if (channelUserStateInfo.isSelf) {
            context.getString(R.string.user_name_me)
        } else {
            channelUserStateInfo.userName
        }
        holder.setName(developer)
        // Role 1 is checked before role 2, so a user holding both roles is labelled as compere.
        if (channelUserStateInfo.rolesList.contains(1)) {
            holder.setRole("(" + context.resources.getString(R.string.label_compere) + ")")
        } else if (channelUserStateInfo.rolesList.contains(2)) {
            holder.setRole("(" + context.resources.getString(R.string.label_expert) + ")")
        } else {
            holder.setRole("")
        }
        // Without a usable avatar URL, any Glide request on the view is cleared, so a recycled
        // view keeps no earlier avatar. The placeholder is then seeded from the user name.
        if (!channelUserStateInfo.hasPhoto ||
            channelUserStateInfo.avatarUrl == null ||
            channelUserStateInfo.avatarUrl.isEmpty()
        ) {
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .clear(holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive))
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive).setTextSeed(channelUserStateInfo.userName)
        } else {
            val absoluteAvatarUrl =
                LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(channelUserStateInfo.avatarUrl)
            GlideUtil.loadAvatarNoCache(
                HiGlideApp.with(
                    LeiaBoxUtils.getContext()
                ), holder.itemView.findViewById<NiceImageView>(R.id.img_avatar_inactive),
                absoluteAvatarUrl, R.drawable.default_portrait
            )
        }

        // The user's own row is never masked and shows no status label.
        if (channelUserStateInfo.isSelf) {
            holder.setMask(false, 0)
        } else {
            // States 0 and 3 show the waiting mask, 2 shows busy, 4 shows nothing, and 1 depends
            // on stateReason. Any other state calls no setMask, so the holder keeps whatever it
            // showed last.
            when (channelUserStateInfo.sessionState) {
                0 -> holder.setMask(true, R.string.voip_incall_waiting)
                2 -> holder.setMask(
                    false,
                    R.string.voip_incall_busy
                )

                3 -> holder.setMask(true, R.string.voip_incall_answering)
                4 -> holder.setMask(false, 0)
                1 -> when (channelUserStateInfo.stateReason) {
                    0 -> holder.setMask(true, R.string.voip_incall_waiting)
                    1 -> holder.setMask(false, R.string.voip_incall_leave)
                    // For reason 8, deviceType 0 is reported as offline and any other device type
                    // as timeout.
                    8 -> if (channelUserStateInfo.deviceType == 0) {
                        holder.setMask(false, R.string.voip_incall_offline)
                    } else {
                        holder.setMask(false, R.string.voip_incall_timeout)
                    }

                    3 -> holder.setMask(false, R.string.voip_incall_busy)
                    2 -> holder.setMask(false, R.string.voip_incall_lost_connect)
                    else -> holder.setMask(true, R.string.voip_incall_waiting)
                }
            }
        }
        if (mItemClickListener != null) {
            holder.setOnClickListener(mItemClickListener!!, channelUserStateInfo)
        }
    }

    /**
     * Items that are neither a user nor a String, such as a HashMap typed as a title, leave the
     * row unbound.
     */
    private fun setContent(holder: BaseViewHolder, item: T) {
        if (item is Entity.ChannelUserStateInfo) {
            bindUserView(holder as NoVideoAudioViewHolder, item)
        } else if (item is String) {
            bindTitleView(holder.itemView, item)
        }
    }

    override fun convert(holder: NoVideoAudioViewHolder, item: T) {
        setContent(holder, item)
    }

    /**
     * Adds the corp heading when it is missing, then inserts a new user after the last mapped user
     * of that corp. A user already present is passed to updateAvatar instead.
     */
    fun addAvatar(userStateInfo: Entity.ChannelUserStateInfo) {
        XLog.i(TAG, "addAvatar: userName:" + userStateInfo.userName + ",corpId:" + userStateInfo.corpId + ",corpName:" + userStateInfo.corpName)
        // Duplicates are detected by userID over the whole data list, not just within one corp.
        val isExistAvatar = data.find {
            it is Entity.ChannelUserStateInfo && it.userID == userStateInfo.userID
        }
        val index = data.indexOfFirst {
            it is String && it == userStateInfo.corpId
        }
        // A corp seen for the first time gets its heading at the end of data, so its first user is
        // appended right after it.
        if (index == -1) {
            (data as MutableList<Any>).add(userStateInfo.corpId)
        }

        if (isExistAvatar == null) {
            XLog.i(TAG, "addNOAvatar: " + userStateInfo.userName)
            val corpUserList = mCorpUsersMap[userStateInfo.corpId]
            val corpUserCount = corpUserList?.size ?: 0
            if (corpUserList != null) {
                // The match also needs the new user to have both video and mic closed, or a
                // sessionState other than 4. Otherwise insertPosition stays -1 and the user is
                // appended. Example: data [c1, u1, c2, u2], map c1=[u1], adding u3 of c1 in state
                // 0 gives insertPosition 1 and heading index 0, so u3 goes to 2: [c1, u1, u3, c2,
                // u2].
                val insertPosition = data.indexOfFirst {
                    it is Entity.ChannelUserStateInfo &&
                            it.userID == corpUserList[corpUserCount - 1].userID &&
                            (!userStateInfo.isVideoOpen && !userStateInfo.isMicOpen || userStateInfo.sessionState != 4)
                }
                val index = data.indexOfFirst {
                    it is String && it == userStateInfo.corpId
                }
                // An anchor found before its own heading, which can happen after sort reorders
                // rows, puts the new user directly after the heading instead.
                if (insertPosition == -1) {
                    (data as MutableList<Any>).add(userStateInfo)
                } else if (insertPosition < index) {
                    (data as MutableList<Any>).add(index + 1, userStateInfo)
                } else {
                    (data as MutableList<Any>).add(insertPosition + 1, userStateInfo)
                }
            } else {
                (data as MutableList<Any>).add(userStateInfo)
            }

            // The map is updated only after the row is placed, so the anchor lookup above uses the
            // previous last user.
            if (mCorpUsersMap[userStateInfo.corpId] == null) {
                val corpUserList = ArrayList<Entity.ChannelUserStateInfo>()
                corpUserList.add(userStateInfo)
                mCorpUsersMap[userStateInfo.corpId] = corpUserList
            } else {
                mCorpUsersMap[userStateInfo.corpId]!!.add(userStateInfo)
            }
        } else {
            updateAvatar(userStateInfo)
        }
    }

    /**
     * Built from data rather than the map, so the result follows the current row order.
     */
    fun getCorpUserList(corpId: String): MutableList<Entity.ChannelUserStateInfo> {
        return data.filterIsInstance<Entity.ChannelUserStateInfo>()
            .filter { it.corpId == corpId }.toMutableList()
    }

    /**
     * Removes the user from the map. When that empties the corp's list, it also drops the map
     * entry and the heading row, and then removes the user row.
     */
    fun removeAvatar(userStateInfo: Entity.ChannelUserStateInfo) {
        val corpUserList = mCorpUsersMap[userStateInfo.corpId]
        if (corpUserList != null) {
            val corpUserIndex = corpUserList.indexOfFirst { it.userID == userStateInfo.userID }
            if (corpUserIndex != -1) {
                corpUserList.removeAt(corpUserIndex)
            }
            if (corpUserList.isEmpty()) {
                mCorpUsersMap.remove(userStateInfo.corpId)
                val removeCorpIndex = data.indexOfFirst { it is String && it == userStateInfo.corpId }
                if (removeCorpIndex != -1) {
                    XLog.i(TAG, "removeNOAvatar: " + userStateInfo.userName)
                    removeAt(removeCorpIndex)
                }
            }
        }

        // Looked up again after a possible heading removal, because removing the heading shifts
        // later positions by one.
        val index = data.indexOfFirst {
            it is Entity.ChannelUserStateInfo && it.userID == userStateInfo.userID
        }
        if (index != -1) {
            XLog.i(TAG, "removeNOAvatar: " + userStateInfo.userName)
            removeAt(index)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    /**
     * Rebuilds data with users in sessionState 4 first, grouped by corp in order of first
     * appearance. Example: a(c1, 0), b(c2, 4), c(c1, 4) gives [c2, b, c1, c, a]. Headings with no
     * users are dropped, and the map is left unchanged.
     */
    fun sort() {
        val newList = ArrayList<Any>()
        val list = ArrayList<Entity.ChannelUserStateInfo>()
        for (item in data) {
            if (item is Entity.ChannelUserStateInfo) {
                list.add(item)
            }
        }

        // sortedByDescending is stable and true ranks above false, so state-4 users lead and each
        // group keeps its earlier order.
        val sortList = list.sortedByDescending {
            it.sessionState == 4
        }

        for (item in sortList) {
            // Corp ids are Strings and users are not, so contains finds only headings already
            // added.
            if (!newList.contains(item.corpId)) {
                newList.add(item.corpId)
                val corpItems = ArrayList<Entity.ChannelUserStateInfo>()
                corpItems.addAll(sortList.filter {
                    it.corpId == item.corpId
                })
                newList.addAll(corpItems)
            }
        }

        // The list is refilled in place rather than replaced.
        data.clear()
        (data as MutableList<Any>).addAll(newList)
    }

    /**
     * Replaces or adds the user in its corp's map list. When the corp is not mapped, it only
     * ensures a heading row, creates no map entry, and that heading binds blank.
     */
    fun updateAvatar(userStateInfo: Entity.ChannelUserStateInfo) {
        XLog.i(TAG, "updateAvatar: userName:" + userStateInfo.userName + ",corpId:" + userStateInfo.corpId + ",corpName:" + userStateInfo.corpName)
        if (mCorpUsersMap.containsKey(userStateInfo.corpId)) {
            val corpUserIndex = mCorpUsersMap[userStateInfo.corpId]!!.indexOfFirst { it.userID == userStateInfo.userID }
            if (corpUserIndex == -1) {
                mCorpUsersMap[userStateInfo.corpId]!!.add(userStateInfo)
            } else {
                mCorpUsersMap[userStateInfo.corpId]!![corpUserIndex] = userStateInfo
            }
        } else {
            val index = data.indexOfFirst { it is String && it == userStateInfo.corpId }
            if (index == -1) {
                (data as MutableList<Any>).add(userStateInfo.corpId)
            }
        }

        val index = data.indexOfFirst {
            it is Entity.ChannelUserStateInfo && it.userID == userStateInfo.userID
        }
        // An existing row is replaced at the same position, keeping its place in the order. A
        // missing one is appended at the end.
        if (index != -1) {
            XLog.i(TAG, "updateNOAvatar: " + userStateInfo.userName)
            (data as MutableList<Any>)[index] = userStateInfo
        } else {
            (data as MutableList<Any>).add(userStateInfo)
        }
    }

    /**
     * The id is the position, so a row's id changes whenever rows are inserted, removed or sorted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        private const val TAG = "NoVideoAudioUserAdapter"
        private const val TYPE_USER = 1
        /**
         * Public, unlike the user type constant.
         */
        const val TYPE_TITLE = 0
        private val TITLE_VIEW = R.layout.item_incall_avatar_inactive_corp
        private val USER_VIEW = R.layout.item_incall_avatar_inactive
    }
}
