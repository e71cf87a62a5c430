/*
 * Shows the signed-in user's profile (name, phone, company, email, account name, avatar) and lets
 * the user move on to name editing, deregistration or an avatar change. An avatar change runs in
 * this order: a camera or album pick, then the crop screen, then an upload through the view model
 * with a loading dialog that stays up until an event arrives on the "account_update_avatar"
 * channel. Profile data arrives on the "userInfo" channel, is stored in mUserInfo and is drawn by
 * refreshView. The user-info observer stays attached from the first registration until onDestroy,
 * while the avatar observer is removed on each pause and added again on resume.
 */
package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.UserInfoViewModel
import com.cysavan.presentation.ui.widget.SelectPicPopupWindow
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.presentation.utils.GlideEngine
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import kotlinx.android.synthetic.main.activity_info_edit.*

class UserInfoEditActivity : BaseActivity() {
    override var TAG: String = "UserInfoEditActivity"

    // Built on the first tap in showPop and reused after that, so the picker callbacks are wired
    // only once.
    lateinit var selectPop : SelectPicPopupWindow
    private val mViewModel : UserInfoViewModel by lazy {
        ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }
    // Holds the latest profile from a successful userInfo result and stays null until one arrives;
    // refreshView reads it.
    private var mUserInfo: EntityOuterClass.Entity.UserInfo? = null
    // These codes are passed to EasyPhotos and matched in onActivityResult; the crop screen's
    // result is matched by the literal 3.
    private val takePhotoRequestCode = 0x1
    private val choosePhotoRequestCode = 0x2


    // Created lazily as a single instance so that the object added to the bus is the same one
    // later removed.
    private val mUserInfoObserver : UserInfoObserver by lazy {
        UserInfoObserver()
    }
    private  val mAccountUpdateAvatarObserver: AccountUpdateAvatarObserver by lazy {
        AccountUpdateAvatarObserver()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_info_edit
    }



    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        // Registration happens here and again in onResume; the user-info observer is added with
        // observeForever, so it keeps receiving updates while the screen is paused.
        registerLifeCycleObserver()

        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        ll_head.setOnClickListener { v -> showPop(v) }
        tv_userName.setOnClickListener{
           Navigator.navigateToNameEdit(this)
        }
        tv_unRegist.setOnClickListener{
           Navigator.navigateToUnRegist(this)
        }
    }

    override fun initView() {
        tvToolbarTitle.text  = getString(R.string.me)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        XLog.i(TAG, "onActivityResult: ")
        when(requestCode) {
            takePhotoRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    XLog.i(TAG, "take photo onActivityResult: $requestCode")
                    // Forcing data non-null relies on a RESULT_OK pick carrying an intent. Only
                    // the first photo's uri is sent to the crop screen.
                    val photos =
                        data!!.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
                    photos?.run {
                        Navigator.navigateToCropImage(this@UserInfoEditActivity, this[0].uri)
                    }

                }
            }
            choosePhotoRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    XLog.i(TAG, "choose photo onActivityResult: $requestCode")
                    val photos =
                        data!!.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
                    photos?.run {
                        Navigator.navigateToCropImage(this@UserInfoEditActivity, this[0].uri)
                    }
                }
            }
            // The crop result is handled without checking resultCode. A missing "path" extra shows
            // a save-failed toast. A present path opens the loading dialog, which
            // AccountUpdateAvatarObserver dismisses once the upload result comes back.
            3->{
                XLog.i(TAG, "corp onActivityResult: $requestCode")
                var iconPath = data?.getExtras()?.getString("path")
                if(iconPath==null){
                    ToastUtils.show(R.string.label_save_failed)
                }
                iconPath?.run {
                    LoadDialog.show(this@UserInfoEditActivity,getString(R.string.update_profile_loading))
                    mViewModel.updateUserAvatar(iconPath)
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onSwitchToBackground() {

    }

    // The user-info observer has to be removed by hand because observeForever does not follow this
    // activity's lifecycle.
    override fun onDestroy() {
        super.onDestroy()
        LiveDataBus.get("userInfo")
            .removeObserver(mUserInfoObserver)

    }

    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }

    // mUserInfo must already be set, because hasPhoto is forced non-null further down and a null
    // profile throws there.
    override fun refreshView() {
        val accountManager = LeiaBoxUtils.getAccountManager()
        val accountInfo = accountManager.accountInfo
        tv_userName.text = mUserInfo?.name
        tv_phone.text =  mUserInfo?.mobile
        tv_company.text =  mUserInfo?.corpName
        // Both a null and an empty email show "-".
        if(mUserInfo?.email.isNullOrEmpty()){
            tv_email.text = "-"
        }else{
            tv_email.text = mUserInfo?.email
        }
        tv_account.text = accountInfo?.userName
        if(mUserInfo?.hasPhoto!!){
            // drop any existing query and append a timestamp so the cached avatar is not reused
            var avatarUrl = mUserInfo!!.avatarUrl
            // Example: "a.png?v=2" becomes "a.png", and the load then uses
            // "a.png?timestamp=1700000000000".
            val indexOf = avatarUrl.indexOf("?")
            if (indexOf != -1) {
                avatarUrl = avatarUrl.substring(0, avatarUrl.indexOf("?"))
            }
            GlideUtil.loadAvatar(HiGlideApp.with(LeiaBoxUtils.getContext()), niceImageView, avatarUrl + "?timestamp=" + System.currentTimeMillis(), R.drawable.default_portrait)
        }else{
            // Without a photo, the user's name is given to the avatar view as its text seed.
            niceImageView.setTextSeed(mUserInfo?.name)
        }

    }

    // Only starts the fetch; the screen changes when a result is posted to the userInfo channel.
    override fun requestData() {
        mViewModel.getUserInfo()
    }



    private fun showPop(view: View) {
        if (!::selectPop.isInitialized) {
            selectPop = SelectPicPopupWindow(this,object : SelectPicPopupWindow.CallBack {
                override fun onClickFirst() {
                    takePhoto()
                }

                override fun onClickSecond() {
                    chooseFromAlbum()
                }

                override fun onClickCancel() {

                }

            })
        }
        // The popup is anchored to the tapped view. The first option takes a photo, the second
        // picks one from the album, and cancel does nothing.
        selectPop.showPopupWindow(view)
    }

    private fun takePhoto(){
        XLog.i(TAG, "takePhoto: ")
        // The authority packageName + ".fileprovider" must match a FileProvider declared for the
        // app so the camera can write its file.
        EasyPhotos.createCamera(this, false)
            .setFileProviderAuthority(packageName + ".fileprovider")
            .setCleanMenu(false)
            .setPuzzleMenu(false)
            .start(takePhotoRequestCode)

    }

    private fun chooseFromAlbum(){
        XLog.i(TAG, "chooseFromAlbum: ")
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
            .setCleanMenu(false)
            .setPuzzleMenu(false)
            .start(choosePhotoRequestCode)
    }



    // Loads the URL exactly as given, with no cache-busting timestamp. The load is skipped if the
    // view cannot be found.
    private fun refreshAvatar(avatarUrl: String) {
        val NiceImageView = findViewById<com.cysavan.publiclib.widget.NiceImageView>(R.id.niceImageView)
        if (NiceImageView != null) {
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                NiceImageView, avatarUrl, R.drawable.default_portrait
            )
        }
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("userInfo").observeForever(mUserInfoObserver)
        // This observer is bound to the activity's lifecycle, unlike the user-info one above it.
        LiveDataBus.get("account_update_avatar").observe(this,mAccountUpdateAvatarObserver)
    }

    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("account_update_avatar").removeObserver(mAccountUpdateAvatarObserver)
    }


    inner class UserInfoObserver : Observer<ReqResult<EntityOuterClass.Entity.UserInfo>> {
        override fun onChanged(it: ReqResult<EntityOuterClass.Entity.UserInfo>?) {
            // Status 1 counts as success. errorMsg is toasted on both success and failure, except
            // when a successful result has null data, which returns before the toast.
            it?.let { it ->
                if (it.status == 1) {
                    mUserInfo = it.data
                    if (mUserInfo == null) {
                        return
                    }
                    // The deregister row is shown only when the profile allows it; the safe call
                    // on ll_unregister skips this if the view is null.
                    if(mUserInfo!!.enableDeregister){
                        ll_unregister?.visibility = View.VISIBLE
                    }else{
                        ll_unregister?.visibility = View.GONE
                    }
                    refreshView()

                }
                ToastUtils.show(it.errorMsg)
            }
        }

    }

    inner class AccountUpdateAvatarObserver : Observer<ReqResult<String>?> {
        override fun onChanged(it: ReqResult<String>?) {
            it?.let {
                // On success the new URL is shown at once, and the full profile is fetched again
                // so that refreshView later redraws it with a timestamped URL.
                if (it.status == 1) {
                    it.data?.let { it -> refreshAvatar(it) }
                    mViewModel.getUserInfo()
                }
            }
            // The dialog is dismissed and the message toasted whatever the status; a null result
            // toasts a null message.
            LoadDialog.dismiss(this@UserInfoEditActivity)
            ToastUtils.show(it?.errorMsg)
        }
    }
}
