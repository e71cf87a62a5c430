/*
 * Shows the signed-in user's profile (name, company, position, avatar), a badge for the system
 * hint, a two-image QR code dialog and shortcuts to editing, feedback, settings, update check,
 * help and logout. requestData asks UserInfoViewModel for the user info and two QR bitmaps, and
 * the results come back over LiveDataBus channels to the three inner observers. Those observers
 * store what arrives in fields, and a user-info result also redraws the header through
 * refreshView. The two QR channels are observed with this fragment as lifecycle owner, added in
 * initListener and onResume and removed in onPause. The "userInfo" channel uses observeForever and
 * is removed only in onDestroy, so profile updates keep arriving while the fragment is paused.
 */
package com.cysavan.presentation.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.UserInfoViewModel
import com.cysavan.presentation.ui.widget.dialog.CommonDialog
import com.cysavan.presentation.ui.widget.dialog.QrcodeDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.android.synthetic.main.fragment_more.*

class MoreFragment : BaseLazyFragment(), View.OnClickListener {

    override var TAG: String = "MoreFragment"

    // Scoped to this fragment; initData adds it as a lifecycle observer before calling onStart on
    // it.
    private val mViewModel by lazy {
        ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }

    // Lazy singletons so the instance passed to removeObserver is the same one that was
    // registered.
    private val mUrlSchemeRequestQrcodeObserver by lazy { UrlSchemeRequestQrcodeObserver() }
    private val mAccountRequestQrcodeObserver by lazy { AccountRequestQrcodeObserver() }
    private val mAccountLoginObserver by lazy { AccountLoginObserver() }

    // Stays null until the url-scheme channel delivers status 1; showQrDialog passes it on even
    // while null.
    private var callBitmap: Bitmap? = null
    private var loginBitmap: Bitmap? = null
    // Last user info that came with status 1 and non-null data; refreshView does nothing while
    // this is null.
    private var mUserInfo: Entity.UserInfo? = null

    // Re-created on every showLoginOutDialog call and used only by that call's listeners.
    private lateinit var protocolDialog: CommonDialog

    private fun logOut() {
        LeiaBoxUtils.getAccountManager().logout()
    }

    companion object {
        fun newInstance(): MoreFragment {
            return MoreFragment()
        }
    }

    // Called from both initListener and onResume; the lifecycle-bound observers deliver only while
    // the fragment is at least started.
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("url_scheme_request_qrcode")
            .observe(this, mUrlSchemeRequestQrcodeObserver)
        LiveDataBus.get("account_request_qrcode")
            .observe(this, mAccountRequestQrcodeObserver)
        LiveDataBus.get("userInfo")
            .observeForever(mAccountLoginObserver)
    }

    private var qrDialog: QrcodeDialog? = null
    private fun showLoginOutDialog() {
        protocolDialog = CommonDialog(
            requireContext(), getString(R.string.login_out_title), getString(
                R.string.login_out_msg
            ), resources.getString(R.string.confirm)
        )
        protocolDialog.setCancelListener {
            if (protocolDialog.isShowing) protocolDialog.dismiss()
        }
        // Logs out only if the dialog is still showing, so a tap after it was dismissed does
        // nothing.
        protocolDialog.setConfirmSecondListener {
            if (protocolDialog.isShowing) {
                protocolDialog.dismiss()
                logOut()
            }
        }
        protocolDialog.show()
    }

    // Builds a new dialog on each tap; onClick passes the login bitmap first and the url-scheme
    // bitmap second.
    private fun showQrDialog(bitmap1: Bitmap?, bitmap2: Bitmap?) {
        if (qrDialog != null) {
            qrDialog = null
        }
        qrDialog = QrcodeDialog(
            requireActivity(),
            2, mUserInfo, bitmap1, bitmap2
        )
        qrDialog?.show()
    }

    override val layoutId get() = R.layout.fragment_more

    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("url_scheme_request_qrcode")
            .removeObserver(mUrlSchemeRequestQrcodeObserver)
        LiveDataBus.get("account_request_qrcode")
            .removeObserver(mAccountRequestQrcodeObserver)
    }

    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        tv_exit.setOnClickListener(this)
        tv_edit.setOnClickListener(this)
        btn_qrcode.setOnClickListener(this)
        head_layout.setOnClickListener(this)
        niceImageView.setOnClickListener(this)
        tv_feedback.setOnClickListener(this)
        tv_setting.setOnClickListener(this)
        tv_update.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        tv_hint.setOnClickListener(this)
    }

    // Shows the badge with a count of one while the stored hint flag is set.
    override fun initView() {
        tv_feedback.visibility = View.VISIBLE
        tv_help.visibility = View.VISIBLE
        if (SettingShared.isNeedSettingHint(requireContext())) {
            badgeView.setBadgeCount(1)
            badgeView.visibility = View.VISIBLE
        } else {
            badgeView.visibility = View.GONE
        }
        // Posted so the widths are read after layout, when measuredWidth is set. With density 3, a
        // 600px header and a 200px name: 248 is not above 300, so the name is capped at 252 and
        // the position at 600-24-48-200=328. With a 280px name the position is capped at 276
        // instead.
        head_layout.post {
            //1.比较名字宽度与一半宽度
            val headLayoutWidth: Int = head_layout.measuredWidth
            val tvNameWidth: Int = tv_name.measuredWidth
            //2.设置职位宽度
            if (tvNameWidth + DensityUtil.dp2px(16f) > headLayoutWidth / 2) {
                //名字大于一半的宽度
                tv_name.maxWidth = headLayoutWidth / 2 - DensityUtil.dp2px(16f)
                tv_position.maxWidth = headLayoutWidth / 2 - DensityUtil.dp2px(8f)
            } else {
                //名字小于一半的宽度
                tv_name.maxWidth = headLayoutWidth / 2 - DensityUtil.dp2px(16f)
                tv_position.maxWidth =
                    headLayoutWidth - DensityUtil.dp2px(8f) - DensityUtil.dp2px(16f) - tvNameWidth
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_qrcode -> showQrDialog(
                loginBitmap,
                callBitmap
            )
            R.id.tv_edit -> Navigator.navigateToInfoEdit(requireActivity())
            R.id.head_layout -> Navigator.navigateToInfoEdit(requireActivity())
            R.id.niceImageView -> Navigator.navigateToInfoEdit(requireActivity())
            R.id.tv_feedback -> Navigator.navigateToFeedBack(requireActivity())
            R.id.tv_setting -> Navigator.navigateToSetting(requireActivity())
            // Clearing the flag keeps initView from showing the badge again on later visits.
            R.id.tv_hint -> {
                Navigator.navigateToSystemHint(requireActivity())
                badgeView.visibility = View.GONE
                SettingShared.setNeedSettingHint(requireContext(), false)
            }
            R.id.tv_update -> Navigator.navigateToCheckVersion(requireActivity())
            R.id.tv_help -> Navigator.navigateToHelp(requireActivity())
            R.id.tv_exit -> showLoginOutDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnHandleBackPressed()
    }

    // Needed because the "userInfo" observer is registered with observeForever and is not tied to
    // this lifecycle.
    override fun onDestroy() {
        super.onDestroy()
        LiveDataBus.get("userInfo")
                .removeObserver(mAccountLoginObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Pairs with onResume, so QR results only reach this fragment while it is resumed.
    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }

    override fun refreshView() {
        if (mUserInfo == null) {
            return
        }
        // Copies the stored user info into the header views; called from the user-info observer
        // once a view exists.
        tv_name.text = mUserInfo?.name
        tv_company.text = mUserInfo?.corpName
        if (mUserInfo?.position?.isNotEmpty()!!) {
            tv_position.text = mUserInfo?.position
            tv_position.visibility = View.VISIBLE
        } else {
            tv_position.visibility = View.GONE
        }
        if (mUserInfo?.hasPhoto!!) {
            var url = mUserInfo!!.avatarUrl
            // Drops any existing query and appends the current time, so "a.png?v=1" becomes
            // "a.png?timestamp=<now>". Each refresh then loads from a different URL.
            val index: Int = url.indexOf("?")
            if (index != -1) {
                url = url.substring(0, index)
            }
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext()), niceImageView,
                "$url?timestamp=${System.currentTimeMillis()}", R.drawable.default_portrait
            )
        } else {
            // Without a photo, the avatar view is seeded with the user's name.
            niceImageView.setTextSeed(mUserInfo?.name)
        }
    }

    // Only starts the three requests; results are delivered asynchronously through the bus
    // observers.
    override fun requestData() {
        mViewModel.getUserInfo()
        mViewModel.requestLoginQrCode()
        mViewModel.requestUrlSchemeQrCode()
    }

    inner class UrlSchemeRequestQrcodeObserver : Observer<ReqResult<Bitmap>> {
        override fun onChanged(t: ReqResult<Bitmap>?) {
            // Status 1 counts as success. Anything else, including a null result, shows errorMsg
            // in a toast (null when t is null).
            if (t != null && t.status == 1) {
                callBitmap = t.data
            } else ToastUtils.show(t?.errorMsg)
        }
    }

    inner class AccountRequestQrcodeObserver : Observer<ReqResult<Bitmap>> {
        override fun onChanged(t: ReqResult<Bitmap>?) {
            if (t != null && t.status == 1) {
                loginBitmap = t.data
            } else ToastUtils.show(t?.errorMsg)
        }
    }

    inner class AccountLoginObserver : Observer<ReqResult<Entity.UserInfo>> {
        override fun onChanged(t: ReqResult<Entity.UserInfo>?) {
            if (t != null && t.status == 1) {
                // A success with null data returns early and keeps the previous user info.
                mUserInfo = t.data ?: return
                // The forever observer can fire while no view exists, and refreshView touches view
                // fields, so it is skipped then.
                if (view != null) refreshView()
            } else ToastUtils.show(t?.errorMsg)
        }
    }

}
