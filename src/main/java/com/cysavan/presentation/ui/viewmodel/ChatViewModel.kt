/*
 * Backs a chat screen: it loads one conversation's history, turns engine chat records into UI
 * messages, and sends text, files and calls to that conversation. onStart registers the view model
 * as an engine message callback, and clearMessageCallback removes it. requestPageUp stores the
 * conversation id and group flag, which the send, call and notification-filter methods read
 * afterwards. Incoming notifications arrive as protobuf buffers in onNewMessage; they are parsed,
 * converted with genMyMessage where needed, and posted to named LiveDataBus channels. getMyInfo
 * must run before any message is converted, because genMyMessage reads the lateinit myInfo.
 */
package com.cysavan.presentation.ui.viewmodel

import android.app.Activity

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.MultiVal
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.manager.ChatManager
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.imui.bean.CallMsgBody
import com.cysavan.imui.bean.FileMsgBody
import com.cysavan.imui.bean.ImageMsgBody
import com.cysavan.imui.bean.Message
import com.cysavan.imui.bean.MsgBody
import com.cysavan.imui.bean.MsgSendStatus
import com.cysavan.imui.bean.MsgType
import com.cysavan.imui.bean.SystemMsgBody
import com.cysavan.imui.bean.TextMsgBody
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils

class ChatViewModel : BaseViewModel(), MessageCallback {

    /**
     * Current conversation id, set only by requestPageUp; it stays empty until then, so 401 and
     * 403 notifications are matched against an empty id.
     */
    private var id: String = ""
    /**
     * Set by requestPageUp, true for type 1 and false for type 0; any other type keeps the
     * previous value.
     */
    private var isGroup : Boolean = false
    /**
     * Holds the channel list from the latest fetch; it is overwritten on each getChannelList(type
     * 1) call and on each channel-status notification.
     */
    private var channelInfoList : List<EntityOuterClass.Entity.ChannelInfo>? = null
    /**
     * Reading this before getMyInfo has run throws UninitializedPropertyAccessException.
     */
    private lateinit var myInfo: EntityOuterClass.Entity.UserInfo

    /**
     * Undoes the registration made in onStart; onCleared does not remove the callback, so the
     * owner calls this.
     */
    fun clearMessageCallback() {
        LeiaBoxEngine.getInstance().removeMessageCallback(this)
    }

    /**
     * Picks the body class by comparing info.type with ChatMsgType ordinals, so reordering that
     * enum changes the mapping; each branch sets its own msgType, replacing the TEXT default.
     */
    fun genMyMessage(info: EntityOuterClass.Entity.ChatMsgInfo) : Message {
        val msgType = MsgType.TEXT

        val isMySelf = info.userId == myInfo.userID
        val msg = Message(info.uniqueKey, msgType)
        lateinit var msgBody : MsgBody
        when (info.type) {
            // The unknown, event, group-invite and group-kick kinds share one handling: a
            // SystemMsgBody carrying only the text, with no sender info attached.
            ChatManager.ChatMsgType.CHAT_MSG_TYPE_UNKNOWN.ordinal -> {
                msgBody = SystemMsgBody()
                msgBody.message = info.text
                msg.msgType = MsgType.SYSTEM
            }
            ChatManager.ChatMsgType.CHAT_MSG_TYPE_EVENT.ordinal -> {
                msgBody = SystemMsgBody()
                msgBody.message = info.text
                msg.msgType = MsgType.SYSTEM
            }
            ChatManager.ChatMsgType.CHAT_MSG_TYPE_GROUP_INVITE.ordinal -> {
                msgBody = SystemMsgBody()
                msgBody.message = info.text
                msg.msgType = MsgType.SYSTEM
            }
            ChatManager.ChatMsgType.CHAT_MSG_TYPE_GROUP_KICK.ordinal -> {
                msgBody = SystemMsgBody()
                msgBody.message = info.text
                msg.msgType = MsgType.SYSTEM
            }
            // The record's path becomes the thumbnail path; the sender is filled from myInfo for
            // own messages or looked up by userId otherwise.
            ChatManager.ChatMsgType.CHAT_MSG_TYPE_IMAGE.ordinal -> {
                msgBody = ImageMsgBody()
                msgBody.thumbPath = info.path
                if (isMySelf) {
                    msg.setUserInfo(isMySelf, myInfo.userID, myInfo.name, myInfo.hasPhoto, myInfo.avatarUrl)
                } else {
                    // hasPhoto is derived from the avatar URL, e.g. "" or null gives false and any
                    // non-empty URL gives true.
                    val ret = LeiaBoxUtils.getContactManager().getContactBaseInfo(info.userId)
                    msg.setUserInfo(isMySelf, ret.userId, ret.name, !ret.avatarUrl.isNullOrEmpty(), ret.avatarUrl)
                }
                msg.msgType = MsgType.IMAGE
                XLog.i(TAG, "image path: %s", info.path)
            }
            ChatManager.ChatMsgType.CHAT_MSG_TYPE_TEXT.ordinal -> {
                msgBody = TextMsgBody()
                msgBody.message = info.text
                if (isMySelf) {
                    msg.setUserInfo(isMySelf, myInfo.userID, myInfo.name, myInfo.hasPhoto, myInfo.avatarUrl)
                } else {
                   var ret = LeiaBoxUtils.getContactManager().getContactBaseInfo(info.userId)
                    msg.setUserInfo(isMySelf, ret.userId, ret.name, !ret.avatarUrl.isNullOrEmpty(), ret.avatarUrl)
                }
                msg.msgType = MsgType.TEXT
            }
            // For files, the record's text field serves as the display name and its path as the
            // remote URL.
            ChatManager.ChatMsgType.CHAT_MSG_TYPE_FILE.ordinal -> {
                msgBody = FileMsgBody()
                msgBody.size = info.fileSize
                msgBody.displayName = info.text
                msgBody.remoteUrl = info.path
                if (isMySelf) {
                    msg.setUserInfo(isMySelf, myInfo.userID, myInfo.name, myInfo.hasPhoto, myInfo.avatarUrl)
                } else {
                    var ret = LeiaBoxUtils.getContactManager().getContactBaseInfo(info.userId)
                    msg.setUserInfo(isMySelf, ret.userId, ret.name, !ret.avatarUrl.isNullOrEmpty(), ret.avatarUrl)
                }
                msg.msgType = MsgType.FILE
            }
            // callMembers is copied both into the body's extra and onto the message itself.
            ChatManager.ChatMsgType.CHAT_MSG_TYPE_CALL.ordinal -> {
                msgBody = CallMsgBody()
                msgBody.extra = info.callMembers
                msg.msgType = MsgType.CALL_HISTORY
                msg.callMember = info.callMembers
                // 0: unanswered, 1: answered, 2: rejected, 3: cancelled
                when (info.callDealType) {
                    0 -> {
                        // The wording depends on whether the local user created the call: for
                        // codes 0 and 2 the creator sees the "other" label, while for code 3 the
                        // creator sees the plain label. A code outside 0..3 leaves the message
                        // text unset.
                        if (info.creatorId == MainActivity.selfUserId) {
                            msgBody.message = LeiaBoxUtils.getContext().getString(R.string.label_call_other_unanswered)
                        } else {
                            msgBody.message = LeiaBoxUtils.getContext().getString(R.string.label_call_unanswered)
                        }
                    }
                    1 -> {
                        // callTime is narrowed to Int, formatted by TimeUtils and inserted into
                        // the label_call_time format string.
                        msgBody.message = String.format(LeiaBoxUtils.getContext().getString(R.string.label_call_time), TimeUtils.getTimeString(info.callTime.toInt()))
                    }
                    2 -> {
                        if (info.creatorId == MainActivity.selfUserId) {
                            msgBody.message = LeiaBoxUtils.getContext().getString(R.string.label_call_other_rejected)
                        } else {
                            msgBody.message = LeiaBoxUtils.getContext().getString(R.string.label_call_rejected)
                        }

                    }
                    3 -> {
                        if (info.creatorId == MainActivity.selfUserId) {
                            msgBody.message = LeiaBoxUtils.getContext().getString(R.string.label_call_cancelled)
                        } else {
                            msgBody.message = LeiaBoxUtils.getContext().getString(R.string.label_call_other_cancelled)
                        }
                    }
                }
                if (isMySelf) {
                    msg.setUserInfo(isMySelf, myInfo.userID, myInfo.name, myInfo.hasPhoto, myInfo.avatarUrl)
                } else {
                    var ret = LeiaBoxUtils.getContactManager().getContactBaseInfo(info.userId)
                    msg.setUserInfo(isMySelf, ret.userId, ret.name, !ret.avatarUrl.isNullOrEmpty(), ret.avatarUrl)
                }
                XLog.i(TAG, "call deal type: %d, time: %s", info.callDealType, info.callTime)
            }
        }
        msg.body = msgBody
        msg.sentTime = info.timestamp
        // The engine status is used as an index into MsgSendStatus.values(); a value outside that
        // range throws ArrayIndexOutOfBoundsException.
        msg.sentStatus = MsgSendStatus.values()[info.status]
        return msg
    }

    /**
     * Loads the signed-in user's info from the account manager; later message conversion compares
     * sender ids against it.
     */
    fun getMyInfo() {
        myInfo = LeiaBoxUtils.getAccountManager().userInfo
        XLog.i(TAG, "myInfo: %s, %s", myInfo.userID, myInfo.name)
    }

    /**
     * Only type 1 is handled. The list is scanned from last to first, and the first alive channel
     * found is posted with status 1, ending the method. If the list is null or no channel is
     * alive, nothing is posted.
     */
    fun getChannelList(id: String, type: Int) {
        if (type == 1) {
            val channels = LeiaBoxUtils.getCallManager().getChannelList(id)
            channelInfoList = channels?.listList
            if (channelInfoList != null) {
                channelInfoList!!.reversed().forEach {
                    if (it.isAlive) {
                        val reqResult = ReqResult<Any>()
                        reqResult.status = 1
                        reqResult.data = it
                        LiveDataBus.get("call_channel_status_changed").postValue(reqResult)
                        return
                    }
                }
            }
        }
    }

    /**
     * Type 1 resolves every group member through one contact lookup each, type 0 returns the
     * single contact, and any other type returns an empty list.
     */
    fun getGroupDetail(id: String, type: Int): MutableList<EntityOuterClass.Entity.ContactBaseInfo> {
        val contactInfoList = mutableListOf<EntityOuterClass.Entity.ContactBaseInfo>()
        if (type == 1) {
            val ret = LeiaBoxUtils.getGroupManager().getGroupInfo(id)
            ret.memberList.forEach { member ->
                val userInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(member.memberId)
                contactInfoList.add(userInfo)
            }
        } else if (type == 0) {
            val userInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(id)
            contactInfoList.add(userInfo)
        }
        return contactInfoList
    }

    /**
     * Dispatches on the engine response code. The parsing branches dereference data with !!, so a
     * null payload throws NullPointerException; branch 64 does not read data.
     */
    override fun onNewMessage(responseCode: Int, data: MultiVal?) {
        when (responseCode) {
            // HD_MSG_CHAT_NEW_MESSAGE_NOTIFY
            400 -> {
                XLog.i(TAG, "HD_MSG_CHAT_NEW_MESSAGE_NOTIFY")
                // New-message notifications are forwarded without filtering on the current
                // conversation id, as raw ChatMsgData rather than converted messages.
                val ret = EntityOuterClass.Entity.ChatMsgData.parseFrom(data!!.buffer)
                val eventBusData = LiveDataBus.get("chat_new_message_notify_chat")
                eventBusData.postValue(ret)

            }
            // HD_MSG_CHAT_MESSAGE_STATUS_CHANGE
            403 -> {
                XLog.i(TAG, "HD_MSG_CHAT_MESSAGE_STATUS_CHANGE")
                val info = EntityOuterClass.Entity.ChatMsgInfo.parseFrom(data!!.buffer)
                // Status changes for other conversations are ignored; only a match is converted
                // and posted.
                if (info.id == id) {
                    XLog.i(TAG, "info : type:%s, text=%s，status=%s", info.type, info.text, info.status)
                    val message = genMyMessage(info)
                    LiveDataBus.get("chat_message_status_change").postValue(message)
                }
            }
            // HD_MSG_CHAT_PAGE_MESSAGE_NOTIFY
            401 -> {
                XLog.i(TAG, "HD_MSG_CHAT_PAGE_MESSAGE_NOTIFY")
                val ret = EntityOuterClass.Entity.ChatMsgData.parseFrom(data!!.buffer)
                // Converts the page's messages in their received order and posts the list wrapped
                // in a ReqResult with status 1.
                if (ret.id == id) {
                    val messageList = ArrayList<Message>()
                    val size = ret.msgsCount
                    XLog.i(TAG, "chat page size: %d", size)
                    for (index in 0 until size) {
                        val info = ret.getMsgs(index)
                        val message = genMyMessage(info)
                        messageList.add(message)
                    }
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 1
                    reqResult.data = messageList
                    LiveDataBus.get("chat_page_message_notify").postValue(reqResult)
                }
            }
            // HD_MSG_CALL_CHANNEL_STATUS_CHANGED
            64 -> {
                XLog.i(TAG, "HD_MSG_CALL_CHANNEL_STATUS_CHANGED_VALUE")
                // Uses the same last-to-first scan as getChannelList; the return leaves
                // onNewMessage entirely, so the status 0 post below is skipped.
                val channels = LeiaBoxUtils.getCallManager().getChannelList(id)
                channelInfoList = channels?.listList
                if (channelInfoList != null) {
                    channelInfoList!!.reversed().forEach {
                        if (it.isAlive) {
                            val reqResult = ReqResult<Any>()
                            reqResult.status = 1
                            reqResult.data = it
                            LiveDataBus.get("call_channel_status_changed").postValue(reqResult)
                            return
                        }
                    }
                }
                // Reached when the list is null or holds no alive channel, telling observers with
                // status 0 that no call is active.
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                LiveDataBus.get("call_channel_status_changed").postValue(reqResult)

            }
        }
    }

    /**
     * Each call adds this instance as a callback with the engine.
     */
    override fun onStart() {
        XLog.i(ChatViewModel::class.java.name, "onStart")
        LeiaBoxEngine.getInstance().addMessageCallback(this)
    }

    override fun onCleared() {
        super.onCleared()
        XLog.i(ChatViewModel::class.java.name, "onCleared")
    }

    /**
     * The id is stored before the branch. The page request uses the contact's userId for type 0 or
     * the group's groupId for type 1, and count and time are passed through unchanged. It returns
     * the display name, or "" for any other type, for which no request is sent.
     */
    fun requestPageUp(id: String, type: Int, count: Int, time: Long): String {
        XLog.i(TAG, "requestPageUp: %s timestamp: %d", id, time)
        this.id = id
        var name = ""
        when (type) {
            0 -> {
                isGroup = false
                val ret = LeiaBoxUtils.getContactManager().getContactBaseInfo(id)
                name = ret.name
                LeiaBoxUtils.getChatManager().requestPageUp(isGroup, ret.userId, count, time)
            }
            1 -> {
                isGroup = true
                val ret = LeiaBoxUtils.getGroupManager().getGroupInfo(id)
                name = ret.name
                LeiaBoxUtils.getChatManager().requestPageUp(isGroup, ret.groupId, count, time)
            }
        }
        return name
    }

    fun sendTextMessage(msg: String) {
        // Blank input such as "" or "   " is dropped without reaching the chat manager.
        if (msg.isBlank()) {
            return
        }
        XLog.i(TAG, "sendText %s", msg)
        LeiaBoxUtils.getChatManager().sendTextMessage(isGroup, id, msg)
    }

    fun sendFileMessage(name: String, path: String, type: Int) {
        XLog.i(TAG, "sendFile %s %d", path, type)
        // type is an ordinal into ChatMsgType.values(), so an out-of-range value throws; the
        // trailing size argument is always 0.0 here.
        LeiaBoxUtils.getChatManager().sendFileMessage(isGroup, id, path, name, ChatManager.ChatMsgType.values()[type], 0.0)
    }

    /**
     * Every path is sent separately as the image message type, each with the fixed display name
     * "[File]".
     */
    fun sendFiles(paths: MutableList<String>) {
        XLog.i(TAG, "sendFiles")
        paths.forEach {
            LeiaBoxUtils.getChatManager().sendFileMessage(isGroup, id, it, "[File]", ChatManager.ChatMsgType.CHAT_MSG_TYPE_IMAGE, 0.0)
        }
    }

    /**
     * For a group, members other than the call manager's self id are offered to the group
     * selector, whose result arrives under requestCode; for a one-to-one chat the stored id is
     * called directly.
     */
    fun makeCall(context: Activity, requestCode: Int) {
        if (isGroup) {
            val groupInfo = LeiaBoxUtils.getGroupManager().getGroupInfo(id)
            val list = ArrayList<String>()
            groupInfo.memberList.forEach {member->
                if (member.memberId != LeiaBoxUtils.getCallManager().selfUserId) {
                    list.add(member.memberId)
                }
            }
            Navigator.navigateToGroupSelector(context, list, requestCode)
        } else {
            Navigator.navigationMakingCall(context, arrayListOf(id))
        }

    }

    /**
     * callMember is a comma-separated id list with the local user removed, e.g. "a,b,self" gives
     * [a, b]. If nothing remains, as with "self", no call starts. A group calls the remaining
     * members, and a one-to-one chat calls the id parameter rather than the stored id.
     */
    fun makeCallFromHistory(context: Activity, id: String, callMember: String) {
        if (callMember.isNotEmpty()) {
            val members = callMember.split(",").filter { it != MainActivity.selfUserId }
            val memberList = ArrayList<String>()
            memberList.addAll(members)
            if (memberList.size != 0) {
                if (isGroup) {
                    Navigator.navigationMakingCall(context, memberList)
                } else {
                    Navigator.navigationMakingCall(context, arrayListOf(id))
                }
            }
        }
    }

    fun requestOriginalLink(shortUrl:String) {
        // An empty short URL is skipped without a request.
        if (shortUrl.isNotEmpty()){
            LeiaBoxUtils.getShortLinkManager().requestOriginalLink(shortUrl)
        }
    }

    /**
     * Passes the conference id straight to the conference manager with no check on it.
     */
    fun joinInConference(conferenceId:String){
        LeiaBoxUtils.getConferenceManager().joinInConference(conferenceId)
    }

    fun querySpecificConference(conferenceId:String){
        LeiaBoxUtils.getConferenceManager().querySpecificConference(conferenceId)
    }
}
