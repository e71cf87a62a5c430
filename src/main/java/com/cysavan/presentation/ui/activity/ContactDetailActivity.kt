/*
 * Shows one contact's detail page. requestData asks ContactViewModel for the contact named by the
 * "userId" extra. The answer comes back on a LiveDataBus channel, where CorpcontactdetailObserver
 * stores it in mContact and calls refreshView to fill in the avatar, the fields and the buttons.
 * The message, call and share buttons read mContact, so they do nothing until a successful result
 * has arrived. Users picked for sharing come back through onActivityResult into
 * shareExternalContact, and ContactShareObserver toasts the outcome; the enter shared-element
 * transition is postponed in initView and started when the avatar is about to draw.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.app.SharedElementCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ConferenceViewModel
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.HiAlphaButton
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.cysavan.publiclib.widget.NiceImageView

/**
 * Everything shown on the page comes from mContact, and the page is locked to portrait in
 * onCreate.
 */
class ContactDetailActivity: BaseActivity() {

    /**
     * Stays null until a status-1 detail result arrives, and is replaced whole on each later
     * success.
     */
    private var mContact: EntityOuterClass.Entity.ContactInfo? = null
    override var TAG: String = "ContactDetailActivity"
    /**
     * Lazy single instances, so that removeObserver in onPause gets the same object that observe
     * was given; a fresh instance would not be found and would stay attached.
     */
    private val mCorpcontactdetailObserver by lazy { CorpcontactdetailObserver() }
    private val mContactShareObserver by lazy { ContactShareObserver() }
    /**
     * ViewModelProvider(this) scopes each model to this activity, so every access returns the same
     * instance.
     */
    private val mViewModel: ContactViewModel by lazy { ViewModelProvider(this).get(ContactViewModel::class.java) }
    private val mConferenceViewModel: ConferenceViewModel by lazy { ViewModelProvider(this).get(ConferenceViewModel::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.activity_contact_detail
    }

    override fun initData() {
        val toolbar = findViewById<MediumBoldTextView>(R.id.tvToolbarTitle)
        toolbar.text = getString(R.string.personal_information)
        lifecycle.addObserver(mViewModel)
        lifecycle.addObserver(mConferenceViewModel)
        mViewModel.onStart()
        mConferenceViewModel.onStart()

    }

    override fun initListener() {
        // The same two observers are registered again in onResume and removed in onPause, so bus
        // results are handled only while the screen is resumed.
        registerLifeCycleObserver()
        //toolbar返回键
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(NavigationFinishClickListener(
                this
        ))
        KeyUtil.preventRepeatedClick(findViewById<TextView>(R.id.tv_share), View.OnClickListener {
            Navigator.navigateToShareContact(this)
        })
        // The null checks guard the !! below. The contact manager is asked about the userID, only
        // status 0 blocks with a toast, and any other status opens the chat with the fixed
        // arguments 0, 2, true.
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaImageButton>(R.id.btn_send_msg), View.OnClickListener {
            if (mContact==null)
                return@OnClickListener
            if (mContact?.userID == null)
                return@OnClickListener
            val userInfo = LeiaBoxUtils.getContactManager()
                    .getContactBaseInfo(mContact?.userID)
            if (userInfo.status == 0) { //未注册的用户不能给其发送消息
                ToastUtils.show(R.string.unregist_call_hint)
                return@OnClickListener
            }

            Navigator.navigateToChat(this, mContact!!.userID, 0, 2, true)
        })
        // Same flow as btn_send_msg; refreshView shows this button instead of that one when the
        // contact is the signed-in user.
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaButton>(R.id.btn_send_msg_myself), View.OnClickListener {
            if (mContact==null)
                return@OnClickListener
            if (mContact?.userID == null)
                return@OnClickListener
            val userInfo = LeiaBoxUtils.getContactManager()
                    .getContactBaseInfo(mContact?.userID)
            if (userInfo.status == 0) { //未注册的用户不能给其发送消息
                ToastUtils.show(R.string.unregist_call_hint)
                return@OnClickListener
            }

            Navigator.navigateToChat(this, mContact!!.userID, 0, 2, true)
        })
        // Unlike messaging, calling skips the registration-status check and passes the single
        // userID wrapped in a one-item list.
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaButton>(R.id.btn_call), View.OnClickListener {
           //拨打电话
            if (mContact==null)
                return@OnClickListener
            if (mContact?.userID == null)
                return@OnClickListener

            Navigator.navigationMakingCall(this, arrayListOf(mContact!!.userID))
        })
        setExitSharedElementCallback(AddContactInfoActivity.TransitionCallBack())
    }

    override fun initView() {
        postPonedTransition()
    }

    /**
     * Expects a "userIds" string list in the result. A missing or empty list, or a contact without
     * a userID, sends nothing, and an exception while reading the extras is logged, not rethrown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (intent != null) {
            try {
                val users: java.util.ArrayList<String>? = intent.getStringArrayListExtra("userIds")
                if (users != null && users.isNotEmpty()) {
                    if (!mContact?.userID.isNullOrEmpty()) {
                        mViewModel.shareExternalContact(mContact!!.userID, users)
                    }
                }
            } catch (e: Exception) {
                XLog.e(TAG, "Intent parse error!!")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so bus results are not handled while the
        // activity is paused.
        unregisterLifeCycleObserver()
    }

    override fun onResume() {
        super.onResume()
        // A new pre-draw hook is added on every resume; each one removes itself on its first
        // pre-draw, so it fires once.
        scheduleStartPostponedTransition(findViewById<NiceImageView>(R.id.niceImageView))
        registerLifeCycleObserver()
    }

    override fun refreshView() {
        super.refreshView()
        //填充头像，昵称
        if (!mContact?.avatarUrl.isNullOrEmpty()) {
            // The query part of the resolved URL is cut off and a fresh timestamp is appended, so
            // each refresh asks Glide for a new address: "a.png?v=3" becomes "a.png", then
            // "a.png?timestamp=<current millis>".
            var url= LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(mContact!!.avatarUrl)
            url?.let {
                val index =it.indexOf("?")
                if (index != -1) {
                    url=   it.substring(0,index)
                }
            }
            GlideUtil.loadAvatar(HiGlideApp.with(LeiaBoxUtils.getContext())
                    , findViewById<NiceImageView>(R.id.niceImageView),
                    "${url}?timestamp=${System.currentTimeMillis()}", R.drawable.default_portrait)
        } else {
            // Without an avatar URL, the contact's name is handed to setTextSeed instead of
            // loading an image.
            findViewById<NiceImageView>(R.id.niceImageView).setTextSeed(mContact?.name)
        }
        //头像下方文本填充

        val extraStr = intent.getStringExtra("shareName")
        if (!extraStr.isNullOrEmpty()) {
            //名片共享的场景
            findViewById<TextView>(R.id.tv_inviter).text = java.lang.String.format(getString(R.string.shared), extraStr)

        } else {
            //本地通讯录的场景
            val mContactCorpId = mContact?.corpId
            /**
             * 非同企业成员,添加了某个通讯录成员，提示头像下方显示添加人
             */
            if (mContactCorpId != LeiaBoxUtils.getAccountManager().getUserInfo().corpID) {
                findViewById<TextView>(R.id.tv_inviter).text = java.lang.String.format(getString(R.string.added), mContact?.addUserName)
            }
        }

        findViewById<MediumBoldTextView>(R.id.username).text = mContact?.name
        /**
         * 对方企业是否提供分享功能
         */

        if (mContact!=null && mContact!!.enableShare ){
            findViewById<TextView>(R.id.tv_share).visibility=View.VISIBLE
            findViewById<View>(R.id.divideLine_department).visibility=View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_share).visibility=View.GONE
            findViewById<View>(R.id.divideLine_department).visibility=View.GONE
        }
        //填充其他字段
        val email = mContact?.email
        // Email, mobile and position each show "-" when their value is empty.
        if (email?.isNotEmpty()!!) {
            findViewById<TextView>(R.id.email).text = mContact?.email
        } else {
            findViewById<TextView>(R.id.email).text = "-"
        }

        val mobile = mContact?.mobile
        if (mobile?.isNotEmpty()!!) {
            findViewById<TextView>(R.id.mobile).text = mContact?.mobile
        } else {
            findViewById<TextView>(R.id.mobile).text = "-"
        }

        val position = mContact?.position
        if (position?.isNotEmpty()!!) {
            findViewById<TextView>(R.id.position).text = mContact?.position
        } else {
            findViewById<TextView>(R.id.position).text = "-"
        }

        // Builds the department line from the corp name, then "/" and the org names joined by "、".
        // Corp "A" with orgs ["X","Y"] gives "A/X、Y", no corp with orgs ["X"] gives "/X", and
        // nothing at all gives "-".
        var sb = mContact?.getCorpName()
        if (sb.isNullOrEmpty()) {
            sb = ""
        }
        val department = StringBuffer(sb)
        if (mContact != null) {
            if (mContact!!.ownerOrgListList.size > 0) {
                department.append("/")
            }

            for (i in 0 until mContact!!.ownerOrgListList.size) {
                if (i > 0) {
                    department.append("、")
                }
                department.append(mContact!!.getOwnerOrgListList().get(i))
            }
        }

        if (department.isEmpty()) {
            findViewById<TextView>(R.id.department).text = "-"
        } else {
            findViewById<TextView>(R.id.department).text = department.toString()
        }

        // For the signed-in user's own profile, call and send are hidden and the self-message
        // button is shown. For others, only btn_call is set visible, and the other two buttons
        // keep their layout visibility.
        if (mContact?.userID == MainActivity.selfUserId) {
            //自己
            findViewById<Button>(R.id.btn_call).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_send_msg).visibility = View.GONE
            findViewById<Button>(R.id.btn_send_msg_myself).visibility = View.VISIBLE
        } else {
            //其他用户
            findViewById<Button>(R.id.btn_call).visibility = View.VISIBLE
        }
    }

    override fun requestData() {
        super.requestData()
        // The "userId" extra is the id sent to the detail request; without it no request is made,
        // and the page keeps its layout defaults.
        val corpId = intent.getStringExtra("userId")
        if (corpId != null) {
            mViewModel.requestCorpContactDetails(corpId)
        }
    }


    /**
     * Both the platform and support postpone calls are made on API 21+; the matching start calls
     * in scheduleStartPostponedTransition must run, or the enter transition stays held.
     */
    private fun postPonedTransition() {
        if (Build.VERSION.SDK_INT >= 21) {
            postponeEnterTransition()
            supportPostponeEnterTransition()
        }
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("contact_request_corpcontactdetail").observe(this, mCorpcontactdetailObserver)
        LiveDataBus.get("across_corp_request_contact_share").observe(this, mContactShareObserver)
    }

    /**
     * Starts the postponed enter transition just before view b is first drawn, when its layout is
     * known.
     */
    private fun scheduleStartPostponedTransition(b: View) {
        b.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing itself first makes this a one-shot hook; returning true lets that frame
                // draw.
                b.viewTreeObserver.removeOnPreDrawListener(this)
                if (Build.VERSION.SDK_INT >= 21) {
                    startPostponedEnterTransition()
                    supportStartPostponedEnterTransition()
                }
                return true
            }
        })

    }


    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("contact_request_corpcontactdetail").removeObserver(mCorpcontactdetailObserver)
        LiveDataBus.get("across_corp_request_contact_share").removeObserver(mContactShareObserver)
    }


    inner class CorpcontactdetailObserver : Observer<ReqResult<EntityOuterClass.Entity.ContactInfo>> {
        override fun onChanged(it: ReqResult<EntityOuterClass.Entity.ContactInfo>?) {
            // Status 1 counts as success; any other status shows errorMsg, and a null result shows
            // a null message.
            if (it != null && it.status == 1) {
                mContact = it.data
                refreshView()
            } else {
                ToastUtils.show(it?.errorMsg)
            }
        }
    }

    inner class ContactShareObserver : Observer<ReqResult<String>> {
        override fun onChanged(it: ReqResult<String>?) {
            // Same success rule as the detail observer: status 1 toasts share_success, and
            // anything else toasts errorMsg.
            if (it != null && it.status == 1) {
                ToastUtils.show(resources.getString(R.string.share_success))
            } else {
                ToastUtils.show(it?.errorMsg)
            }
        }
    }

    /**
     * Sets the shared element fully opaque before its snapshot is captured, then leaves the
     * snapshot to the default implementation.
     */
    @TargetApi(21)
    class TransitionCallBack : SharedElementCallback() {
        override fun onCaptureSharedElementSnapshot(
                sharedElement: View, viewToGlobalMatrix: Matrix?,
                screenBounds: RectF?
        ): Parcelable {
            sharedElement.alpha = 1.0f
            return super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds)
        }
    }

}
