/*
 * Runs the splash screen: it restarts the message dispatch service, then polls on a timer until
 * that service is running before deciding where to go. A deep-link URI, a push extra or a version
 * check chooses the route, and the view model's results come back on named LiveDataBus channels
 * handled by the inner observer classes. A version result either opens the update dialog or starts
 * a login check, and login and token results lead to the guide, login or main screen. Accepting an
 * update binds DownloadIntentService and swaps Messengers with it, and SplashHandler turns the
 * service's replies into progress, install or retry. Call, conference and push values go into
 * companion fields, which outlive this instance.
 */
package com.cysavan.presentation.ui.activity

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer

import com.miriren.common.entity.proto.EntityOuterClass.Entity.LatestVersionInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UserInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.core.CleanApplication
import com.cysavan.presentation.core.SoundUtilsInitializer
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.service.DownloadIntentService
import com.cysavan.presentation.service.MessageDispatchService
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.SplashViewModel
import com.cysavan.presentation.ui.widget.dialog.UpdateProgressDialog
import com.cysavan.presentation.ui.widget.dialog.UpdateTipDialog
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.entity.im.AccountState
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.AppInfoUtil
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ManifestUtils
import com.cysavan.publiclib.utils.RxTimerUtil
import com.cysavan.publiclib.utils.ServiceUtils
import com.cysavan.publiclib.utils.SpUtil
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.publiclib.utils.encrypt.MD5Utils

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

/**
 * Implements RxTimerUtil.IRxNext so that the interval timer started in requestData calls doNext on
 * each tick.
 */
class SplashActivity : BaseActivity(), RxTimerUtil.IRxNext {

    /**
     * Created lazily on first use; initData also adds it as a lifecycle observer before calling
     * onStart.
     */
    private val mViewModel by lazy { ViewModelProvider(this).get(SplashViewModel::class.java) }
    /**
     * Each observer is created once and reused, so the instance passed to removeObserver in
     * unRegisterObserver is the same one that registerObserver passed to observe.
     */
    private val mSystemNotificationObserver by lazy { SystemNotificationObserver() }
    private val mAccountLoginObserver by lazy { AccountLoginObserver() }
    private val mAccountCheckTokenObserver by lazy { AccountCheckTokenObserver() }
    private val mUpgradeObserver by lazy { UpgradeObserver() }
    /**
     * Set only once the download service connects; null before that.
     */
    private var mServerMessenger: Messenger? = null
    /**
     * Sent as replyTo on the outgoing message, so the service's replies reach SplashHandler on the
     * main looper.
     */
    private val mClientMessager = Messenger(SplashHandler(this))
    private var downloadServiceConnection: DownloadServiceConnection? = null
    /**
     * Empty until a DOWNLOAD_SUCCESS message stores the APK path; onActivityResult reuses it to
     * try the install again.
     */
    private var mInstallpath = ""
    /**
     * Null until UpgradeObserver receives status 1; showUpdateDialog and its listeners assert it
     * is non-null.
     */
    private var mVersionInfo: LatestVersionInfo? = null
    private var updateProgressDialog: UpdateProgressDialog? = null
    private var updateTipDialog: UpdateTipDialog? = null

    override var TAG = "SplashActivity"

    /**
     * Companion values are static, so they survive this activity and any later instance; the
     * scheme and push handlers set them.
     */
    companion object {
        var mBeCallUserId = ""
        var mConferenceId = ""
        var mPushExtra = ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initialize() {
        XLog.i(TAG, "Thread:" + Thread.currentThread().name + " SplashActivity.initialize")
        // 如果不是根Activity并且Activity的启动Intent包含CATEGORY_LAUNCHER并且启动Action包含ACTION_MAIN，则直接Finish
        if (!isTaskRoot) {
            // The guard runs only when this activity is not the task root, for example when the
            // launcher icon is tapped while the app's task already has other activities.
            val intent = intent
            val action = intent.action
            val isMainIntent = (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !TextUtils.isEmpty(action)
                    && action == Intent.ACTION_MAIN)
            // Both the LAUNCHER category and ACTION_MAIN must be present; a deep-link or push
            // intent in the same situation goes on to super.initialize.
            if (isMainIntent) {
                // 应用已经启动了，就别启动其他 Activity 了，把之前的 Activity 置顶即可
                XLog.e(TAG, "SplashActivity initialize ready to finish")
                finish()
                return
            }
        }
        super.initialize()
    }

    /**
     * Timer callback, waits until the message dispatch service is running
     */
    override fun doNext(number: Long) {
        // Each tick returns early until ServiceUtils finds MessageDispatchService by class name,
        // so the service started in initService is polled.
        if (!ServiceUtils.isServiceRunning(MessageDispatchService::class.java.name)) {
            XLog.e(TAG, "服务还没有启动，等一会吧！")
            return
        }
        XLog.e(TAG, "服务已经启动！")
        // The service is running, stop polling
        RxTimerUtil.cancel()
        // Process scheme or direct launch
        if (intent != null) {
            // Handle browser call up scheme
            if (intent.data != null) {
                // A URI whose scheme is empty does not return here, so control falls through to
                // the push-extra check.
                val data = intent.data!!
                if (!TextUtils.isEmpty(data.scheme)) {
                    handleScheme()
                    return
                }
            }
            // Handle pushExtra data
            if (!TextUtils.isEmpty(intent.getStringExtra("pushExtra"))) {
                handlePushExtra(intent.getStringExtra("pushExtra")!!)
                return
            }
        }
        // Reached only when neither a usable scheme nor a push extra is present; the result
        // arrives on the upgrade_request_latestversion channel.
        launch {
            mViewModel.requestLatestVersion()
        }
    }

    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        // Observers are registered here and again in onResume, and initService runs after
        // registration.
        registerObserver()
        initService()
    }

    override fun initView() {
        initLogo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 10086 the install is tried again with the path saved on download
        // success; if no download has succeeded yet, the path is still empty.
        if (requestCode == 10086) {
            AppInfoUtil.installApk(this@SplashActivity, mInstallpath)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, because window features must be requested before any
        // content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A stored privacy-protocol state of 2 is reset to 0 before the base class's onCreate
        // runs; any other value is left unchanged.
        if (SettingShared.getPrivacyProtocolHandleState(this) == 2) {
            SettingShared.setPrivacyProtocolHandleState(this, 0)
        }
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Initializes the SoundUtilsInitializer component on demand through AndroidX App Startup.
        AppInitializer.getInstance(this@SplashActivity).initializeComponent(SoundUtilsInitializer::class.java)
    }

    override fun onDestroy() {
        RxTimerUtil.cancel() // Stop the timer
        SplashHandler(this).removeCallbacksAndMessages(null)
        // Unbinds only if bindDownloadService has created a connection.
        downloadServiceConnection?.run {
            unbindService(downloadServiceConnection!!)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Bus observers are removed while paused and added back in onResume, so these events are
        // handled only while the screen is in the foreground.
        unRegisterObserver()
    }

    override fun onResume() {
        super.onResume()
        registerObserver()
    }

    override fun requestData() {
        AppManager.getAppManager().setAppStatus(1)
        // Marks the app status as 1, then starts the interval that drives doNext, with 100 as its
        // period argument.
        RxTimerUtil.interval(100, this)
    }

    private fun bindDownloadService() {
        downloadServiceConnection = DownloadServiceConnection()
        // The download URL extra is null if no version info has been received.
        val it = Intent(this, DownloadIntentService::class.java)
        it.putExtra("com.cysavan.presentation.service.extra.url", mVersionInfo?.downloadUrl)
        bindService(it, downloadServiceConnection!!, BIND_AUTO_CREATE)
    }

    private fun checkApkFile() {
        // The cached APK is checked only when external storage is mounted; a file whose MD5
        // differs from the server's fileMd5 is deleted before the download service is bound.
        val sdcartState = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == sdcartState) {
            val cachePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val apkFile = File(cachePath, "Heleia.apk")
            if (apkFile.exists()) {
                val md5 = MD5Utils.getFileMD5(apkFile)
                if (!StringUtils.equals(md5, mVersionInfo?.fileMd5)) {
                    apkFile.delete()
                }
            }
        }
    }

    private fun checkUpdateRule() {
        // Example: a server versionCode of 12 against an installed 11 shows the dialog. A null
        // mVersionInfo counts as 0, so it never exceeds the installed code and leads to the login
        // check.
        if ((mVersionInfo?.versionCode ?: 0) > ManifestUtils.getVersionCode(this)) {
            showUpdateDialog()
        } else {
            mViewModel.checkLoginStatus()
        }
    }

    private fun handlePageMeta() {
        // On the first run the flag is false: it is set and the guide opens. Every later run goes
        // straight to login.
        val isGuidePageLogin = SpUtil.getInstance().getGuidePage("GuidePageLogin")
        if (!isGuidePageLogin) {
            SpUtil.getInstance().setGuidePage("GuidePageLogin")
            Navigator.navigateToGuide(this)
        } else {
            Navigator.navigateToLogin(this, "")
        }
    }

    private fun handlePushExtra(pushExtra: String) {
        // Stored statically before the login check, so the value is still available after the
        // check's result navigates away.
        mPushExtra = pushExtra
        // 有推送数据时，需要先校验是否登录
        mViewModel.checkLoginStatus()
    }

    private fun handleScheme() {
        val data = intent.data
        data?.run {
            val url = data.toString()
            // Query parameters carry credentials, keep them out of the log
            val safeUrl = data.buildUpon().clearQuery().build().toString()
            val action = data.getQueryParameter("action")
            val callUserId = data.getQueryParameter("userId")
            val conferenceId = data.getQueryParameter("conferenceId")
            val username = data.getQueryParameter("username")
            val password = data.getQueryParameter("password")
            val token = data.getQueryParameter("token")
            XLog.e(TAG, "URL:%s, action:%s, username:%s, callUserId:%s",
                safeUrl, action, username, callUserId)
            val schemeValid = DeviceUtil.schemeValid(applicationContext, url)
            // scheme 校验通过，action 不为空
            if (schemeValid && !action.isNullOrEmpty()) {
                when (action) {
                    "login_call" -> {
                        if (callUserId != null) {
                            mBeCallUserId = callUserId
                        }
                        // 可以直接从 url 的参数中拿到用户名和密码登录
                        mViewModel.autoLoginWithAuthentication(username, password)
                    }
                    "call" -> {
                        if (callUserId != null) {
                            mBeCallUserId = callUserId
                        }
                        mViewModel.checkLoginStatus()
                    }
                    "join_conference" -> {
                        if (conferenceId != null) {
                            mConferenceId = conferenceId
                        }
                        mViewModel.checkLoginStatus()
                    }
                    "login" -> {
                        mViewModel.autoLoginWithAuthentication(username, password)
                    }
                    "loginWithToken" -> {
                        mViewModel.autoLoginWithToken(token)
                    }
                    else -> {}
                }
            } else {
                XLog.e(TAG, "参数错误: %s", safeUrl)
                finishAffinity()
            }
        }
    }

    private fun initLogo() {
        val accountManager = LeiaBoxUtils.getAccountManager()
        // The band logo is loaded only when androidLogo is non-empty; otherwise the image set in
        // the layout stays.
        val info = accountManager.getBandConfigInfo()
        if (!TextUtils.isEmpty(info.androidLogo)) {
            GlideUtil.loadBandLogo(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                findViewById<ImageView>(R.id.img_welcome),
                info.androidLogo,
                R.drawable.logo
            )
        }
    }

    /**
     * Initialize the service
     */
    private fun initService() {
        XLog.i(TAG, "initService")
        val intent = Intent(this@SplashActivity, MessageDispatchService::class.java)
        // Stopping before starting requests a restart of the dispatch service each time initData
        // runs, and doNext waits for it to be running.
        stopService(intent)
        startService(intent)
    }

    private fun registerObserver() {
        // Channel names must match the keys the view model posts to; unRegisterObserver removes
        // from the same four channels.
        LiveDataBus.get("system_notification").observe(this, mSystemNotificationObserver)
        LiveDataBus.get("account_login").observe(this, mAccountLoginObserver)
        LiveDataBus.get("account_check_token").observe(this, mAccountCheckTokenObserver)
        LiveDataBus.get("upgrade_request_latestversion").observe(this, mUpgradeObserver)
    }

    private fun showUpdateProgressDialog() {
        // Created once and reused across downloads, so DOWNLOAD_PROGRESS messages update the same
        // dialog.
        if (updateProgressDialog == null) {
            updateProgressDialog = UpdateProgressDialog(this)
        }
        updateProgressDialog!!.show()
    }

    fun showUpdateDialog() {
        // A forced update labels the cancel button as quit, and an optional one as later. Because
        // the dialog is built only once, later calls reuse the text from the first build.
        if (mVersionInfo!!.isForceUpdate) {
            if (updateTipDialog == null) {
                val version = String.format(
                    "%s%s",
                    getString(R.string.label_version),
                    mVersionInfo!!.version,
                    mVersionInfo!!.versionCode
                )
                val content = mVersionInfo!!.description
                val confirmText = getString(R.string.label_update_now)
                val cancelText = getString(R.string.label_quit)
                updateTipDialog = UpdateTipDialog(this, version, content, confirmText, cancelText)
            }
        } else {
            if (updateTipDialog == null) {
                // Formats the label, version and versionCode; for example, version 2.1 with code
                // 12 gives the label followed by 2.1.12.
                val version = String.format(
                    "%s%s.%s",
                    getString(R.string.label_version),
                    mVersionInfo!!.version,
                    mVersionInfo!!.versionCode
                )
                val content = mVersionInfo!!.description
                val confirmText = getString(R.string.label_update_now)
                val cancelText = getString(R.string.label_update_later)
                updateTipDialog = UpdateTipDialog(this, version, content, confirmText, cancelText)
            }
        }
        // Listeners are set again on every call. On a forced update, cancel exits the application;
        // otherwise the flow goes on to the login check.
        updateTipDialog!!.setCancelListener {
            if (updateTipDialog!!.isShowing()) {
                updateTipDialog!!.dismiss()
            }
            if (mVersionInfo!!.isForceUpdate) {
                CleanApplication.getInstance()?.exit()
            } else {
                mViewModel.checkLoginStatus()
            }
        }
        // Confirm removes a stale cached APK first, then binds the service, whose connection sends
        // DOWNLOAD_LATER.
        updateTipDialog!!.setConfirmListener {
            if (updateTipDialog!!.isShowing()) {
                updateTipDialog!!.dismiss()
            }
            checkApkFile()
            bindDownloadService()
        }
        updateTipDialog!!.show()
    }

    fun startDownloadService() {
        // Reached when SplashHandler receives what == 1; it starts the service with the download
        // action and shows progress.
        val it = Intent(this, DownloadIntentService::class.java)
        it.setAction("com.cysavan.presentation.service.action.download")
        startService(it)
        showUpdateProgressDialog() // show progress
    }

    private fun unRegisterObserver() {
        LiveDataBus.get("system_notification").removeObserver(mSystemNotificationObserver)
        LiveDataBus.get("account_login").removeObserver(mAccountLoginObserver)
        LiveDataBus.get("account_check_token").removeObserver(mAccountCheckTokenObserver)
        LiveDataBus.get("upgrade_request_latestversion").removeObserver(mUpgradeObserver)
    }

    inner class DownloadServiceConnection : ServiceConnection {
        /**
         * Wraps the binder, then sends DOWNLOAD_LATER with mClientMessager as replyTo so replies
         * come back to this activity. A RemoteException is only printed.
         */
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            mServerMessenger = Messenger(iBinder)
            val msg: Message = Message.obtain(null, DownloadIntentService.DOWNLOAD_LATER)
            val data = Bundle()
            data.putString("clientKey", "note: this message come from client!")
            msg.data = data
            msg.replyTo = mClientMessager
            try {
                mServerMessenger!!.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        /**
         * Nothing is cleared on disconnect, so mServerMessenger keeps the last binder.
         */
        override fun onServiceDisconnected(componentName: ComponentName?) {}
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive; it
     * runs on the main looper, so dialog updates happen on the UI thread.
     */
    class SplashHandler(activity: SplashActivity) : Handler(Looper.getMainLooper()) {

        private val mActivity: WeakReference<SplashActivity>

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() == null) {
                return
            }
            val activity = mActivity.get()
            activity?.run {
                // The progress, success and fail cases use updateProgressDialog!!, which exists
                // only after startDownloadService has run through the what == 1 case.
                when (msg.what) {
                    1 -> {
                        startDownloadService()
                    }
                    // The message's obj must be an Int, or the cast throws.
                    DownloadIntentService.DOWNLOAD_PROGRESS -> {
                        updateProgressDialog!!.setProgress(msg.obj as Int)
                    }
                    DownloadIntentService.DOWNLOAD_SUCCESS -> {
                        updateProgressDialog!!.dismiss()
                        // The path is saved so that onActivityResult can try the install again.
                        mInstallpath = msg.obj as String
                        AppInfoUtil.installApk(this, msg.obj as String)
                    }
                    DownloadIntentService.DOWNLOAD_FAIL -> {
                        updateProgressDialog!!.dismiss()
                        ToastUtils.show(msg.obj)
                        // After a failure the update dialog reopens, so the user can retry or
                        // cancel.
                        showUpdateDialog()
                    }
                }
            }
        }
    }

    inner class SystemNotificationObserver : Observer<String> {
        override fun onChanged(result: String) {
            // Shows each system notification string as a toast.
            ToastUtils.show(result)
        }
    }

    inner class AccountLoginObserver : Observer<ReqResult<UserInfo?>> {
        override fun onChanged(result: ReqResult<UserInfo?>) {
            // Status 1 with data requests the band config and opens main. Status 1 with null data
            // does nothing. Any other status shows the error and opens login.
            if (result.status == 1) {
                // 登录成功
                if (result.data != null) {
                    // 登录成功，拉取 BandConfigInfo
                    mViewModel.requestBandConfigInfo()
                    // Navigator Main
                    Navigator.navigateToMain(this@SplashActivity)
                }
            } else {
                // 登录失败
                ToastUtils.show(result.errorMsg)
                Navigator.navigateToLogin(this@SplashActivity, "")
            }
        }
    }

    inner class AccountCheckTokenObserver : Observer<ReqResult<AccountState?>> {
        override fun onChanged(result: ReqResult<AccountState?>) {
            // Status 1 with stateCode 0 goes to the guide or login page, and stateCode 2 logs in
            // automatically. Other codes and null data do nothing, and any status other than 1
            // also goes to handlePageMeta.
            when (result.status) {
                1 -> {
                    result.data?.run {
                        when (stateCode) {
                            0 -> {
                                handlePageMeta()
                            }
                            2 -> {
                                mViewModel.autoLogin()
                            }
                            else -> {}
                        }
                    }
                }
                else -> {
                    handlePageMeta()
                }
            }
        }
    }

    inner class UpgradeObserver :
        Observer<ReqResult<LatestVersionInfo?>> {
        override fun onChanged(result: ReqResult<LatestVersionInfo?>) {
            // Status 1 stores the data, which may be null, before the update rule is checked; a
            // failure shows the error and opens login without checking for an update.
            if (result.status == 1) {
                mVersionInfo = result.data
                // Check whether the update logic meets the update conditions
                checkUpdateRule()
            } else {
                ToastUtils.show(result.errorMsg)
                // Navigator Login
                Navigator.navigateToLogin(this@SplashActivity, "")
            }
        }
    }

}
