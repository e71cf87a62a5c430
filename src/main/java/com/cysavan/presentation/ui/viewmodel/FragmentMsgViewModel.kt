/*
 * Tracks which groups have a live call channel and passes chat and channel-status engine messages
 * on to the UI. getAliveGroupList rebuilds groupIdLivingList from groupIdList by asking the call
 * manager for each group's channels. onNewMessage then keeps that list current as channel-status
 * messages arrive, and posts a LiveDataBus event for each handled message kind. onStart registers
 * this object as an engine message callback and onCleared removes it, so messages arrive only
 * between those two calls. channelInfoList is scratch state that both paths overwrite.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.MultiVal
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.manager.ChatManager
import com.miriren.common.utils.XLog
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SoundPlayUtil

class FragmentMsgViewModel : BaseViewModel(), MessageCallback {

    /**
     * Filled by callers; getAliveGroupList reads it but never changes it.
     */
    var groupIdList = ArrayList<String>()
    /**
     * Group ids with at least one alive channel, rebuilt by getAliveGroupList and adjusted one
     * group at a time by channel-status messages.
     */
    var groupIdLivingList = ArrayList<String>()
    /**
     * Holds the last channel list fetched by either path; it is only read right after it is
     * assigned.
     */
    private var channelInfoList: List<EntityOuterClass.Entity.ChannelInfo>? = null

    /**
     * 获取有呼叫的组
     */
    fun getAliveGroupList(){
        XLog.i(TAG, "getAliveGroupList")

        // Cleared first so that groups which are no longer alive drop out of the rebuilt list.
        groupIdLivingList.clear()

        var channelList: EntityOuterClass.Entity.ChannelList?
        for (groupId in groupIdList) {
            channelList = LeiaBoxUtils.getCallManager().getChannelList(groupId)
            channelInfoList  = channelList?.listList
            channelInfoList?.let {
                // The scan stops at the first alive channel, so each group is added at most once;
                // for example, channels [dead, alive, alive] add the group a single time.
                for (index in it.size - 1 downTo 0){
                    val channelInfo = it[index]
                    if (channelInfo.isAlive) {
                        groupIdLivingList.add(groupId)
                        break
                    }
                }
            }
        }
    }

    fun getRecentContacts(): EntityOuterClass.Entity.RecentContactList {
        val recentData = LeiaBoxUtils.getRecentManager().recentContacts
        return recentData
    }

    fun getUnreadConferenceNotifyCount(): Int{
        val result = LeiaBoxUtils.getConferenceManager().queryLocalUnreadConferenceNotificationSync( "0" , -1, true)
        // A null result counts as zero unread notifications.
        result?.let {
            return it.ntyListCount
        }
        return 0
    }

    override fun onCleared() {
        super.onCleared()
        XLog.i(FragmentMsgViewModel::class.java.name, "onCleared")
        // Undoes the registration made in onStart so the engine stops calling this cleared
        // ViewModel.
        LeiaBoxEngine.getInstance().removeMessageCallback(this)
    }

    override fun onNewMessage(responseCode: Int, data: MultiVal?) {
        when (responseCode) {
            // new chat message notification
            400 -> {
                XLog.i(TAG, "HD_MSG_CHAT_NEW_MESSAGE_NOTIFY")

                val chatMsgData = EntityOuterClass.Entity.ChatMsgData.parseFrom(data?.buffer)
                val userInfo = LeiaBoxUtils.getAccountManager().getUserInfo();

                // The sound plays at most once per batch, and only for a text message whose userId
                // differs from the signed-in user's, so the user's own messages stay silent.
                chatMsgData.msgsList?.let {
                    for (msg in it){
                        if(msg.type == ChatManager.ChatMsgType.CHAT_MSG_TYPE_TEXT.ordinal){
                            if(msg.userId != userInfo.userID){
                                SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playReceiveMsgSound()
                                break
                            }
                        }
                    }
                }

                // Posted for every chat notification, whether or not a sound played.
                LiveDataBus.get("chat_new_message_notify").postValue(true)
            }
            // call channel status changed
            64 ->{

                XLog.i(TAG, "HD_MSG_CALL_CHANNEL_STATUS_CHANGED_VALUE")
                val channelInfo = EntityOuterClass.Entity.ChannelInfo.parseFrom(data?.buffer)

                channelInfo?.let {
                    val channelList = LeiaBoxUtils.getCallManager().getChannelList(it.srcId)
                    channelInfoList  = channelList?.listList
                    channelInfoList?.let {
                        // An empty channel list means the group has no calls, so the group is
                        // removed.
                        if(it.isEmpty()){
                            if(groupIdLivingList.indexOf(channelInfo.srcId) != -1){
                                groupIdLivingList.remove(channelInfo.srcId)
                            }
                        } else {
                            // From the newest channel backwards: the first alive one adds the
                            // group and stops. A dead channel removes the group if it was listed
                            // and the scan goes on, so an older alive channel adds it back.
                            for (index in it.size - 1 downTo 0){
                                val channel = it[index]
                                // For channels [alive, dead], index 1 removes the group and index
                                // 0 adds it back, so the group ends up listed.
                                if (channel.isAlive) {
                                    if(groupIdLivingList.indexOf(channelInfo.srcId) == -1){
                                        groupIdLivingList.add(channelInfo.srcId)
                                    }
                                    break
                                } else {
                                    if(groupIdLivingList.indexOf(channelInfo.srcId) != -1){
                                        groupIdLivingList.remove(channelInfo.srcId)
                                    }
                                }
                            }
                        }
                    }
                    // Posted for every parsed status message, even when the channel list is null,
                    // so observers can refresh the group given by srcId.
                    val reqResult = ReqResult<String>()
                    reqResult.status = 1
                    reqResult.data = channelInfo.srcId
                    LiveDataBus.get("msg_call_channel_status_changed").postValue(reqResult)
                }
            }
        }
    }

    override fun onStart() {
        XLog.i(FragmentMsgViewModel::class.java.name, "onStart")
        // From here on, engine messages reach onNewMessage until onCleared removes the callback.
        LeiaBoxEngine.getInstance().addMessageCallback(this)
    }

}
