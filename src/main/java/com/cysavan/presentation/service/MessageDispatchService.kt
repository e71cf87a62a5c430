/*
 * Runs as an Android service that registers itself with the LeiaBoxEngine singleton as a message
 * callback and turns each numeric message id from the engine into a post on a named LiveDataBus
 * channel. The engine calls onNewMessage with an id and a MultiVal, and the matching branch reads
 * either the protobuf bytes in data.buffer, the text in data.string, or neither, then parses them
 * into a generated message type. Most branches wrap the outcome in a ReqResult, with status 1 plus
 * data for success ids and status 0 plus an errorMsg for failure ids, and failure text passes
 * through getErrorMsgByCode. Registration happens in onCreate and is undone in onDestroy. A few
 * branches also read shared state held elsewhere: the static MainActivity.mSessionId, the current
 * activity from AppManager, and the call and contact managers reached through LeiaBoxUtils.
 */
package com.cysavan.presentation.service

import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import com.google.protobuf.InvalidProtocolBufferException
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.MultiVal
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity.AttachmentList
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelCooperationInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelMsgInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceDetailInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceJoinResponseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceRoleRequestNty
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceRoleRequestReply
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceUpdateNty
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.Error
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ExternalContactInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.GroupInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteDynamicData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteNotifyInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.LatestVersionInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.LiveStreamUrlResponse
import com.miriren.common.entity.proto.EntityOuterClass.Entity.PushNewMessage
import com.miriren.common.entity.proto.EntityOuterClass.Entity.RecentContactList
import com.miriren.common.entity.proto.EntityOuterClass.Entity.SessionStateInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.SessionUserStateInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.TagInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.TagList
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UniqueErrorInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UploadRspInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UserInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UserStatusData
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync.CSync.CameraZoomNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawDataArrayNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawDataWebNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawRevokeNotify
import com.miriren.common.entity.proto.Sync.CSync.RemoteControl
import com.miriren.common.entity.proto.Sync.CSync.SlamMarkNotify
import com.miriren.common.entity.proto.Sync.CSync.SyncMarkNotify
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.keeplive.receiver.NotificationClickReceiver
import com.cysavan.keeplive.utils.NotificationUtils
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.activity.SplashActivity
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.entity.im.AccountState
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.AMUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

//接收消息后回调
class MessageDispatchService : Service(), MessageCallback {

    companion object {
        /**
         * Log tag shared by every XLog call in this service.
         */
        private const val TAG = "MessageDispatch"
    }

    /**
     * Lifecycle entry point; the callback must be registered before the engine can route any
     * message to onNewMessage.
     */
    override fun onCreate() {
        super.onCreate()
        XLog.i(TAG, "onCreate")
        // Adds this service instance to the engine's callback list; onDestroy removes the same
        // instance, so the two calls must stay paired to keep the engine from holding a destroyed
        // service.
        LeiaBoxEngine.getInstance().addMessageCallback(this)
    }

    /**
     * Teardown mirrors onCreate: the foreground notification is dropped, then the engine callback
     * is unregistered so no further messages reach this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        XLog.i(TAG, "onDestroy")
        // Passing true removes the notification posted by startForeground in onStartCommand, not
        // only the foreground state.
        stopForeground(true)
        // Must use the same instance that onCreate registered, since the engine is a process-wide
        // singleton and this service is its listener.
        LeiaBoxEngine.getInstance().removeMessageCallback(this)
    }

    /**
     * Called for every startService request; on API 26 and above it promotes the service to the
     * foreground with a notification, and on every API level it asks to be restarted if killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only on Android O and later is the foreground notification built; on older versions the
        // service keeps running without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 发送通知点击广播
            val notificationIntent = Intent(applicationContext, NotificationClickReceiver::class.java)
            //  设置 action
            notificationIntent.action = "com.cysavan.keeplive.receiver.ACTION_CLICK_NOTIFICATION";
            // Tapping the notification sends a broadcast to NotificationClickReceiver with the
            // action set just above, so the receiver's filter must match that action string
            // exactly; the title comes from a string resource in the com.wang.avi package and the
            // body from R.string.service_running.
            val notification = NotificationUtils.createNotification(
                this,
                this.application.getString(com.wang.avi.R.string.app_name),
                this.application.getString(R.string.service_running),
                R.mipmap.ic_launcher,
                notificationIntent
            )
            // The notification id passed here is the one stopForeground in onDestroy clears; it
            // must be non-zero for startForeground to accept it.
            startForeground(13691, notification)
        }

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand may run again with a null intent; the intent is never read here, so that
        // case needs no special handling.
        return START_STICKY;
    }

    /**
     * Binding is not offered: returning null means clients can only start the service, never bind
     * to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Engine callback that maps each message id to one bus channel. Branches that call parseFrom
     * outside a try block let a malformed buffer throw InvalidProtocolBufferException out of this
     * method to the engine; only the branches wrapped in try/catch swallow it, and in those a
     * parse failure posts nothing at all.
     */
    override fun onNewMessage(msgId: Int, data: MultiVal) {
        // Ids are grouped loosely by feature (IM connection, account, contact, cross-corp, call,
        // channel, group, conference, tag, links), and most operations use a success id
        // immediately followed by a failure id. Any id not listed falls to the empty else branch
        // and is silently ignored.
        when(msgId) {
            // Unconnected state is only logged; no channel is posted, so observers of
            // im_connect_state see no change for this id.
            50 -> {
                XLog.d(TAG, "HD_MSG_IM_UNCONNECT")
            }
            // IM connection branches 51 to 57 share one shape: an AccountState with a distinct
            // stateCode and a localized hint, wrapped in a ReqResult with status 1 and posted on
            // im_connect_state, so observers tell the states apart by stateCode rather than by
            // status.
            51 -> {
                XLog.d(TAG, "HD_MSG_IM_CONNECTED")
                val reqResult = ReqResult<Any>()
                val accountState = AccountState()
                accountState.stateCode = 103
                accountState.hintContent = LeiaBoxUtils.getContext().getString(R.string.im_connection_succeeded)
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("im_connect_state").postValue(reqResult)
            }
            // Connecting reuses the VoIP waiting string as its hint and stateCode 101.
            52 -> {
                XLog.d(TAG, "HD_MSG_IM_CONNECTING")
                val reqResult = ReqResult<Any>()
                val accountState = AccountState()
                accountState.stateCode = 101
                accountState.hintContent = LeiaBoxUtils.getContext().getString(R.string.voip_incall_waiting)
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("im_connect_state").postValue(reqResult)
            }
            // Connect failure is routed two ways depending on which activity is in front when the
            // message arrives.
            53 -> {
                XLog.d(TAG, "HD_MSG_IM_CONNECT_FAILED")

                // While SplashActivity is current, the failure is reported on account_check_token
                // with status 0 and stateCode 2, so the splash flow's token check sees it; in any
                // other activity it goes to im_connect_state with status 1 and stateCode 104 like
                // the other connection states.
                if (AppManager.getAppManager().currentActivity() is SplashActivity) {
                    var accountState = AccountState()
                    accountState.stateCode = 2
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.data = accountState
                    LiveDataBus.get("account_check_token").postValue(reqResult)
                } else {
                    val reqResult = ReqResult<Any>()
                    val accountState = AccountState()
                    accountState.stateCode = 104
                    accountState.hintContent = LeiaBoxUtils.getContext().getString(R.string.connection_failed)
                    reqResult.status = 1
                    reqResult.data = accountState
                    LiveDataBus.get("im_connect_state").postValue(reqResult)
                }
            }
            // Lost connection carries stateCode 105 and the generic network error text.
            54 -> {
                XLog.d(TAG, "HD_MSG_IM_CONNECT_LOST")
                val reqResult = ReqResult<Any>()
                val accountState = AccountState()
                accountState.stateCode = 105
                accountState.hintContent = LeiaBoxUtils.getContext().getString(R.string.label_net_error)
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("im_connect_state").postValue(reqResult)
            }
            55 -> {
                // Being kicked off reports stateCode 106 with the login-conflict hint.
                XLog.d(TAG, "HD_MSG_IM_KICKOFF")
                val reqResult = ReqResult<Any>()
                val accountState = AccountState()
                accountState.stateCode = 106
                accountState.hintContent = LeiaBoxUtils.getContext().getString(R.string.login_conflict)
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("im_connect_state").postValue(reqResult)
            }
            56 -> {
                // An invalid token reports stateCode 107; the hint is the same token_expired
                // string that getErrorMsgByCode uses for errCode -2.
                XLog.d(TAG, "HD_MSG_IM_INVALID_TOKEN")
                val reqResult = ReqResult<Any>()
                val accountState = AccountState()
                accountState.stateCode = 107
                accountState.hintContent = LeiaBoxUtils.getContext().getString(R.string.token_expired)
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("im_connect_state").postValue(reqResult)
            }
            57 -> {
                // Waiting for confirmation reports stateCode 102.
                XLog.d(TAG, "HD_MSG_IM_WAIT_FOR_CONFIRM")
                val reqResult = ReqResult<Any>()
                val accountState = AccountState()
                accountState.stateCode = 102
                accountState.hintContent = LeiaBoxUtils.getContext().getString(R.string.im_connection_waiting_confirmation)
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("im_connect_state").postValue(reqResult)
            }

            // Login success parses the buffer as UserInfo and posts the parsed message itself as
            // data on account_login.
            1 -> {
                //登录成功
                val userInfo = UserInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = userInfo
                LiveDataBus.get("account_login").postValue(reqResult)
            }
            // Login failure posts on the same account_login channel as success, so observers
            // branch on status; data is cleared and errorMsg comes from the parsed Error.
            2 -> {
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.data = null
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("account_login").postValue(reqResult)
            }
            // Logout success is reported as a connection state, stateCode 108 on im_connect_state,
            // with an empty hint and the buffer unread.
            3 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_LOGOUT_SUCCESS")
                val reqResult = ReqResult<Any>()
                val accountState = AccountState()
                accountState.stateCode = 108
                accountState.hintContent = ""
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("im_connect_state").postValue(reqResult)
            }
            // MARK: account track
            11 -> {
                // Signup success carries only a localized message as data; the buffer is not read.
                XLog.d(TAG, "HD_MSG_ACCOUNT_SIGNUP_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.register_success)
                LiveDataBus.get("account_signup").postValue(reqResult)
            }
            // Parse errors in this branch are caught and printed, so a bad buffer posts nothing to
            // account_signup.
            12 -> {
                try {
                    XLog.d(TAG, "HD_MSG_ACCOUNT_SIGNUP_FAILDED")
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    // Only error code 1038 is copied into errorCode; for every other code
                    // errorCode is left untouched and observers can rely only on errorMsg.
                    if (appError.errCode == 1038) {
                        reqResult.errorCode = appError.errCode
                    }
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("account_signup").postValue(reqResult)
                    XLog.d(TAG, "%s", reqResult.errorMsg)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
            }
            // Avatar update success puts the engine's string in data and the localized success
            // text in errorMsg, so here errorMsg holds a message even though status is 1.
            13 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_UPDATE_AVATAR_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.errorMsg = LeiaBoxUtils.getContext().getString(R.string.update_profile_successed)
                reqResult.data = data.string
                LiveDataBus.get("account_update_avatar").postValue(reqResult)
            }
            // Avatar update failure ignores the buffer and always reports the same localized
            // failure text, whatever the server error was.
            14 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_UPDATE_AVATAR_FAILED")
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = LeiaBoxUtils.getContext().getString(R.string.update_profile_failed)
                LiveDataBus.get("account_update_avatar").postValue(reqResult)
            }
            // Username update success posts a fixed localized message; the following log prints
            // errorMsg, which this branch never set.
            15 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_UPDATE_USERNAME_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.modify_success)
                LiveDataBus.get("account_update_username").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)


            }
            // Username update failure parses the Error outside a try block, unlike the signup
            // failure branch above.
            16 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_UPDATE_USERNAME_FAILED")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("account_update_username").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            // Image verification success decodes the raw buffer as a bitmap and posts the Bitmap
            // itself on account_request_image.
            5 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_REQUEST_IMAGE_VERIFICATION_SUCCESS")
                val bitmapArray = data.buffer
                // A null buffer gives length 0 through the elvis operator instead of a Kotlin
                // null-pointer error at this call; the image bytes are passed straight to
                // BitmapFactory without a size check.
                val bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray?.size ?: 0)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = bitmap
                LiveDataBus.get("account_request_image").postValue(reqResult)
            }
            // Same caught-parse pattern as signup failure: a malformed Error posts nothing to
            // account_request_image.
            6 -> {
                try {
                    XLog.d(TAG, "HD_MSG_ACCOUNT_REQUEST_IMAGE_VERIFICATION_FAILDED")
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("account_request_image").postValue(reqResult)
                    XLog.d(TAG, "%s", reqResult.errorMsg)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
            }
            // Mobile verification code sent: data is a localized "message sent" string; the buffer
            // is ignored.
            7 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_REQUEST_MOBILE_VERIFICATION_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.message_send)
                LiveDataBus.get("account_request_mobile").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            8 -> {
                try {
                    XLog.d(TAG, "HD_MSG_ACCOUNT_REQUEST_MOBILE_VERIFICATION_FAILDED")
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("account_request_mobile").postValue(reqResult)
                    XLog.d(TAG, "%s", reqResult.errorMsg)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
            }
            17 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_REQUEST_RESET_PASSWORD_CODE_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.send_success)
                LiveDataBus.get("account_request_reset_password").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            18 -> {
                try {
                    XLog.d(TAG, "HD_MSG_ACCOUNT_REQUEST_RESET_PASSWORD_CODE_FAILDED")
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("account_request_reset_password").postValue(reqResult)
                    XLog.d(TAG, "%s", reqResult.errorMsg)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
            }
            // Reset-code check success forwards the engine's string unchanged as data, so whatever
            // data.string holds, including null, reaches the observer.
            19 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_CHECK_RESET_PASSWORD_CODE_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = data.string
                LiveDataBus.get("account_check_reset_password_code").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            20 -> {
                try {
                    XLog.d(TAG, "HD_MSG_ACCOUNT_CHECK_RESET_PASSWORD_CODE_FAILDED")
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("account_check_reset_password_code").postValue(reqResult)
                    XLog.d(TAG, "%s", reqResult.errorMsg)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
            }
            // Password reset success posts a localized confirmation on account_reset_password.
            21 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_RESET_PASSWORD_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.reset_pwd_success)
                LiveDataBus.get("account_reset_password").postValue(reqResult)
            }
            22 -> {
                try {
                    XLog.d(TAG, "HD_MSG_ACCOUNT_RESET_PASSWORD_FAILDED")
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("account_reset_password").postValue(reqResult)
                    XLog.d(TAG, "%s", reqResult.errorMsg)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
            }
            // Token check results 23 and 24 both post status 1 on account_check_token and differ
            // only in stateCode, 2 here and 0 in the next branch; connection failure on the splash
            // screen also uses stateCode 2 but with status 0.
            23 -> {
                val accountState = AccountState()
                accountState.stateCode = 2
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("account_check_token").postValue(reqResult)
            }
            // Second token-check outcome: stateCode 0 with status 1.
            24 -> {
                val accountState = AccountState()
                accountState.stateCode = 0
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = accountState
                LiveDataBus.get("account_check_token").postValue(reqResult)
            }
            // MARK: contact track
            32 -> {
                // A single contact update is wrapped in a one-element list so it matches the list
                // shape that ids 37 and 38 post on the same contact_status channel.
                XLog.d(TAG, "HD_MSG_CONTACT_INFO_UPDATE_NOTIFY")
                val contacts = ArrayList<ContactBaseInfo?>()
                val contactBaseInfo = ContactBaseInfo.parseFrom(data.buffer)
                XLog.d(TAG, "联系人:%s 信息变更", contactBaseInfo.userId)
                // A contact with an empty userId is dropped, which leaves the list empty.
                if (contactBaseInfo.userId.isNotEmpty())
                    contacts.add(contactBaseInfo)
                // Nothing is posted when the list is empty, so observers of contact_status never
                // receive an empty list from this branch.
                if (contacts.size != 0) {
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 1
                    reqResult.data = contacts
                    LiveDataBus.get("contact_status").postValue(reqResult)
                }
            }
            33 -> {
                XLog.d(TAG, "HD_MSG_CONTACT_REQUEST_CORPCONTACTDETAIL_SUCCESS_VALUE")
                val contactInfo = ContactInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = contactInfo
                LiveDataBus.get("contact_request_corpcontactdetail").postValue(reqResult)
            }
            34 -> {
                XLog.d(TAG, "HD_MSG_CONTACT_REQUEST_CORPCONTACTDETAIL_FAILDED_VALUE")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("contact_request_corpcontactdetail").postValue(reqResult)
            }
            37 -> {
                // Ids 37 and 38 run the same code: each status entry's userID is looked up in the
                // contact manager's local data rather than taken from the notification, and only
                // contacts with a non-empty userId are kept.
                XLog.d(TAG, "HD_MSG_CONTACT_LASTSTATUSNOTIFY_SUCCESS")
                val query = UserStatusData.parseFrom(data.buffer)
                val contactList = ArrayList<ContactBaseInfo?>()
                // Example: a notification with three statuses where one lookup returns a contact
                // with an empty userId produces a two-element list; if all three come back empty,
                // nothing is posted.
                for (status in query.userStatuArrayList) {
                    val contactBaseInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(status.userID)
                    if (contactBaseInfo.userId.isNotEmpty()) {
                        contactList.add(contactBaseInfo)
                    }
                }
                if (contactList.size != 0) {
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 1
                    reqResult.data = contactList
                    LiveDataBus.get("contact_status").postValue(reqResult)
                }
            }
            38 -> {
                // Same lookup-and-filter as id 37, reported for an explicit status query instead
                // of a push; both feed contact_status.
                XLog.d(TAG, "HD_MSG_CONTACT_GETSTATUS_SUCCESS")
                val query = UserStatusData.parseFrom(data.buffer)
                val contactList = ArrayList<ContactBaseInfo?>()
                for (status in query.userStatuArrayList) {
                    val contactBaseInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(status.userID)
                    if (contactBaseInfo.userId.isNotEmpty()) {
                        contactList.add(contactBaseInfo)
                    }
                }
                if (contactList.size != 0) {
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 1
                    reqResult.data = contactList
                    LiveDataBus.get("contact_status").postValue(reqResult)
                }
            }
            // Recent contacts are posted as the raw parsed RecentContactList, not wrapped in a
            // ReqResult, so observers of this channel read the protobuf directly.
            500 -> {
                XLog.d(TAG, "HD_MSG_RECENTCONTACTS_UPDATE_NOTIFY")
                val recentContactList = RecentContactList.parseFrom(data.buffer)
                LiveDataBus.get("recentcontact_update_notify").postValue(recentContactList)
            }
            // Success posts only the repeated invite list from InviteDynamicData, not the
            // enclosing message.
            914 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_ENTERPRISE_REQUEST_INVITE_LIST_SUCCESS_VALUE")
                val inviteList = InviteDynamicData.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = inviteList.inviteArrayList
                LiveDataBus.get("across_corp_request_invite_list").postValue(reqResult)
            }
            915 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_ENTERPRISE_REQUEST_INVITE_LIST_FAILED_VALUE")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("across_corp_request_invite_list").postValue(reqResult)
            }
            // Likewise posts just the repeated corp list out of CorpData.
            902 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_CORP_LIST_SUCCESS_VALUE")
                val corpData = CorpData.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = corpData.corpArrayList
                LiveDataBus.get("across_corp_request_corp_list").postValue(reqResult)
            }
            903 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_CORP_LIST_FAILED_VALUE")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("across_corp_request_corp_list").postValue(reqResult)
            }
            // Search success posts the whole ExternalContactInfo.
            906 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_SEARCH_INVITE_SUCCESS_VALUE")
                val externalContactInfo = ExternalContactInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = externalContactInfo
                LiveDataBus.get("across_corp_request_search_invite").postValue(reqResult)
            }
            907 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_SEARCH_INVITE_FAILED_VALUE")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                // For error code 21009 the mapped message is replaced by the literal text "21009",
                // so observers detect this case by comparing errorMsg to that string.
                if (appError.errCode == 21009) {
                    reqResult.errorMsg = "21009"
                }
                LiveDataBus.get("across_corp_request_search_invite").postValue(reqResult)
            }
            908 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_INVITE_SUCCESS_VALUE")
                val inviteInfo = InviteInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = inviteInfo
                LiveDataBus.get("across_corp_request_invite").postValue(reqResult)
            }
            909 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_INVITE_FAILED_VALUE")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                // Here code 21009 is instead prefixed to the mapped message; since
                // getErrorMsgByCode returns errMsg for that code, a server errMsg of "x" becomes
                // "21009x", and observers must match on the prefix rather than on equality.
                if (appError.errCode == 21009) {
                    reqResult.errorMsg = appError.errCode.toString() + getErrorMsgByCode(appError)
                }
                LiveDataBus.get("across_corp_request_invite").postValue(reqResult)
            }

            // Accept and reject successes 910 and 912 ignore the buffer and send a localized
            // confirmation as data.
            910 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_ACCEPT_INVITE_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.agreed_invitation)
                LiveDataBus.get("across_corp_request_accept_invite").postValue(reqResult)
            }
            911 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_ACCEPT_INVITE_FAILED_VALUE")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("across_corp_request_accept_invite").postValue(reqResult)
            }
            912 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_REJECT_INVITE_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.invitation_declined)
                LiveDataBus.get("across_corp_request_reject_invite").postValue(reqResult)
            }
            913 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_REJECT_INVITE_FAILED_VALUE")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("across_corp_request_reject_invite").postValue(reqResult)
            }
            // Contact share success carries no data, only status 1.
            920->{
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_CONTACT_SHARE_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                LiveDataBus.get("across_corp_request_contact_share").postValue(reqResult)
            }
            921->{
                XLog.d(TAG, "HD_MSG_ACROSS_CORP_REQUEST_CONTACT_SHARE_FAILED_VALUE")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("across_corp_request_contact_share").postValue(reqResult)
            }
            // Organization success posts only the node field of CorpOrganizationInfo; parse errors
            // here and in 919 are caught and printed, and nothing is posted.
            918->{
                try {
                    val corpOrganizationInfo = CorpOrganizationInfo.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 1
                    reqResult.data = corpOrganizationInfo.node
                    LiveDataBus.get("across_corp_request_organization").postValue(reqResult)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
            }
            919->{
                try {
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("across_corp_request_organization").postValue(reqResult)
                } catch (e: InvalidProtocolBufferException) {
                    e.printStackTrace()
                }
            }
            // Deregistration ids 1401 to 1404 follow the verification-code pattern: success sends
            // a localized string, failure maps the Error.
            1401 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_SEND_DEREGISTER_CODE_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.message_send)
                LiveDataBus.get("account_send_deregister_code").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            1402 -> {
                try {
                    XLog.d(TAG, "HD_MSG_ACCOUNT_SEND_DEREGISTER_CODE_FAILED_VALUE")
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("account_send_deregister_code").postValue(reqResult)
                    XLog.d(TAG, "%s", reqResult.errorMsg)
                } catch (e: InvalidProtocolBufferException) {
                    // Unlike earlier caught branches, the parse error is logged through XLog
                    // rather than printed as a stack trace.
                    XLog.d(TAG, "%s", e.message)
                }
            }
            1403 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_DEREGISTER_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.unregister_success)
                LiveDataBus.get("account_deregister").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            1404 -> {
                try {
                    XLog.d(TAG, "HD_MSG_ACCOUNT_DEREGISTER_FAILED_VALUE")
                    val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                    val reqResult = ReqResult<Any>()
                    reqResult.status = 0
                    reqResult.errorMsg = getErrorMsgByCode(appError)
                    LiveDataBus.get("account_deregister").postValue(reqResult)
                    XLog.d(TAG, "%s", reqResult.errorMsg)
                } catch (e: InvalidProtocolBufferException) {
                    XLog.d(TAG, "%s", e.message)
                }
            }

            //VERSION
            40 -> {
                // Version check success posts the parsed LatestVersionInfo as data; parse errors
                // are not caught.
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LatestVersionInfo.parseFrom(data.buffer)
                LiveDataBus.get("upgrade_request_latestversion").postValue(reqResult)
            }
            // Version check failure ignores any server error and always reports the fixed
            // check_update_failed text.
            41 -> {
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = LeiaBoxUtils.getContext().getString(R.string.check_update_failed)
                LiveDataBus.get("upgrade_request_latestversion").postValue(reqResult)
            }
            //SYSTEM
            31 -> {
                XLog.d(TAG, "HD_MSG_SYSTEM_NOTIFICATION")
                // Only non-null text is posted on system_notification, so observers never receive
                // null from this branch; the string itself is posted, not a ReqResult.
                data.string?.let {
                    LiveDataBus.get("system_notification").postValue(data.string)
                }
            }
            // QR code success decodes the buffer into a Bitmap, as in id 5 but on its own channel.
            25 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_REQUEST_QRCODE_SUCCESS")
                val bitmapArray = data.buffer
                // The not-null assertion makes a null buffer throw NullPointerException here,
                // unlike id 5, which falls back to length 0.
                val bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray!!.size)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = bitmap
                LiveDataBus.get("account_request_qrcode").postValue(reqResult)
            }
            26 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_REQUEST_QRCODE_FAILED")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("account_request_qrcode").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            // URL-scheme QR code success repeats the decode of id 25, including the not-null
            // assertion on the buffer, and posts on url_scheme_request_qrcode.
            70 -> {
                XLog.d(TAG, "HD_MSG_URL_SCHEME_REQUEST_QRCODE_SUCCESS")
                val bitmapArray = data.buffer
                val bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray!!.size)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = bitmap
                LiveDataBus.get("url_scheme_request_qrcode").postValue(reqResult)
            }
            71 -> {
                XLog.d(TAG, "HD_MSG_URL_SCHEME_REQUEST_QRCODE_FAILED")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("url_scheme_request_qrcode").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            // Push signalling invites are parsed only for logging; nothing is posted, so no
            // observer is told of this id.
            65 -> {
                XLog.d(TAG, "HD_MSG_CALL_HANDLE_PUSH_SIGNALING_INVITE_NOTIFY")
                val pushNewMessage = PushNewMessage.parseFrom(data.buffer)
                XLog.d(TAG, "pushNewMessage：msgMode:" + pushNewMessage.msgMode + "msgType:" + pushNewMessage.msgType + "peerId:" + pushNewMessage.peerId)
            }
            // New chat pushes are posted inside a ReqResult with the parsed PushNewMessage as
            // data.
            404 -> {
                XLog.d(TAG, "HD_MSG_CHAT_HANDLE_PUSH_NEW_MESSAGE")
                val pushNewMessage = PushNewMessage.parseFrom(data.buffer)
                XLog.d(TAG, "pushNewMessage：msgMode:" + pushNewMessage.msgMode + "msgType:" + pushNewMessage.msgType)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = pushNewMessage
                LiveDataBus.get("push_new_message").postValue(reqResult)
            }
            // Session state changes are filtered by state and by the session MainActivity
            // currently shows, held in its static mSessionId; states other than 2, 4 and 5 are
            // only logged.
            60 -> {
                XLog.d(TAG, "HD_MSG_CALL_SESSION_STATE_CHANGED")
                val sessionStateInfo = SessionStateInfo.parseFrom(data.buffer)
                XLog.d(TAG, "session state: %s id: %s", Enums.CallSessionState.forNumber(sessionStateInfo.sessionState), sessionStateInfo.sessionId)
                // forNumber in the log above only names the state for logging; this switch uses
                // the raw integer.
                when (sessionStateInfo.sessionState) {
                    2 -> {
                        // State 2 posts only for an incoming call in a session that is known to
                        // the call manager and differs from MainActivity.mSessionId, and also
                        // wakes and unlocks the device through AMUtils; an unknown session id
                        // yields null and nothing is posted.
                        val session = LeiaBoxUtils.getCallManager().getSessionById(sessionStateInfo.sessionId)
                        // 只处理非当前会话的呼入
                        if (session != null && session.sessionId != MainActivity.mSessionId && session.callType == Enums.CallType.INCOMING) {
                            LiveDataBus.get("call_session_state_changed").postValue(sessionStateInfo)
                            AMUtils.wakeUpAndUnlock()
                        }
                    }
                    // State 4 is forwarded only when it belongs to the session MainActivity is
                    // showing.
                    4 -> {
                        if (MainActivity.mSessionId == sessionStateInfo.sessionId) {
                            LiveDataBus.get("call_session_state_changed").postValue(sessionStateInfo)
                        }
                    }
                    // State 5 is forwarded for any session, with no session filter.
                    5 -> {
                        LiveDataBus.get("call_session_state_changed").postValue(sessionStateInfo)
                    }
                }
            }
            // Ids 61, 62 and 63 post only the nested userInfo, and only when the session id equals
            // MainActivity.mSessionId; events for any other session are dropped after parsing.
            61 -> {
                XLog.d(TAG, "HD_MSG_CALL_USER_JOINED")
                val sessionUserStateInfo = SessionUserStateInfo.parseFrom(data.buffer)
                if (sessionUserStateInfo.sessionId == MainActivity.mSessionId) {
                    val channelUserStateInfo = sessionUserStateInfo.userInfo
                    XLog.d(TAG, "用户userId: %s 加入, mic: %b ,speaker: %b ,video: %b",
                        channelUserStateInfo.userID, channelUserStateInfo.isMicOpen,
                        channelUserStateInfo.isSpeakerOpen, channelUserStateInfo.isVideoOpen)
                    LiveDataBus.get("call_user_joined").postValue(channelUserStateInfo)
                }
            }
            // State changes of a participant use the same current-session filter; the log resolves
            // sessionState and stateReason through forNumber only for readability.
            62 -> {
                XLog.d(TAG, "HD_MSG_CALL_USER_STATE_CHANGED")
                val sessionUserStateInfo = SessionUserStateInfo.parseFrom(data.buffer)
                if (sessionUserStateInfo.sessionId == MainActivity.mSessionId) {
                    val channelUserStateInfo = sessionUserStateInfo.userInfo
                    XLog.d(TAG, "通话中用户状态变更 userId: %s, mic: %b ,speaker: %b ,video: %b, deviceType: %s, sessionState: %s, stateReason: %s",
                        channelUserStateInfo.userID, channelUserStateInfo.isMicOpen,
                        channelUserStateInfo.isSpeakerOpen, channelUserStateInfo.isVideoOpen,
                        channelUserStateInfo.deviceType,
                        Enums.UserSessionState.forNumber(channelUserStateInfo.sessionState),
                        Enums.StateReason.forNumber(channelUserStateInfo.stateReason))
                    LiveDataBus.get("call_user_state_changed").postValue(channelUserStateInfo)
                }
            }
            // A participant leaving is posted on call_user_quited under the same filter.
            63 -> {
                XLog.d(TAG, "HD_MSG_CALL_USER_QUITED")
                val sessionUserStateInfo = SessionUserStateInfo.parseFrom(data.buffer)
                if (sessionUserStateInfo.sessionId == MainActivity.mSessionId) {
                    val channelUserStateInfo = sessionUserStateInfo.userInfo
                    XLog.d(TAG, "用户userId: %s 离开", channelUserStateInfo.userID)
                    LiveDataBus.get("call_user_quited").postValue(channelUserStateInfo)
                }
            }
            // Live stream start is signalled with a bare true; the buffer is not read.
            80 -> {
                XLog.d(TAG, "HD_MSG_LIVESTREAM_START_NOTIFY")
                LiveDataBus.get("livestream_start_notify")
                    .postValue(true)
            }
            // RTMP URL assignment posts the parsed LiveStreamUrlResponse inside a ReqResult with
            // status 1.
            85 -> {
                XLog.d(TAG, "HD_MSG_LIVESTREAM_ASSIGN_RTMPURL_SUCCESS")
                val resData = ReqResult<Any>()
                resData.status = 1
                resData.data = LiveStreamUrlResponse.parseFrom(data.buffer)
                LiveDataBus.get("livestream_assign_rtmpurl")
                    .postValue(resData)
            }
            // Four different live stream failure ids share one branch and one livestream_error
            // channel, so observers cannot tell which operation failed except from the message
            // text.
            86,
            88,
            90,
            92 -> {
                XLog.d(TAG, "HD_MSG_LIVESTREAM_OPERATION_FAILED")
                val appError = Error.parseFrom(data.buffer)
                var reqResult = ReqResult<Any>()
                // This failure branch sets status 1 rather than 0, so observers of
                // livestream_error act on errorMsg, not on status.
                reqResult.status = 1
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("livestream_error")
                    .postValue(reqResult)
            }

            /*group msg*/
            100 -> {
                // Group creation success posts the parsed GroupInfo; failure 101 posts the mapped
                // Error on the same group_create channel.
                XLog.d(TAG, "HD_MSG_GROUP_CREATE_SUCCESS")
                val groupInfo = GroupInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = groupInfo
                LiveDataBus.get("group_create").postValue(reqResult)

            }
            101 -> {
                XLog.d(TAG, "HD_MSG_GROUP_CREATE_FAILDED_VALUE")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("group_create").postValue(reqResult)
            }
            // Retreat, invite and kickout results (104 to 111) are posted as plain Booleans, true
            // for the first id of each pair and false for the second, with no error text.
            104 -> {
                XLog.d(TAG, "HD_MSG_GROUP_RETREAT_SUCCESS")
                LiveDataBus.get("group_retreat").postValue(true)
            }
            105 -> {
                XLog.d(TAG, "HD_MSG_GROUP_RETREAT_FAILDED")
                LiveDataBus.get("group_retreat").postValue(false)
            }
            // Group update success and failure 106 and 107 reuse the username-update log tags but
            // post on group_update.
            106 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_UPDATE_USERNAME_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.modify_success)
                LiveDataBus.get("group_update").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)


            }
            107 -> {
                XLog.d(TAG, "HD_MSG_ACCOUNT_UPDATE_USERNAME_FAILED")
                val appError = EntityOuterClass.Entity.Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("group_update").postValue(reqResult)
                XLog.d(TAG, "%s", reqResult.errorMsg)
            }
            108 -> {
                XLog.d(TAG, "HD_MSG_GROUP_INVITE_SUCCESS")
                LiveDataBus.get("group_invite").postValue(true)
            }
            109 -> {
                XLog.d(TAG, "HD_MSG_GROUP_INVITE_FAILDED")
                LiveDataBus.get("group_invite").postValue(false)
            }
            110 -> {
                XLog.d(TAG, "HD_MSG_GROUP_KICKOUT_SUCCESS")
                LiveDataBus.get("group_kickout").postValue(true)

            }
            111 -> {
                XLog.d(TAG, "HD_MSG_GROUP_KICKOUT_FAILDED")
                LiveDataBus.get("group_kickout").postValue(false)
            }
            // A group list update is signalled on chat_new_message_notify with a bare true.
            121 -> {
                XLog.d(TAG, "HD_MSG_GROUP_LIST_UPDATE_NOTIFY")
                LiveDataBus.get("chat_new_message_notify").postValue(true)
            }
            // Cooperation mode changes post the parsed ChannelCooperationInfo directly, without a
            // ReqResult.
            200 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_MODE_CHANGE")
                val channelCooperationInfo = ChannelCooperationInfo.parseFrom(data.buffer)
                LiveDataBus.get("channel_cooperation_mode_change").postValue(channelCooperationInfo)
            }
            // Cooperation failures 201 to 205 each post an ActionResult whose type tells observers
            // which feature failed and whose description is a localized message; the buffer is
            // never read.
            201 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_MARK_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.MARK
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_mark_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            202 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_FREEZE_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.FREEZE
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_freeze_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            203 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_BOARD_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.BOARD
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_whiteboard_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            204 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_SLAM_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.SLAM
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_slam_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            205 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_SCREEN_SHARE_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.SCREEN_SHARING
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_screensharing_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            // Host-transfer notices use the same ActionResult shape and the same
            // channel_operation_result channel as the failures above, distinguished only by type
            // TRANSFER_HOST.
            206 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_COOPERATION_TRANSFER_HOST_NOTIFY")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.TRANSFER_HOST
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_transfer_host_notify)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            // Drawing data is forwarded to observers only when it came from another user.
            300 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWDATA")
                val drawDataWebNotify = DrawDataWebNotify.parseFrom(data.buffer)
                // Drawing sent by this user, compared with the call manager's self id, returns
                // from onNewMessage before posting, so local strokes are not echoed back.
                if (drawDataWebNotify.controlUserId == LeiaBoxUtils.getCallManager().getSelfUserId())
                    return
                LiveDataBus.get("channel_notify_drawdata").postValue(drawDataWebNotify)
            }
            // Clear is signalled by posting a freshly built DrawDataArrayNotify with no draw data;
            // the buffer is not parsed.
            307 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR")
                val builder = DrawDataArrayNotify.newBuilder()
                builder.clearDrawDatas()
                LiveDataBus.get("channel_notify_drawclear").postValue(builder.build())
            }
            // Clear and revoke failures 304 and 303 post ActionResult typed FREEZE with their own
            // descriptions on the shared result channel.
            304 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWCLEAR_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.FREEZE
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_clear_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            // Revoke posts the parsed DrawDataArrayNotify on its own channel.
            302 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWREVOKE")
                val drawDataArrayNotify = DrawDataArrayNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_drawrevoke").postValue(drawDataArrayNotify)
            }
            303 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_DRAWREVOKE_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.FREEZE
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_revoke_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            // Marks, camera zoom and remote control (305, 310, 314) each post their parsed
            // protobuf unwrapped on a dedicated channel.
            305 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_MARK")
                val syncMarkNotify = SyncMarkNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_mark").postValue(syncMarkNotify)
            }
            310 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_CAMERA_ZOOM")
                val cameraZoomNotify = CameraZoomNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_camera_zoom").postValue(cameraZoomNotify)
            }
            314 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL_VALUE")
                val remoteControl = RemoteControl.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_remote_control").postValue(remoteControl)
            }
            // Remote control failure reports ActionResult type REMOTE_CONTROL.
            315 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_REMOTE_CONTROL_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.REMOTE_CONTROL
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_remote_control_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            // 2D SLAM mark additions post the parsed SlamMarkNotify.
            316 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK")
                val slamMarkNotify = SlamMarkNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_slam_2d_mark").postValue(slamMarkNotify)
            }
            // Removal of a single 2D mark posts the parsed DrawRevokeNotify on
            // channel_notify_slam_2d_mark_remove.
            318->{
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_REMOVE")
                val drawRevokeNotify = DrawRevokeNotify.parseFrom(data.buffer)
                LiveDataBus.get("channel_notify_slam_2d_mark_remove").postValue(drawRevokeNotify)
            }
            319 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_REMOVE_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.SLAM
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_slam_revoke_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            // Clearing all marks posts a default DrawRevokeNotify on the same removal channel as
            // id 318, so observers see it only as a removal message with no fields set.
            320 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_CLEAR")
                val builder = DrawRevokeNotify.newBuilder()
                builder.clear()
                LiveDataBus.get("channel_notify_slam_2d_mark_remove").postValue(builder.build())
            }
            321 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_NOTIFY_SLAM_2D_MARK_CLEAR_FAILDED")
                val actionResult = ActionResult()
                actionResult.type = ActionResult.ACTION_TYPE.SLAM
                actionResult.description = LeiaBoxUtils.getContext().getString(R.string.label_slam_clear_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(actionResult)
            }
            // Progress text is forwarded only when non-null, as a bare string.
            352 -> {
                XLog.d(TAG, "HD_MSG_CHANNEL_PROGRESS_NOTIFY %s", data.string)
                data.string?.let {
                    LiveDataBus.get("channel_progress_notify").postValue(data.string)
                }
            }
            // New channel messages and status changes (353, 354) both parse ChannelMsgInfo and
            // post it unwrapped on separate channels.
            353->{
                XLog.d(TAG, "HD_MSG_CHANNEL_NEW_MESSAGE_NOTIFY")
                val channelMsgInfo = ChannelMsgInfo.parseFrom(data.buffer)
                LiveDataBus.get("channel_new_message_notify").postValue(channelMsgInfo)
            }
            354->{
                XLog.d(TAG, "HD_MSG_CHANNEL_MESSAGE_STATUS_CHANGE")
                val channelMsgInfo = ChannelMsgInfo.parseFrom(data.buffer)
                LiveDataBus.get("channel_message_status_change").postValue(channelMsgInfo)
            }
            // Cross-corp invite notices are wrapped in a ReqResult, unlike the unwrapped channel
            // notifications above.
            355 -> {
                XLog.d(TAG, "HD_MSG_ACROSS_INVITE_NOTIFY_VALUE")
                val inviteNotifyInfo = InviteNotifyInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = inviteNotifyInfo
                LiveDataBus.get("across_corp_invite_notify").postValue(reqResult)

            }

            // Feedback success sends a localized confirmation; failure 601 maps the Error on the
            // same channel.
            600 -> {
                XLog.d(TAG, "HD_MSG_FEEDBACK_SEND_FEEDBACK_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.commit_success)
                LiveDataBus.get("feedback_send_feedback").postValue(reqResult)
            }
            601 -> {
                XLog.d(TAG, "HD_MSG_FEEDBACK_SEND_FEEDBACK_FAILDED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("feedback_send_feedback").postValue(reqResult)
            }

            // Upload success posts the parsed UploadRspInfo.
            74 -> {
                XLog.d(TAG, "HD_MSG_UPLOAD_FILE_SUCCESS")
                val uploadRspInfo = UploadRspInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = uploadRspInfo
                LiveDataBus.get("upload_file").postValue(reqResult)
            }
            // Upload failure still posts an UploadRspInfo as data so observers can match the
            // failure to its upload by uniqueKey.
            75 -> {
                XLog.d(TAG, "HD_MSG_UPLOAD_FILE_FAILED")
                val uniqueErrorInfo = UniqueErrorInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                // The built UploadRspInfo carries only uniqueKey; its other fields keep protobuf
                // defaults. The error message comes from the Error nested inside UniqueErrorInfo.
                reqResult.data = UploadRspInfo.newBuilder().apply {
                    uniqueKey = uniqueErrorInfo.uniqueKey
                }.build()
                reqResult.errorMsg = getErrorMsgByCode(uniqueErrorInfo.error)
                LiveDataBus.get("upload_file").postValue(reqResult)
            }
            // Conference creation success posts the engine's string, the conference id, as data.
            1000 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_CREATE_SUCCESS")
                val conmfrenceId = data.string
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = conmfrenceId
                LiveDataBus.get("conference_create").postValue(reqResult)
            }
            1001 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_CREATE_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_create").postValue(reqResult)
            }
            1002 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_CANCEL_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                LiveDataBus.get("conference_cancel").postValue(reqResult)
            }
            1003 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_CANCEL_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_cancel").postValue(reqResult)
            }
            // Start success posts the parsed ConferenceDetailInfo; the same type is used by the
            // query branch 1014.
            1004 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_START_SUCCESS")
                val startConfernerceInfo = ConferenceDetailInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = startConfernerceInfo
                LiveDataBus.get("conference_start").postValue(reqResult)
            }
            1005 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_START_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_start").postValue(reqResult)
            }
            // Modify success forwards the engine's string as data.
            1006 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_MODIFY_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = data.string
                LiveDataBus.get("conference_modify").postValue(reqResult)
            }
            1007 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_MODIFY_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_modify").postValue(reqResult)
            }
            // Join success posts the parsed ConferenceJoinResponseInfo.
            1008 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_JOININ_SUCCESS")
                val conferenceJoinResponseInfo = ConferenceJoinResponseInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = conferenceJoinResponseInfo
                LiveDataBus.get("conference_joinin").postValue(reqResult)
            }
            // Join failure differs from the other conference failures by also setting a fixed
            // errorCode.
            1009 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_JOININ_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                // errorCode is 22009 whatever the server's errCode was; errorMsg still reflects
                // the server error through getErrorMsgByCode.
                reqResult.errorCode = 22009//加入会议失败
                LiveDataBus.get("conference_joinin").postValue(reqResult)
            }
            1010 -> {
                // Stop success carries no data, only status 1.
                XLog.d(TAG, "HD_MSG_CONFERENCE_STOP_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                LiveDataBus.get("conference_stop").postValue(reqResult)
            }
            1011 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_STOP_FAILED_VALUE")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_stop").postValue(reqResult)
            }
            1012 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_CONFIRM_INVITE_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                LiveDataBus.get("conference_confirm_invite").postValue(reqResult)
            }
            1013 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_CONFIRM_INVITE_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_confirm_invite").postValue(reqResult)
            }
            // Query success posts the parsed ConferenceDetailInfo on conference_query_specific.
            1014 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_QUERY_SPECIFIC_SUCCESS")
                val queryConferenceInfo = ConferenceDetailInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = queryConferenceInfo
                LiveDataBus.get("conference_query_specific").postValue(reqResult)
            }
            1015 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_QUERY_SPECIFIC_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_query_specific").postValue(reqResult)
            }
            // Add member success carries no data; failure 1019 maps the Error.
            1018 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_ADD_MEMBER_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                LiveDataBus.get("conference_add_member").postValue(reqResult)
            }
            1019 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_ADD_MEMBER_BEFORE_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_add_member").postValue(reqResult)
            }
            // Remove member success forwards the engine's string as data.
            1020 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_REMOVE_MEMBER_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = data.string
                LiveDataBus.get("conference_remove_member").postValue(reqResult)
            }
            1021 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_REMOVE_MEMBER_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_remove_member").postValue(reqResult)
            }
            // Add and delete role successes (1022, 1024) send the same localized commit_success
            // text as data.
            1022 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_ADD_ROLE_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.commit_success)
                LiveDataBus.get("conference_add_role").postValue(reqResult)
            }
            1023 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_ADD_ROLE_FAILED_VALUE")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_add_role").postValue(reqResult)
            }
            1024 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_DEL_ROLE_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.commit_success)
                LiveDataBus.get("conference_del_role").postValue(reqResult)
            }
            1025 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_DEL_ROLE_FAILED_VALUE")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_del_role").postValue(reqResult)
            }
            // Role transfer success sends a host-transferred message as data.
            1028 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_TRANSFER_ROLE_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = LeiaBoxUtils.getContext().getString(R.string.host_transferred_successfully)
                LiveDataBus.get("conference_transfer_role").postValue(reqResult)
            }
            1029 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_TRANSFER_ROLE_FAILED_VALUE")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_transfer_role").postValue(reqResult)
            }
            // Role requests and replies (1030, 1031) are wrapped in a ReqResult with status 1 and
            // the parsed message as data.
            1030 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_ROLE_REQUEST_NTY_VALUE")
                val conferenceRoleRequestNty = ConferenceRoleRequestNty.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = conferenceRoleRequestNty
                LiveDataBus.get("conference_role_request_nty").postValue(reqResult)
            }
            // Kickout success carries no data; failure 1041 maps the Error.
            1040 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_KICKOUT_MEMBER_SUCCESS_VALUE")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                LiveDataBus.get("conference_kickout_member").postValue(reqResult)
            }
            1041 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_KICKOUT_MEMBER_FAILED_VALUE")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_kickout_member").postValue(reqResult)
            }
            1031 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_ROLE_REQUEST_REPLY_VALUE")
                val conferenceRoleRequestReply = ConferenceRoleRequestReply.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = conferenceRoleRequestReply
                LiveDataBus.get("conference_role_request_reply").postValue(reqResult)
            }
            // Attachment delete and update successes forward the engine's string as data.
            1034 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_DEL_ATTACHMENTS_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = data.string
                LiveDataBus.get("conference_del_attachments").postValue(reqResult)
            }
            // Attachment failures put the uniqueKey in data so observers can tell which attachment
            // failed, and take the message from the nested Error.
            1035 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_DEL_ATTACHMENTS_FAILED")
                val delAttachmentsFailedInfo = UniqueErrorInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.data = delAttachmentsFailedInfo.uniqueKey
                reqResult.errorMsg = getErrorMsgByCode(delAttachmentsFailedInfo.error)
                LiveDataBus.get("conference_del_attachments").postValue(reqResult)
            }
            1036 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_UPDATE_ATTACHMENTS_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = data.string
                LiveDataBus.get("conference_update_attachments").postValue(reqResult)
            }
            1037 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_UPDATE_ATTACHMENTS_FAILED")
                val updateAttachmentsFailedInfo = UniqueErrorInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.data = updateAttachmentsFailedInfo.uniqueKey
                reqResult.errorMsg = getErrorMsgByCode(updateAttachmentsFailedInfo.error)
                LiveDataBus.get("conference_update_attachments").postValue(reqResult)
            }
            // Query success posts only the repeated attachment list, not the AttachmentList
            // wrapper.
            1038 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_QUERY_ATTACHMENTS_SUCCESS")
                val attachmentList = AttachmentList.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = attachmentList.attachmentInfoListList
                LiveDataBus.get("conference_query_attachments").postValue(reqResult)
            }
            1039 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_QUERY_ATTACHMENTS_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("conference_query_attachments").postValue(reqResult)
            }
            // Conference update notices post the parsed ConferenceUpdateNty unwrapped.
            1042 -> {
                XLog.d(TAG, "HD_MSG_CONFERENCE_UPDATE_NOTIFY")
                val conferenceUpdateNty = ConferenceUpdateNty.parseFrom(data.buffer)
                LiveDataBus.get("conference_update_notify").postValue(conferenceUpdateNty)
            }
            // Tag creation success posts the parsed TagInfo; failure 1101 sets data to null and
            // maps the Error.
            1100 -> {
                XLog.d(TAG, "HD_MSG_TAG_CREATE_SUCCESS:")
                val tagInfo = TagInfo.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = tagInfo
                LiveDataBus.get("tag_create").postValue(reqResult)
            }
            1101 -> {
                XLog.d(TAG, "HD_MSG_TAG_CREATE_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.data = null
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("tag_create").postValue(reqResult)
            }
            // Tag list results are copied into a new ArrayList before posting, so observers
            // receive a mutable list rather than the protobuf's repeated field; id 1104 does the
            // same for queries.
            1102 -> {
                XLog.d(TAG, "HD_MSG_TAG_REQUEST_LIST_CUR_CORP_SUCCESS")
                val tagList = TagList.parseFrom(data.buffer)
                val list = ArrayList<TagInfo>()
                list.addAll(tagList.tagInfoListList)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = list
                LiveDataBus.get("tag_request_list").postValue(reqResult)
            }
            1103 -> {
                XLog.d(TAG, "HD_MSG_TAG_REQUEST_LIST_CUR_CORP_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.data = null
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("tag_request_list").postValue(reqResult)
            }
            1104 -> {
                XLog.d(TAG, "HD_MSG_TAG_QUERY_LIST_SUCCESS")
                val tagList = TagList.parseFrom(data.buffer)
                val list = java.util.ArrayList<TagInfo>()
                list.addAll(tagList.tagInfoListList)
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = list
                LiveDataBus.get("tag_query_list").postValue(reqResult)
            }
            1105 -> {
                XLog.d(TAG, "HD_MSG_TAG_QUERY_LIST_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.data = null
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("tag_query_list").postValue(reqResult)
            }
            // Short-link and original-link successes (1200, 1202) forward the engine's string;
            // their failures map the Error on the same channels.
            1200 -> {
                XLog.d(TAG, "HD_MSG_GET_SHORT_LINK_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = data.string
                LiveDataBus.get("get_short_link").postValue(reqResult)
            }
            1201 -> {
                XLog.d(TAG, "HD_MSG_GET_SHORT_LINK_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("get_short_link").postValue(reqResult)
            }
            1202 -> {
                XLog.d(TAG, "HD_MSG_GET_ORIGINAL_LINK_SUCCESS")
                val reqResult = ReqResult<Any>()
                reqResult.status = 1
                reqResult.data = data.string
                LiveDataBus.get("get_original_link").postValue(reqResult)
            }
            1203 -> {
                XLog.d(TAG, "HD_MSG_GET_ORIGINAL_LINK_FAILED")
                val appError = Error.parseFrom(data.buffer)
                val reqResult = ReqResult<Any>()
                reqResult.status = 0
                reqResult.errorMsg = getErrorMsgByCode(appError)
                LiveDataBus.get("get_original_link").postValue(reqResult)
            }
            else->{}
        }

    }


    /**
     * Turns a server Error into display text: three error codes map to localized strings, and
     * every other code returns the server's own errMsg unchanged.
     */
    private fun getErrorMsgByCode(error: Error): String {
        // Example: errCode 28 returns the localized timeout message, errCode -2 the token_expired
        // text shared with IM id 56, and errCode 21009 returns errMsg as sent, which the
        // cross-corp branches then adjust themselves.
        return when (error.errCode) {
            -2 -> LeiaBoxUtils.getContext().getString(R.string.token_expired)
            6 -> LeiaBoxUtils.getContext().getString(R.string.exception_message_no_connection)
            28 -> LeiaBoxUtils.getContext().getString(R.string.exception_message_timeout)
            else -> error.errMsg
        }
    }

}
