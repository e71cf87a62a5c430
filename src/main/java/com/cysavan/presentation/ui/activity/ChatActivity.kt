/*
 * Runs one chat screen. It reads the conversation id, type and input mode from the launching
 * intent, shows messages in a reversed list where index 0 is the newest, and sends text or starts
 * calls through ChatViewModel. Results come back asynchronously over LiveDataBus channels: paged
 * history, new messages, status changes, call-channel state, conference joins and short-link
 * lookups. Each has an inner observer that updates the adapter or navigates. Page-scoped observers
 * are attached on resume and removed on pause, while the new-message and call-channel observers
 * stay attached until back is pressed or the activity is destroyed. totalMessage and
 * lastMsgTimeStamp are shared paging state: the first is where older pages are inserted, the
 * second the timestamp sent with the next page request.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.manager.IMManager
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.imui.adapter.ChatAdapter
import com.cysavan.imui.bean.Message
import com.cysavan.imui.bean.MsgType
import com.cysavan.imui.bean.TextMsgBody
import com.cysavan.imui.util.ChatUiHelper
import com.cysavan.imui.util.HttpPatternUtil
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ChatViewModel
import com.cysavan.presentation.ui.widget.dialog.MaxConferenceMemberDialog
import com.cysavan.presentation.ui.widget.smartpopupwindow.SmartPopupWindow
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.Base64Utils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.StringUtils
import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.internal.CancelAdapt

class ChatActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, CancelAdapt {
    override var TAG = "ChatActivity"
    companion object{
        /**
         * Request codes. REQUEST_CALL_CODE is handed to makeCall and matched in onActivityResult
         * to read the invited user ids.
         */
        const val REQUEST_CODE_IMAGE = 0x00
        const val REQUEST_CODE_VIDEO = 1111
        const val REQUEST_CODE_FILE = 2222
        const val REQUEST_CALL_CODE = 3333
        const val REQUEST_CODE_ADD_MEMBER = 4444
        const val REQUEST_CODE_KICKOUT_MEMBER = 5555
        const val REQUEST_CODE_MEMBER = 6666
        /**
         * Page size sent with every requestPageUp call, both for the first load and for each
         * pull-to-refresh.
         */
        const val REQUEST_MESSAGE_COUNT = 20

        const val CHAT_TYPE_VIDEO = 0x01
        const val CHAT_TYPE_TEXT = 0x02
    }

    /**
     * Created on first use. initData also registers it as a lifecycle observer so it follows this
     * activity's lifecycle.
     */
    private val mViewModel by lazy { ViewModelProvider(this).get(ChatViewModel::class.java) }
    private lateinit var mAdapter: ChatAdapter

    /**
     * Conversation id from the intent extra "id". When it is null, no history, channel list,
     * detail screen or history call is requested.
     */
    private var mGroupId: String? = null
    /**
     * Conversation type from the extra "type". A value of 0 treats mGroupId as a single contact:
     * the detail button is hidden, and sending or calling is refused while that contact's status
     * is 0. Any other value shows the detail button.
     */
    private var type = 0
    /**
     * Set only by CallChannelStatusChangeObserver on a successful result with data, and read by
     * the join-call bar to enter the running call. It is not cleared when the bar is hidden.
     */
    private var mChannelInfo: EntityOuterClass.Entity.ChannelInfo? = null
    private val mChatMessageStatusChangeObserver by lazy { ChatMessageStatusChangeObserver() }
    private val mChatPageMessageNtyObserver by lazy { ChatPageMessageNotifyObserver() }
    private val mChatNewMessageNtyObserver by lazy { ChatNewMessageNotifyObserver() }
    private val mCallChannelStatusChangeObserver by lazy { CallChannelStatusChangeObserver() }
    private val mConferenceJoinInObserver by lazy { ConferenceJoinInObserver() }
    private val mConferenceDetailObserver by lazy { ConferenceDetailObserver() }

    /**
     * Count of messages already in the adapter from history pages and new messages. Older pages
     * are inserted at this index, which in the reversed list sits above everything loaded so far.
     */
    private var totalMessage = 0 //记录当前消息总个数
    /**
     * Paging cursor passed to requestPageUp. It stays 0 until the first non-empty history page or
     * the first new message sets it.
     */
    private var lastMsgTimeStamp: Long = 0

    private val mOriginalLinkObserver by lazy { OriginalLinkObserver() }

    private var mGroupMembers = mutableListOf<EntityOuterClass.Entity.ContactBaseInfo>()

    /**
     * Input mode from the extra "mode". A value of 2 shows the text field and hides the call
     * button; any other value hides the field and shows the call button. img_chat_type toggles it
     * between 1 and 2.
     */
    var currentMode = 1 // MODE_TEXT = 1

    /**
     * Kept so onDestroy can detach the watcher from et_content.
     */
    private lateinit var textWatcher: TextWatcher

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun initData() {
        // The view model is registered as a lifecycle observer before onStart is called on it
        // directly.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        type = intent.getIntExtra("type", 0)
        mGroupId = intent.getStringExtra("id")
        currentMode = intent.getIntExtra("mode",1)
        // Text input mode: the send button appears only if the field already holds non-blank text.
        // The keyboard is opened in a coroutine after a 1000 ms delay rather than at once.
        if(currentMode == 2) {
            img_chat_type.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_type_call))
            tv_call.visibility = View.GONE
            if (!et_content.text.toString().isBlank()) {
                btn_send.visibility = View.VISIBLE
            }
            et_content.visibility = View.VISIBLE
            et_content.requestFocus()
            //自动弹出键盘
            launch {
                delay(1000)
                EmoticonsKeyboardUtils.openSoftKeyboard(et_content)
            }
        }else{
            img_chat_type.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_type_text))
            tv_call.visibility = View.VISIBLE
            btn_send.visibility = View.GONE
            et_content.visibility = View.GONE
            et_content.clearFocus()
        }

        // getGroupDetail returns the member list that replaces the empty default.
        mGroupId?.let {
            mGroupMembers = mViewModel.getGroupDetail(it, type)
        }

        // For type 0 the detail button is INVISIBLE, so it still takes its space, and contact
        // details for mGroupId are requested from the contact manager.
        if (type == 0) {
            tvToolbarEnd.visibility = View.INVISIBLE
            LeiaBoxUtils.getContactManager().requestCorpContactDetails(false, mGroupId)
        } else {
            tvToolbarEnd.visibility = View.VISIBLE
            tvToolbarEnd.text = getString(R.string.label_chat_detail)
        }
    }

    override fun initView() {
        // The adapter starts empty; history pages and new messages are added by the observers
        // below.
        mAdapter = ChatAdapter(HiGlideApp.with(LeiaBoxUtils.getContext()), mutableListOf())
        val linearLayoutManager = LinearLayoutManager(this)
        // reverseLayout together with stackFromEnd puts adapter index 0 at the bottom, so index 0
        // is the newest message. New messages go to the start, and older pages go after
        // totalMessage.
        linearLayoutManager.reverseLayout = true
        linearLayoutManager.stackFromEnd = true
        rv_chat_list.layoutManager = linearLayoutManager
        rv_chat_list.adapter = mAdapter
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        tvToolbarEnd.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                mGroupId?.let {
                    Navigator.navigateToChatDetail(this@ChatActivity, it, type)
                }
            }
        })
        swipe_chat.setOnRefreshListener(this)
        // ChatUiHelper ties the content layout, text field and bottom panel together; its hide
        // calls are used by the list's touch listener.
        val chatUiHelper = ChatUiHelper.with(this)
        chatUiHelper.bindContentLayout(llContent)
            .bindEditText(et_content)
            .bindBottomLayout(bottom_layout)
        // When the list's bottom edge moves up, for example because the keyboard opened, the list
        // scrolls back to index 0 so the newest message stays visible.
        rv_chat_list.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom < oldBottom) {
                rv_chat_list.post {
                    runOnUiThread {
                        rv_chat_list.scrollToPosition(0)
                    }
                }
            }
        }
        // Touching the list hides the bottom panel and keyboard. Returning false leaves the touch
        // to the list so it still scrolls.
        rv_chat_list.setOnTouchListener { v, event ->
            chatUiHelper.hideBottomLayout(false)
            chatUiHelper.hideSoftInput()
            et_content.clearFocus()
            false
        }
        btn_send.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // For a single contact, nothing is sent while the contact's status is 0; a hint
                // toast is shown instead.
                if (type == 0) {
                    val contactBaseInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(mGroupId)
                    if (contactBaseInfo.status == 0) {
                        ToastUtils.show(R.string.unregist_call_hint)
                        return
                    }
                }
                //分割超过最大字符限制，分多条发送
                val messages = StringUtils.getStrList(et_content.text.toString(), 995)
                for (message in messages) {
                    mViewModel.sendTextMessage(message)
                }
                et_content.setText("")
            }
        })
        tv_call.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Same status 0 check as sending. makeCall gets REQUEST_CALL_CODE so its result
                // can be matched in onActivityResult.
                if (type == 0) {
                    val contactBaseInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(mGroupId)
                    if (contactBaseInfo.status == 0) {
                        ToastUtils.show(R.string.unregist_call_hint)
                        return
                    }
                }
                mViewModel.makeCall(this@ChatActivity, REQUEST_CALL_CODE)
            }

        })
        img_chat_type.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Toggles currentMode between 1 and 2 and swaps the visible controls to match
                // initData. Leaving text mode closes the keyboard after 1000 ms; entering it
                // neither requests focus nor opens the keyboard.
                if (currentMode == 2) {
                    currentMode = 1
                    img_chat_type.setImageDrawable(ContextCompat.getDrawable(this@ChatActivity, R.drawable.chat_type_text))
                    tv_call.visibility = View.VISIBLE
                    btn_send.visibility = View.GONE
                    et_content.visibility = View.GONE
                    et_content.clearFocus()
                    launch {
                        delay(1000)
                        EmoticonsKeyboardUtils.closeSoftKeyboard(et_content)
                    }

                }else{
                    currentMode = 2
                    img_chat_type.setImageDrawable(ContextCompat.getDrawable(this@ChatActivity, R.drawable.chat_type_call))
                    tv_call.visibility = View.GONE
                    if (!et_content.text.toString().isBlank()) {
                        btn_send.visibility = View.VISIBLE
                    }
                    et_content.visibility = View.VISIBLE
                }
            }
        })
        // Observers are attached here, after mAdapter exists, because their callbacks write to it.
        registerLifeCycleObserver()
        registerForeverObserver()
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (position == -1) return@setOnItemChildClickListener
            val messageInfo = mAdapter.data[position]
            if (view.id == R.id.chat_item_header) {
                Navigator.navigateContactToDetail(this, messageInfo.userId)
            } else if (view.id == R.id.chat_item_layout_content) {
                // A click on a text bubble follows the first link in the text, and a click on a
                // call history item calls the recorded members again. Other types do nothing.
                when (messageInfo.msgType) {
                    MsgType.TEXT -> {
                        val msgBody = messageInfo.body as TextMsgBody
                        decodingLink(msgBody.message)
                    }
                    MsgType.CALL_HISTORY -> {
                        XLog.i(TAG, "click call history")
                        mGroupId?.let {
                            mViewModel.makeCallFromHistory(this, it, messageInfo.callMember)
                        }
                    }
                    else -> {}
                }
            }
        }

        // A long press on a text bubble opens the copy popup. The listener returns true for every
        // item and view.
        mAdapter.setOnItemChildLongClickListener { adapter, view, position ->
            var messageInfo = mAdapter.data[position]
            if (view.id == R.id.chat_item_layout_content) {
                when (messageInfo.msgType) {
                    MsgType.TEXT -> {
                        val msgBody = messageInfo.body as TextMsgBody
                        copyMsg(view, msgBody.message)
                    }
                    else -> {}
                }
            }
            return@setOnItemChildLongClickListener true
        }
        // Enters the running call from mChannelInfo only while the IM connection is in the
        // connected state; otherwise a network toast is shown. Nothing happens before a channel
        // has been reported.
        tv_joinCall.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                mChannelInfo?.let { channel ->
                    val imManager = LeiaBoxUtils.getIMManager()
                    if (imManager.imState == IMManager.IMState.IM_CONNECTED_STATE) {
                        XLog.e(
                            TAG,
                            "sessionSource:%d, sourceId:%s, roomId:%s, roomKey:%s",
                            channel.sessionSource,
                            channel.srcId,
                            channel.roomId,
                            channel.roomKey
                        )
                        Navigator.navigateToInCallByChannelId(
                            this@ChatActivity,
                            channel.sessionSource,
                            channel.srcId,
                            channel.roomId,
                            channel.roomKey
                        )
                    } else {
                        ToastUtils.show(getString(R.string.label_network_unavailable))
                    }
                }
            }
        })

        // Shows btn_send when the text becomes non-blank and hides it when blank. This local name
        // shadows the field, which is assigned at the end so onDestroy can remove the watcher.
        var textWatcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(!(s.toString().isBlank())) {
                    if (btn_send.visibility == View.GONE) {
                        btn_send.visibility = View.VISIBLE
                    }
                }
                if(s.toString().isBlank()) {
                    if (btn_send.visibility == View.VISIBLE) {
                        btn_send.visibility = View.GONE
                    }
                }
            }
        }
        et_content.addTextChangedListener(textWatcher)
        this.textWatcher = textWatcher
    }

    /**
     * Looks at the text from the first "http" to the end of the message. A server-domain openApp
     * link starts a call directly. A server-domain /o/ link is resolved through
     * requestOriginalLink and finished in OriginalLinkObserver. Any other link opens in a browser.
     * Messages without "http" are ignored.
     */
    private fun decodingLink(message: String?) {
        if (message.isNullOrEmpty()) return
        if (message.indexOf("http") == -1) return
        // Any trailing text after the link stays in subMessage. skipBrowser extracts the URL again
        // with HttpPatternUtil, but the other two routes use the string as it is.
        val subMessage = message.subSequence(message.indexOf("http"), message.length)
        XLog.i(TAG, "subMessage:$subMessage")
        val serverAddress = LeiaBoxUtils.getSettingManager().getServerDomain()
        XLog.i(TAG, "serverAddress:$serverAddress")
        if (subMessage.contains("$serverAddress/hiapigw/qrcode/openApp")) {
            skipCalling(subMessage.toString())
        } else if (subMessage.contains("$serverAddress/o/")) {
            mViewModel.requestOriginalLink(subMessage.toString())
        } else {
            skipBrowser(subMessage.toString())
        }
    }

    /**
     * These two observers stay attached while paused, so call state and new messages keep arriving
     * in the background. They are removed in onBackPressed or onDestroy.
     */
    private fun registerForeverObserver() {
        // 全局监听呼叫状态的改变
        LiveDataBus.get("call_channel_status_changed")
            .observeForever(mCallChannelStatusChangeObserver)
        // 全局监听有没有新的信息过来
        LiveDataBus.get("chat_new_message_notify_chat").observeForever(mChatNewMessageNtyObserver)
    }

    /**
     * Called from initListener and again on each onResume. onPause removes all five, so page,
     * status, conference and link results reach this screen only while it is in the foreground.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("chat_page_message_notify").observe(this, mChatPageMessageNtyObserver)
        LiveDataBus.get("chat_message_status_change").observe(this, mChatMessageStatusChangeObserver)
        LiveDataBus.get("conference_joinin").observe(this, mConferenceJoinInObserver)
        LiveDataBus.get("conference_query_specific").observe(this, mConferenceDetailObserver)
        LiveDataBus.get("get_original_link").observe(this, mOriginalLinkObserver)
    }

    /**
     * Fires an ACTION_VIEW intent for the URL that HttpPatternUtil extracts from the text.
     */
    private fun skipBrowser(urlStr: String) {
        val url = HttpPatternUtil.getUrlByStr(urlStr)
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val contentUrl = Uri.parse(url)
        intent.data = contentUrl
        startActivity(intent)
    }

    /**
     * The link's "url" query value is Base64 text of a second URI, whose "userId" names the person
     * to call. Empty values stop silently, and your own id shows a toast instead of calling.
     * Missing user info throws at the !!.
     */
    private fun skipCalling(subMessage: String) {
        val uri: Uri = Uri.parse(subMessage)
        val certificate = uri.getQueryParameter("url")
        if (certificate.isNullOrEmpty()) return
        val decodeUri = Uri.parse(Base64Utils.decode(certificate))
        val userId = decodeUri.getQueryParameter("userId")
        if (userId.isNullOrEmpty()) return
        val userInfo = LeiaBoxUtils.getAccountManager().getUserInfo()
        if (userId == userInfo!!.userID) {
            ToastUtils.show(getString(R.string.voip_call_cannot_call_yourself))
            return
        } else {
            Navigator.navigationMakingCall(this, arrayListOf(userId))
        }
    }

    /**
     * Uses the same decoding as skipCalling, but the decoded URI's "action" chooses the route.
     * "call" behaves like skipCalling. "join_conference" asks the view model to join the given
     * conference, and the answer arrives in ConferenceJoinInObserver. Any other or missing action
     * does nothing.
     */
    private fun skipConferenceOrCalling(originalLink: String) {
        var uri: Uri = Uri.parse(originalLink)
        val certificate = uri.getQueryParameter("url")
        if (certificate.isNullOrEmpty()) return
        val decodeUri = Uri.parse(Base64Utils.decode(certificate))
        XLog.i(TAG, "decodeUri:$decodeUri")
        when (decodeUri.getQueryParameter("action")) {
            "call" -> {
                val userId = decodeUri.getQueryParameter("userId")
                if (userId.isNullOrEmpty()) return
                val userInfo = LeiaBoxUtils.getAccountManager().getUserInfo()
                if (userId == userInfo!!.userID) {
                    ToastUtils.show(getString(R.string.voip_call_cannot_call_yourself))
                    return
                } else {
                    Navigator.navigationMakingCall(this, arrayListOf(userId))
                }
            }
            "join_conference" -> {
                val conferenceId = decodeUri.getQueryParameter("conferenceId")
                if (conferenceId.isNullOrEmpty()) return
                mViewModel.joinInConference(conferenceId)
            }
        }
    }

    /**
     * Removes the same lazily created instances that registerForeverObserver attached.
     */
    private fun unRegisterForeverObserver() {
        LiveDataBus.get("chat_new_message_notify_chat").removeObserver(mChatNewMessageNtyObserver)
        LiveDataBus.get("call_channel_status_changed")
            .removeObserver(mCallChannelStatusChangeObserver)
    }

    private fun unRegisterLifeCycleObserver() {
        LiveDataBus.get("chat_page_message_notify").removeObserver(mChatPageMessageNtyObserver)
        LiveDataBus.get("chat_message_status_change")
            .removeObserver(mChatMessageStatusChangeObserver)
        LiveDataBus.get("conference_joinin").removeObserver(mConferenceJoinInObserver)
        LiveDataBus.get("conference_query_specific").removeObserver(mConferenceDetailObserver)
        LiveDataBus.get("get_original_link").removeObserver(mOriginalLinkObserver)
    }

    /**
     * Set when back is pressed, so onDestroy does not remove the forever observers and clear the
     * message callback a second time.
     */
    private var isFinishedCurrentActivity = false

    override fun onBackPressed() {
        super.onBackPressed()
        unRegisterForeverObserver()
        mViewModel.clearMessageCallback()
        isFinishedCurrentActivity = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onDestroy() {
        // The guard covers a destroy that happens before initListener assigned the watcher.
        if (this::textWatcher.isInitialized) {
            et_content.removeTextChangedListener(textWatcher)
        }
        if (!isFinishedCurrentActivity) {
            unRegisterForeverObserver()
            mViewModel.clearMessageCallback()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        unRegisterLifeCycleObserver()
    }

    /**
     * Pull-to-refresh asks for the next REQUEST_MESSAGE_COUNT messages from lastMsgTimeStamp. The
     * spinner is stopped by ChatPageMessageNotifyObserver on a page with status 1.
     */
    override fun onRefresh() {
        mGroupId?.let {
            //向上翻页
            mViewModel.requestPageUp(it, type, REQUEST_MESSAGE_COUNT, lastMsgTimeStamp)
        }
    }

    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
        // Each resume also asks the view model for this conversation's channel list.
        mGroupId?.let {
            mViewModel.getChannelList(it, type)
        }
    }

    override fun requestData() {
        // Loads the user's own info and the first history page, with lastMsgTimeStamp still at its
        // starting value. The value requestPageUp returns is shown as the toolbar title.
        mViewModel.getMyInfo()
        mGroupId?.let {
            //请求历史消息
            tvToolbarTitle.text =
                mViewModel.requestPageUp(it, type, REQUEST_MESSAGE_COUNT, lastMsgTimeStamp)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful REQUEST_CALL_CODE result is handled, and its "inviteUserIds" list
        // starts an outgoing call. Missing data or a wrong extra type throws inside the try and is
        // only logged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CALL_CODE) {
            try {
                val callIds = data!!.getSerializableExtra("inviteUserIds") as ArrayList<String>
                mGroupId?.let {
                    Navigator.navigationMakingCall(this, callIds)
                    XLog.i(TAG, "callIds size %d", callIds.size)
                }
            } catch (e: java.lang.Exception) {
                XLog.e(TAG, "Intent parse error!!")
            }
        }
    }

    /**
     * observer listening chat message status change, callback refresh UI
     */
    inner class ChatMessageStatusChangeObserver : Observer<Message> {
        override fun onChanged(msg: Message) {
            // Updates the shown state of a message; ChatAdapter.updateMsg decides which held item
            // it replaces.
            mAdapter.updateMsg(msg)
        }

    }

    /**
     * 获取历史消息再转换
     */
    inner class ChatPageMessageNotifyObserver : Observer<ReqResult<MutableList<Message>>> {
        /**
         * Handles a history page, using it only when it has data and status 1. The first element's
         * sentTime becomes the next cursor, then the page is reversed and inserted at
         * totalMessage. Example: with 20 messages loaded and a page of 20, the page fills indices
         * 20 to 39. After 200 ms the list scrolls to 20 and totalMessage becomes 40.
         */
        override fun onChanged(result: ReqResult<MutableList<Message>>) {
            if (result.data == null) return
            with(result.data!!) {
                if (result.status == 1) {
                    // An empty page keeps the old cursor, so the next refresh sends the same
                    // timestamp again.
                    if (!isEmpty()) {
                        lastMsgTimeStamp = get(0).sentTime
                    }
                    mAdapter.addData(totalMessage, reversed())
                    swipe_chat.isRefreshing = false
                    mAdapter.resetLastShowTimeState()
                    rv_chat_list.postDelayed({
                        runOnUiThread {
                            rv_chat_list.smoothScrollToPosition(totalMessage)
                            // totalMessage grows only inside the delayed callback, after the
                            // scroll to the old count.
                            totalMessage += size
                        }
                    }, 200)
                }
            }
        }
    }

    /**
     * 新消息在最底部
     */
    inner class ChatNewMessageNotifyObserver : Observer<EntityOuterClass.Entity.ChatMsgData> {
        override fun onChanged(msgData: EntityOuterClass.Entity.ChatMsgData) {
            // Each incoming message for this conversation is converted and put at index 0, the
            // bottom of the reversed list. It is counted in totalMessage so later history pages
            // land after it. Messages for other ids are skipped, but the list still scrolls to the
            // newest item.
            msgData.msgsList.forEach {
                if (it.id == mGroupId) {
                    XLog.i(TAG, "info : type:%s, text=%s，status=%s", it.type, it.text, it.status)
                    val messageInfo = mViewModel.genMyMessage(it)
                    // Sets the paging cursor only when no page or message has set it yet.
                    if (lastMsgTimeStamp == 0L) {
                        lastMsgTimeStamp = messageInfo.sentTime
                    }
                    mAdapter.addToStart(messageInfo)
                    totalMessage++
                }
            }
            rv_chat_list.scrollToPosition(0)
        }
    }

    inner class CallChannelStatusChangeObserver : Observer<ReqResult<EntityOuterClass.Entity.ChannelInfo>> {
        override fun onChanged(reqResult: ReqResult<EntityOuterClass.Entity.ChannelInfo>) {
            // Status 1 with a channel shows the join bar, labelled with the creator's name, or the
            // user's own name when they created it, and stores the channel for tv_joinCall. Any
            // other status hides the bar. Status 1 without data changes nothing.
            if (reqResult.status == 1) {
                val channelInfo = reqResult.data
                channelInfo?.let {
                    tv_joinCall.visibility = View.VISIBLE

                    val userInfo: EntityOuterClass.Entity.UserInfo? = LeiaBoxUtils.getAccountManager().getUserInfo()
                    if (userInfo!!.userID == channelInfo.creatorId) {
                        tv_joinCall.text =
                            String.format(getString(R.string.text_meeting_incalling), userInfo.name)

                    } else {
                        var baseContactInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(it.creatorId)
                        tv_joinCall.text = String.format(
                            getString(R.string.text_meeting_incalling),
                            baseContactInfo.name
                        )
                    }
                    mChannelInfo = reqResult.data
                }
            } else {
                tv_joinCall.visibility = View.GONE
            }
        }
    }

    inner class ConferenceJoinInObserver :
        Observer<ReqResult<EntityOuterClass.Entity.ConferenceJoinResponseInfo>> {
        override fun onChanged(reqResult: ReqResult<EntityOuterClass.Entity.ConferenceJoinResponseInfo>) {
            // Result of joinInConference. Without a roomId the conference detail screen opens;
            // with one, the full conference details are queried and handled by
            // ConferenceDetailObserver. Error code 22009 shows MaxConferenceMemberDialog, and any
            // other failure toasts the error message.
            if (reqResult.status == 1) {
                //get conference Info
                reqResult.data?.let {
                    if (it.roomId.isNullOrBlank()){
                        Navigator.navigationConferenceDetail(this@ChatActivity, it.conferenceId)
                    }else{
                        mViewModel.querySpecificConference(it.conferenceId)
                    }
                }
            } else if (reqResult.errorCode == 22009) {
                MaxConferenceMemberDialog(this@ChatActivity).show()
            } else {
                ToastUtils.show(reqResult.errorMsg)
            }
        }
    }

    inner class ConferenceDetailObserver :
        Observer<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>> {
        override fun onChanged(reqResult: ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>) {
            // Opens the in-call screen for the conference with only the current user's id in the
            // member list. Data and user info are taken with !!, so a null on status 1 throws.
            if (reqResult.status == 1) {
                //jump conference wait screen
                val conferenceData = reqResult.data!!
                Navigator.navigateToInCallForConference(
                    this@ChatActivity,
                    conferenceData.conferenceId,
                    conferenceData.roomId,
                    conferenceData.roomKey,
                    2,
                    arrayListOf(LeiaBoxUtils.getAccountManager().getUserInfo()!!.userID),
                    conferenceData.theme
                )
            } else {
                ToastUtils.show(reqResult.errorMsg)
            }
        }
    }

    inner class OriginalLinkObserver : Observer<ReqResult<String>> {
        override fun onChanged(t: ReqResult<String>?) {
            // Result of requestOriginalLink. A non-empty link with status 1 goes to
            // skipConferenceOrCalling; null results, other statuses and empty links are dropped.
            t?.let {
                if (it.status == 1) {
                    var originalLink = it.data ?: ""
                    if (originalLink.isEmpty()) return
                    skipConferenceOrCalling(originalLink)
                }
            }
        }
    }

    /**
     * Shows a small copy popup anchored to the pressed bubble, sized 50 by 30 dp after conversion
     * with DeviceUtil. Tapping copy dismisses it and puts the full text on the clipboard as plain
     * text with a null label.
     */
    private fun copyMsg(v: View, content: String) {
        val view1 = LayoutInflater.from(this).inflate(R.layout.layout_operate_windows, null, false)
        val windowsPop = SmartPopupWindow.Builder.build(view1).createPopupWindow()
        windowsPop.setWidth(DeviceUtil.dip2px(50f))
        windowsPop.setHeight(DeviceUtil.dip2px(30f))
        windowsPop.showAtAnchorView(v, 1, 0, true)
        (view1.findViewById(R.id.tv_copy) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                windowsPop.dismiss()
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val copy: ClipData = ClipData.newPlainText(null, content)
                clipboard.setPrimaryClip(copy)
                ToastUtils.show(R.string.label_copy_success)
            }
        })
    }
}
