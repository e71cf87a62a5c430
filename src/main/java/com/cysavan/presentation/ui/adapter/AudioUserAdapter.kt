/*
 * Keeps the row list of channel users shown as avatars, admitting only entries whose sessionState
 * is 4 with the microphone open. addAllAvatar and addAvatar append users not already present,
 * updateAvatar replaces, removes or appends one entry depending on whether it still meets that
 * condition, and removeAvatar drops it by userID. A full bind goes to AudioViewHolder.bindView,
 * while a Bundle payload carrying "volumeProgress" takes the lighter updateView path that only
 * redraws the volume level.
 */
package com.cysavan.presentation.ui.adapter

import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R

class AudioUserAdapter : BaseQuickAdapter<ChannelUserStateInfo, AudioViewHolder>(R.layout.item_avatar_view) {

    init {
        // Ids come from getItemId, which returns the position, so an id follows the slot rather
        // than the user in it.
        setHasStableIds(true)
    }

    override fun convert(holder: AudioViewHolder, item: ChannelUserStateInfo) {
        holder.bindView(item)
    }

    override fun convert(holder: AudioViewHolder, item: ChannelUserStateInfo, payloads: List<Any>) {
        // An empty payload list means a full rebind; otherwise only the first payload is examined,
        // and a first payload that is not a Bundle leaves the row untouched.
        if (payloads.isEmpty()){
            convert(holder, item)
        }else{
            val o = payloads[0]
            if (o is Bundle){
                // The sender must store an Int under this key; for example 50 reaches updateView
                // as 50.
                val value = o.get("volumeProgress") as Int
                holder.updateView(item, value)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 添加入会成员
     */
    fun addAllAvatar(userData: ChannelUserData){
        userData.channelUserArrayList.forEach {
            addAvatar(it)
        }
    }
    fun addAvatar(userStateInfo: ChannelUserStateInfo){
        // 会话状态 4 且麦克风打开时才显示
        if (data.find { it.userID == userStateInfo.userID } == null && userStateInfo.sessionState == 4 && userStateInfo.isMicOpen) {
            XLog.i(TAG,"addAvatar ADD")
            addData(userStateInfo)
        }
    }

    /**
     * 更新入会成员状态
     */
    fun updateAvatar(userStateInfo: ChannelUserStateInfo) {
        // Lookup is by userID rather than object equality, so a newer state message for the same
        // user finds the existing row.
        var index = data.indexOfFirst { it.userID == userStateInfo.userID }
        if (index != -1) {
            // A user still in state 4 with mic open has its row replaced in place; any other state
            // removes the row.
            if (userStateInfo.sessionState == 4 && userStateInfo.isMicOpen){
                XLog.i(TAG,"updateAvatar UPDATE")
                setData(index, userStateInfo)
            }else{
                XLog.i(TAG,"updateAvatar REMOVE")
                removeAt(index)
            }
        } else if (userStateInfo.sessionState == 4 && userStateInfo.isMicOpen) {
            XLog.i(TAG,"updateAvatar ADD")
            addData(userStateInfo)
        }
    }

    /**
     * 删除离会成员
     */
    fun removeAvatar(userStateInfo: ChannelUserStateInfo) {
        // A user who is not in the list is ignored.
        var index = data.indexOfFirst { it.userID == userStateInfo.userID }
        if (index != -1) {
            XLog.i(TAG,"removeAvatar REMOVE")
            removeAt(index)
        }
    }

    companion object{
        private const val TAG = "AudioUserAdapter"
    }
}
