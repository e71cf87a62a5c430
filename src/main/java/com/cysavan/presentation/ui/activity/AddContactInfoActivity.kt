/*
 * Shows one person's details, taken either from an external contact record or from an invitation
 * record, and lets the user add that contact or accept or refuse the invitation. initData reads
 * whichever record arrived as the Serializable "info" extra and calls refreshView, which picks one
 * of two renderers. initListener registers LiveDataBus observers and click handlers; each click
 * shows a LoadDialog and sends a request through the view model, and the matching observer
 * dismisses the dialog when its result arrives. The visibility user ids from onActivityResult are
 * sent with add and accept requests. initView postpones the enter transition, and onResume resumes
 * it just before the avatar's first draw.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ExternalContactInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteNotifyInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.android.synthetic.main.activity_add_contact_info.*
import me.jessyan.autosize.AutoSize

class AddContactInfoActivity : BaseActivity() {

    /**
     * Used as the tag for this activity's XLog error messages.
     */
    override var TAG = "AddContactInfoActivity"

    // 外部联系人信息
    private var mExternalContactInfo: ExternalContactInfo? = null

    // 邀请信息
    internal var mInviteInfo: InviteInfo? = null

    /**
     * Starts as an empty list, so add and accept can be sent before any user ids are picked.
     * onActivityResult can later set it to null, and then those two clicks do nothing.
     */
    private var mVisibilityUserIds: ArrayList<String>? = ArrayList()

    /**
     * Registered as a lifecycle observer in initData and used for every request this screen sends.
     */
    private val mViewModel: ContactViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }

    /**
     * ViewModelProvider.get with the same class and no key returns the instance already held by
     * this activity's store, so this is the same object as mViewModel.
     */
    private val mAddContactViewModel :ContactViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_add_contact_info

    /**
     * Holds the enter transition, through both the framework and support calls, until
     * scheduleStartPostponedTransition releases it; below API 21 nothing is postponed.
     */
    private fun postPonedTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition()
            supportPostponeEnterTransition()
        }
    }

    /**
     * Renders mExternalContactInfo and does nothing when it is null. Empty text fields show "-".
     */
    private fun refreshExternalContactView() {

        mExternalContactInfo?.let {
            var avatarUrl = ""
            if (!it.avatarUrl.isNullOrEmpty()) {
                // A stored relative avatar path is turned into an absolute URL by the contact
                // manager.
                avatarUrl = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(it.avatarUrl)
            }
            val userName = it.name
            val email = it.email
            val mobile = it.mobile
            val position = it.position

            /**
             * 所属部门
             *
             * 企业名称后以/接部门名称，部门之间以、分隔
             */
            val ownerOrgs = StringBuffer(it.corpName.takeIf { corp -> !corp.isNullOrEmpty() } ?: "")
            // The corp name comes first, then "/", then the org names joined by "、". For example,
            // corp "A" with orgs [B, C] gives "A/B、C", no orgs gives "A", and an empty corp with
            // orgs [B] gives "/B".
            if (it.orgNamesCount > 0) {
                ownerOrgs.append("/")
                it.orgNamesList.forEachIndexed { index, str ->
                    if (index > 0) {
                        ownerOrgs.append("、")
                    }
                    ownerOrgs.append(str)
                }
            }

            //是否可添加、状态
            mExternalContactInfo?.let { ext ->
                if (ext.isAdded) {
                    // 已添加
                    tv_status.visibility = View.VISIBLE
                    // The added flag is checked before the permission flag, so an added contact
                    // never shows the permission text or btn_add.
                    tv_status.setText(R.string.state_added)
                } else if (!ext.isMiriRenGranted) {
                    // 无权限
                    tv_status.visibility = View.VISIBLE
                    // Only this branch recolours the label; the added state keeps the layout's
                    // colour.
                    tv_status.setTextColor(ContextCompat.getColor(this@AddContactInfoActivity, R.color.gray_color_level_2))
                    tv_status.setText(R.string.no_miriren_permission)
                } else {
                    // 可添加
                    btn_add.visibility = View.VISIBLE
                }
            }

            // A new timestamp on each refresh changes Glide's cache key, so the avatar is fetched
            // again. For example, "a.png?v=1" becomes "a.png?timestamp=<current millis>".
            if (avatarUrl.isNotEmpty()) {
                // 去掉url中"?"后的参数, 重新加上时间戳
                val dexPoint = avatarUrl.indexOf("?")
                if (dexPoint != -1) {
                    avatarUrl = avatarUrl.substring(0,dexPoint)
                }
                GlideUtil.loadAvatar(HiGlideApp.with(LeiaBoxUtils.getContext()), niceImageView, "$avatarUrl?timestamp=${System.currentTimeMillis()}", R.drawable.default_portrait)
            } else {
                // With no avatar URL, the image view draws from the user name instead.
                niceImageView.setTextSeed(userName)
            }
            username.text = userName
            if (email?.isNotEmpty()!!) {
                this.email.text = email
            } else {
                this.email.text = "-"
            }
            if (mobile?.isNotEmpty()!!) {
                this.mobile.text = mobile
            } else {
                this.mobile.text = "-"
            }
            if (position?.isNotEmpty()!!) {
                this.position.text = position
            } else {
                this.position.text = "-"
            }
            // This shows "-" only when the corp name is empty and there are no org names.
            if (ownerOrgs.isNotEmpty()) {
                this.department.text = ownerOrgs.toString()
            } else {
                this.department.text = "-"
            }
        }

    }

    /**
     * Renders mInviteInfo using the sensitive mobile and corp name fields. refreshView only calls
     * this when mInviteInfo is non-null, and the !! below relies on that.
     */
    private fun refreshInviteDynamicView() {
        val tempOwnerOrgs = StringBuffer(mInviteInfo?.sensitiveCorpName?.takeIf { corp -> !corp.isNullOrEmpty() }
                ?: "")

        var avatarUrl = ""

        if (!mInviteInfo?.avatarUrl.isNullOrEmpty()) {
            avatarUrl = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(mInviteInfo?.avatarUrl)
        }
        val userName = mInviteInfo?.name
        val email = mInviteInfo?.email
        val mobile = mInviteInfo?.sensitiveMobile
        val position = mInviteInfo?.position
        if (mInviteInfo!!.ownerOrgListList.size > 0) {
            tempOwnerOrgs.append("/")
            mInviteInfo!!.ownerOrgListList.forEachIndexed { index, str ->
                if (index > 0) {
                    tempOwnerOrgs.append("、")
                }
                tempOwnerOrgs.append(mInviteInfo!!.ownerOrgListList[index])
            }
        }
        val ownerOrgs = tempOwnerOrgs.toString()


        // The share entry starts disabled. Only an invitee whose invite has status 0 enables it
        // again; every other case, including unknown source values, leaves it disabled.
        mInviteInfo?.let {
            //是否可添加、状态
            tv_share.isClickable = false
            tv_share.isEnabled = false
            tv_share.isFocusableInTouchMode = false
            // For source 1, the status label is always shown and share is hidden, and status 0, 1
            // or 2 picks the label text. For source 2, status 0 shows the agree and refuse buttons
            // instead of a label.
            when (it.source) {
                1 -> {
                    //邀请人
                    tv_status.visibility = View.VISIBLE
                    setShareVisibility(View.GONE)
                    when (it.status) {
                        0 -> {
                            // 等待好友同意
                            tv_status.setText(R.string.state_confirming)
                        }
                        1 -> {
                            // 同意
                            tv_status.setText(R.string.state_me_agreed)
                        }
                        2 -> {
                            // 拒绝
                            tv_status.setText(R.string.state_me_refused)
                            // Only the refused states turn the label red.
                            tv_status.setTextColor(ContextCompat.getColor(this@AddContactInfoActivity, R.color.red_color))
                        }
                    }
                }
                2 -> {
                    //被邀请人
                    when (it.status) {
                        0 -> {
                            // 等待自己处理
                            setShareVisibility(View.VISIBLE)
                            btn_agree.visibility = View.VISIBLE
                            btn_refuse.visibility = View.VISIBLE
                            tv_share.isClickable = true
                            tv_share.isEnabled = true
                            tv_share.isFocusableInTouchMode = true
                        }
                        1 -> {
                            // 已同意
                            setShareVisibility(View.GONE)
                            tv_status.visibility = View.VISIBLE
                            tv_status.setText(R.string.state_agree_others)
                        }
                        2 -> {
                            //拒绝
                            setShareVisibility(View.GONE)
                            tv_status.visibility = View.VISIBLE
                            tv_status.setText(R.string.state_refuse_others)
                            tv_status.setTextColor(ContextCompat.getColor(this@AddContactInfoActivity, R.color.red_color))
                        }
                    }
                }
            }
        }

        if (avatarUrl.isNotEmpty()) {
            // 去掉url中"?"后的参数, 重新加上时间戳
            val dexPoint = avatarUrl.indexOf("?")
            if (dexPoint != -1) {
                avatarUrl = avatarUrl.substring(0,dexPoint)
            }
            GlideUtil.loadAvatar(HiGlideApp.with(LeiaBoxUtils.getContext()), niceImageView, "$avatarUrl?timestamp=${System.currentTimeMillis()}", R.drawable.default_portrait)
        } else {
            niceImageView.setTextSeed(userName)
        }
        username.text = userName
        if (email?.isNotEmpty()!!) {
            this.email.text = email
        } else {
            this.email.text = "-"
        }
        if (mobile?.isNotEmpty()!!) {
            this.mobile.text = mobile
        } else {
            this.mobile.text = "-"
        }
        if (position?.isNotEmpty()!!) {
            this.position.text = position
        } else {
            this.position.text = "-"
        }
        // ownerOrgs is never null. It is empty only when the corp name is empty and the org list
        // is empty.
        if (ownerOrgs?.isNotEmpty() == true) {
            this.department.text = ownerOrgs
        } else {
            this.department.text = "-"
        }
    }

    /**
     * Each observer is bound to this activity as LifecycleOwner, so LiveData delivers results only
     * while the activity is active and drops the observer on destroy.
     */
    private fun registerLifeCycleObserver() {
        //通知邀请
        LiveDataBus.get("across_corp_invite_notify")
                .observe(this, Observer<ReqResult<InviteNotifyInfo>?> { result ->
                    if (result?.status == 1) {
                        result.data?.let {
                            updateStatus(it.type, it.inviteId)
                        }
                    } else {
                        ToastUtils.show(result?.errorMsg)
                    }
                })

        //邀请信息
        LiveDataBus.get("across_corp_request_invite")
                .observe(this, InviteInfoObserver(this))

        //同意邀请
        LiveDataBus.get("across_corp_request_accept_invite")
                .observe(this, object : Observer<ReqResult<String>> {
                    override fun onChanged(result: ReqResult<String>) {
                        // The dialog is dismissed before the status check, so it also closes when
                        // the request fails.
                        LoadDialog.dismiss(this@AddContactInfoActivity)
                        if (result.status == 1) {
                            btn_add.visibility = View.GONE
                            btn_agree.visibility = View.GONE
                            btn_refuse.visibility = View.GONE
                            tv_status.visibility = View.VISIBLE
                            tv_status.setText(R.string.state_agree_others)

                            // Only a successful accept sends this local broadcast; a refusal does
                            // not.
                            val intent = Intent("miriren.broadcast.receive_update_corplist.action")
                            LocalBroadcastManager.getInstance(this@AddContactInfoActivity).sendBroadcast(intent)
                        } else {
                            ToastUtils.show(result.errorMsg)
                        }

                    }
                })
        //拒绝邀请
        LiveDataBus.get("across_corp_request_reject_invite")
                .observe(this, object : Observer<ReqResult<String>> {
                    override fun onChanged(result: ReqResult<String>) {
                        LoadDialog.dismiss(this@AddContactInfoActivity)
                        if (result.status == 1) {
                            btn_add.visibility = View.GONE
                            btn_agree.visibility = View.GONE
                            btn_refuse.visibility = View.GONE
                            tv_status.visibility = View.VISIBLE
                            tv_status.setTextColor(ContextCompat.getColor(this@AddContactInfoActivity, R.color.red_color))
                            tv_status.setText(R.string.state_refuse_others)
                        } else {
                            ToastUtils.show(result.errorMsg)
                        }
                    }
                })
    }

    /**
     * The listener removes itself on the first pre-draw, so the transition starts once per call.
     * Returning true lets that frame draw. The avatar is passed in because it is the view being
     * drawn.
     */
    private fun scheduleStartPostponedTransition(b: View) {
        b.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                b.viewTreeObserver.removeOnPreDrawListener(this)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startPostponedEnterTransition()
                    supportStartPostponedEnterTransition()
                }
                return true
            }
        })
    }

    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        lifecycle.addObserver(mAddContactViewModel)
        mAddContactViewModel.onStart()
        tvToolbarTitle.text = getString(R.string.personal_information)
        try {
            // If the extra is neither type, both fields stay null and refreshView renders nothing.
            val serializableExtra = intent?.getSerializableExtra("info")
            if (serializableExtra is InviteInfo) {
                mInviteInfo = serializableExtra
            } else if (serializableExtra is ExternalContactInfo) {
                mExternalContactInfo = serializableExtra
            }
        } catch (e: Exception) {
            // On a read failure, both records stay as they were and only the log notes it.
            XLog.e(TAG, "Intent parse error!!")
        }

        refreshView()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        KeyUtil.preventRepeatedClick(btn_add, View.OnClickListener {
            // Both values must be non-null before the dialog is shown and the request sent, so a
            // null user id list makes the tap do nothing.
            if (mExternalContactInfo != null && mVisibilityUserIds != null) {
                LoadDialog.show(this@AddContactInfoActivity)
                mViewModel.requestAddContact(checkNotNull(mExternalContactInfo).cocKey, checkNotNull(mVisibilityUserIds))
            }
        })
        KeyUtil.preventRepeatedClick(tv_share, View.OnClickListener {
            Navigator.navigateToShareContact(this@AddContactInfoActivity)
        })
        KeyUtil.preventRepeatedClick(btn_agree, View.OnClickListener {
            // Accepting sends the invite id together with the current visibility user ids.
            if (mInviteInfo != null && mVisibilityUserIds != null) {
                LoadDialog.show(this@AddContactInfoActivity)
                mViewModel.acceptExternalContactRequest(checkNotNull(mInviteInfo).inviteId, checkNotNull(mVisibilityUserIds))
            }
        })

        KeyUtil.preventRepeatedClick(btn_refuse, View.OnClickListener {
            // Refusing sends only the invite id; the user ids are not needed.
            if (mInviteInfo != null) {
                LoadDialog.show(this@AddContactInfoActivity)
                mViewModel.rejectExternalContactRequest(checkNotNull(mInviteInfo).inviteId)
            }
        })
        setExitSharedElementCallback(ContactDetailActivity.TransitionCallBack())
    }

    override fun initView() {
        postPonedTransition()
    }

    /**
     * Any result that carries data replaces the user ids, whatever the request or result code. If
     * the "userIds" extra is missing, the field becomes null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (data != null) {
                this.mVisibilityUserIds = data.getStringArrayListExtra("userIds")
            }
        } catch (e: Exception) {
            XLog.e(TAG, "Intent parse error!!")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // onCreate locks the screen to portrait, and the global density is re-applied only when a
        // change lands in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AutoSize.autoConvertDensityOfGlobal(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        scheduleStartPostponedTransition(niceImageView)
    }

    /**
     * initData sets at most one of the two records. If both were set, the external contact would
     * be rendered.
     */
    override fun refreshView() {
        super.refreshView()
        if (mExternalContactInfo != null) {
            refreshExternalContactView()
        } else if (mInviteInfo != null) {
            refreshInviteDynamicView()
        }
    }

    /**
     * Forces the shared element to be opaque before its snapshot, so a view that has faded out is
     * not captured as transparent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class TransitionCallBack : SharedElementCallback() {

        override fun onCaptureSharedElementSnapshot(sharedElement: View, viewToGlobalMatrix: Matrix?, screenBounds: RectF?): Parcelable {
            // 截取快照前恢复为不透明
            sharedElement.alpha = 1f
            return super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds)
        }
    }

    /**
     * Internal so that InviteInfoObserver can hide the share entry.
     */
    internal fun setShareVisibility(visibility: Int) {
        tv_share.visibility = visibility
    }

    /**
     * This acts only when mInviteInfo is set, the ids match and source is 1. Type 2 shows the
     * agreed text and type 3 the refused text in red, while any other type only makes the label
     * visible. For example, type 3 with a matching id turns the label red.
     */
    private fun updateStatus(type: Int, inviteId: Int) {
        if (mInviteInfo != null) {
            if (inviteId == mInviteInfo?.inviteId) {
                if (checkNotNull(mInviteInfo).source == 1) {
                    tv_status.visibility = View.VISIBLE
                    when (type) {
                        2 -> {
                            tv_status.setText(R.string.state_me_agreed)
                        }
                        3 -> {
                            tv_status.setText(R.string.state_me_refused)
                            tv_status.setTextColor(ContextCompat.getColor(this@AddContactInfoActivity, R.color.red_color))
                        }
                    }
                }
            }
        }
    }
}
