/*
 * Shows the about screen: current version, the update notes, links to the use agreement and
 * privacy policy, and an in-app update flow. Version results arrive through a LiveDataBus
 * observer, which stores them in mVersionInfo and then toggles the update views and fills the
 * notes. Tapping update first deletes a stale APK whose MD5 differs, then binds
 * DownloadIntentService and registers mClientMessager as the reply channel. Replies reach
 * AboutHandler on the main thread, which starts the download, drives the progress dialog, and
 * installs the APK only when its MD5 matches the expected one.
 */
package com.cysavan.presentation.ui.activity

import android.content.ComponentName
import android.content.Context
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
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.service.DownloadIntentService
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.SplashViewModel
import com.cysavan.presentation.ui.widget.dialog.UpdateProgressDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.AppInfoUtil
import com.cysavan.publiclib.utils.ManifestUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.publiclib.utils.encrypt.MD5Utils

import kotlinx.android.synthetic.main.activity_check_version.*

import java.io.File
import java.lang.ref.WeakReference

class AboutActivity : BaseActivity() {
    /**
     * Set only in onServiceConnected, so it is uninitialized until the download service has bound.
     */
    private lateinit var mServerMessenger: Messenger
    /**
     * Stays null until the observer receives a result with status 1, so every read goes through
     * safe calls.
     */
    private var mVersionInfo: EntityOuterClass.Entity.LatestVersionInfo? = null
    private lateinit var downloadServiceConnection: DownloadServiceConnection
    private lateinit var updateProgressDialog: UpdateProgressDialog

    override var TAG = "AboutActivity"

    private val mViewModel: SplashViewModel by lazy {
        ViewModelProvider(this).get(SplashViewModel::class.java)
    }

    /**
     * Passed to the service as replyTo, so the service's messages are handled by an AboutHandler
     * on the main looper.
     */
    private val mClientMessager: Messenger = Messenger(AboutHandler(this))

    /**
     * Empty until a download passes the MD5 check, and isApkFileMatching returns false for an
     * empty path, so onActivityResult does nothing before then.
     */
    private var mInstallpath: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_check_version
    }

    override fun initData() {
        // The view model is a lifecycle observer, and onStart is also called directly right after
        // registering it.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        initVersion()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initListener() {
        registerLifeCycleObserver()

        // 返回事件
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))

        // 更新按钮的点击事件
        btn_update_now.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Runs before binding so that a leftover APK with a different MD5 is removed
                // before a new download starts.
                checkApkFile(mVersionInfo?.fileMd5)
                bindDownloadService()
            }
        })

        // Tapping the bottom drawable expands the update notes into a scrollable view
        tv_update_content.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Only ACTION_UP is examined, and performClick runs on every release so click
                // handling still fires.
                if (event?.action == MotionEvent.ACTION_UP) {
                    tv_update_content.performClick()
                    // Index 3 of compoundDrawables is the bottom drawable. Once it is removed
                    // below, this is null and taps fall through.
                    val drawable = tv_update_content.compoundDrawables[3]
                    // The hit box is the bottom drawable's area, centered horizontally, with 5 px
                    // of slack on each side. Example: height 200, drawable height 20 and
                    // paddingBottom 10 give y from 165 to 195. Width 300 and drawable width 24
                    // give x from 133 to 167.
                    if ((drawable != null) && (event.y >= tv_update_content.height - drawable.bounds.height() - tv_update_content.paddingBottom - 5)
                            && (event.y <= tv_update_content.height - tv_update_content.paddingBottom + 5)
                            && (event.x >= tv_update_content.width / 2 - drawable.bounds.width() / 2 - 5)
                            && (event.x <= tv_update_content.width / 2 + drawable.bounds.width() / 2 + 5)
                    ) {
                        tv_update_content.maxLines = 5
                        tv_update_content.movementMethod = ScrollingMovementMethod.getInstance()
                        tv_update_content.isScrollbarFadingEnabled = false
                        // Removing the drawable makes the expansion one-time.
                        tv_update_content.setCompoundDrawables(null, null, null, null)
                        return true
                    }
                }
                return false
            }
        })
    }

    private fun initVersion() {
        val version = "V5.5.4-release (Build:196)"
        tv_update_current_version.text = version
    }

    override fun initView() {
        tvToolbarTitle.setText(getString(R.string.about))
        // LinkMovementMethod is required, otherwise the ClickableSpans below never receive taps.
        tv_protocol.movementMethod = LinkMovementMethod.getInstance()
        val useProtocol = getString(R.string.use_agreement_and_privacy_policy)
        val spanString = SpannableString(useProtocol)
        spanString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.navigateToUseProtocolOrPrivacyPolicy(this@AboutActivity, "https://privacy.vendor.example/policy.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@AboutActivity, R.color.color_accent)
            }
        }, 0, 4, 0)
        spanString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.navigateToUseProtocolOrPrivacyPolicy(this@AboutActivity, "https://service.vendor.example/mobile/")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@AboutActivity, R.color.color_accent)
            }
        }, 7, 11, 0)
        tv_protocol.text = spanString
        // A transparent highlight hides the selection color that flashes when a link is tapped.
        tv_protocol.highlightColor = ContextCompat.getColor(this, R.color.transparent)
    }

    override fun refreshView() {
        // Char + String builds a newline followed by "1". The index is 0 when the description is
        // null and -1 when the marker is missing.
        val index = mVersionInfo?.description?.indexOf('\n'+"1") ?: 0
        // When the notes start with the header string and a numbered list follows, the header is
        // dropped. Example: for "Update content:\n1. Fixes", the marker is found at 15 and the
        // substring starts there, so the leading newline is kept.
        if (mVersionInfo?.description?.startsWith(getString(R.string.update_the_content)) == true && index > 1) {
            tv_update_content.text = mVersionInfo?.description?.substring(index)
        } else {
            tv_update_content.text = mVersionInfo?.description
        }
    }

    override fun requestData() {
        // The result is not read here. This class receives version info only through the
        // LiveDataBus observer.
        mViewModel.requestLatestVersion()
    }

    override fun onDestroy() {
        AboutHandler(this).removeCallbacksAndMessages(null)
        // Guarded because the connection is created only after the update button has been tapped.
        if (this::downloadServiceConnection.isInitialized) {
            unbindService(downloadServiceConnection)
        }
        super.onDestroy()
    }

    private fun bindDownloadService() {
        downloadServiceConnection = DownloadServiceConnection()
        val intent = Intent(this, DownloadIntentService::class.java)
        // The download URL goes in the bind intent, so it is fixed when the service binds.
        intent.putExtra("com.cysavan.presentation.service.extra.url", mVersionInfo?.downloadUrl)
        bindService(intent, downloadServiceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun showUpdateProgressDialog() {
        // Created lazily and reused, so repeated downloads show the same dialog.
        if (!this::updateProgressDialog.isInitialized) {
            updateProgressDialog = UpdateProgressDialog(this)
        }
        updateProgressDialog.show()
    }

    @Suppress("DEPRECATION")
    inner class DownloadServiceConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {}

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Sends DOWNLOAD_LATER with replyTo set, so the service can answer through
            // mClientMessager. A RemoteException is only logged.
            mServerMessenger = Messenger(service)
            val msg = Message.obtain(null, DownloadIntentService.DOWNLOAD_LATER)
            msg.replyTo = mClientMessager
            try {
                mServerMessenger.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called by AboutHandler when the service replies with what 1. It starts the service with the
     * download action and then shows the progress dialog.
     */
    fun startDownloadService() {
        val startIntent = Intent(this, DownloadIntentService::class.java)
        startIntent.action = "com.cysavan.presentation.service.action.download"
        startService(startIntent)
        showUpdateProgressDialog()
    }

    private fun isApkFileMatching(path: String?): Boolean {
        val expectedMD5 = mVersionInfo?.fileMd5
        // Returns false if either the path or the expected MD5 is null or empty, and false if the
        // file does not exist.
        if (path.isNullOrEmpty() || expectedMD5.isNullOrEmpty()) {
            return false
        }
        val file = File(path)
        return file.exists() && StringUtils.equals(MD5Utils.getFileMD5(file), expectedMD5)
    }

    private fun checkApkFile(fileMD5: String?) {
        // The check only runs when external storage is mounted. Otherwise any existing file stays
        // untouched.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Heleia.apk")
            // The file is deleted only when it exists and its MD5 differs from the given one.
            if (file.exists() && !StringUtils.equals(MD5Utils.getFileMD5(file), fileMD5)) {
                file.delete()
            }
        }
    }

    /**
     * The weak reference lets the activity be collected while messages are still queued. Messages
     * that arrive after that are ignored.
     */
    class AboutHandler(activity: AboutActivity) : Handler(Looper.getMainLooper()) {
        private val mActivity: WeakReference<AboutActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            if (mActivity.get() == null) {
                return
            }

            val aboutActivity = mActivity.get()
            when (msg.what) {
                1 -> aboutActivity?.startDownloadService()
                // Progress messages carry an Int in obj. Success messages carry the file path as a
                // String, and failure messages carry what is passed to the toast.
                DownloadIntentService.DOWNLOAD_PROGRESS -> aboutActivity?.updateProgressDialog?.setProgress(msg.obj as Int)
                DownloadIntentService.DOWNLOAD_SUCCESS -> {
                    aboutActivity?.updateProgressDialog?.dismiss()
                    val path = msg.obj as String
                    // The downloaded file is verified against the expected MD5 before installing.
                    // A mismatch deletes it instead.
                    if (aboutActivity?.isApkFileMatching(path) == true) {
                        aboutActivity.mInstallpath = path
                        AppInfoUtil.installApk(aboutActivity, path)
                    } else {
                        File(path).delete()
                    }
                }
                DownloadIntentService.DOWNLOAD_FAIL -> {
                    aboutActivity?.updateProgressDialog?.dismiss()
                    ToastUtils.show(msg.obj)
                }
            }
        }
    }

    private fun checkUpdateRule() {
        // If there is no version info, the server code counts as 0. Example: server 197 against
        // installed 196 shows the update views, while 196 against 196 shows the latest-version
        // label.
        if ((mVersionInfo?.versionCode ?: 0) > ManifestUtils.getVersionCode(this)) {
            tv_newVersion.visibility = View.GONE
            btn_update_now.visibility = View.VISIBLE
            tv_update_label.visibility = View.VISIBLE
            tv_update_label.text = String.format(getString(R.string.the_new_version_updates_content), "V" + mVersionInfo?.version)
            tv_update_content.visibility = View.VISIBLE
        } else {
            tv_newVersion.text = getString(R.string.latest_version_label)
            btn_update_now.visibility = View.GONE
            tv_update_label.visibility = View.GONE
            tv_update_content.visibility = View.GONE
        }
    }

    inner class UpgradeRequestLatestVersionObserver : Observer<ReqResult<EntityOuterClass.Entity.LatestVersionInfo>> {
        override fun onChanged(result: ReqResult<EntityOuterClass.Entity.LatestVersionInfo>?) {
            result?.let { reqResult ->
                if (reqResult.status == 1) {
                    mVersionInfo = reqResult.data
                    checkUpdateRule()
                    refreshView()
                } else {
                    ToastUtils.show(reqResult.errorMsg)
                }
            }
        }
    }

    /**
     * A single lazy instance lets removeObserver in onPause detach the same object that observe
     * attached.
     */
    private val mUpgradeRequestLatestVersionObserver by lazy {
        UpgradeRequestLatestVersionObserver()
    }

    private fun registerLifeCycleObserver() {
        // Observes with this activity as lifecycle owner. It is called from both initListener and
        // onResume.
        LiveDataBus.get("upgrade_request_latestversion").observe(this, mUpgradeRequestLatestVersionObserver)
    }

    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("upgrade_request_latestversion").removeObserver(mUpgradeRequestLatestVersionObserver)
    }

    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With request code 10086, the install is retried only if the saved path still matches the
        // expected MD5.
        if (requestCode == 10086 && isApkFileMatching(mInstallpath)) {
            AppInfoUtil.installApk(this, mInstallpath)
        }
    }

    override fun onPause() {
        super.onPause()
        // Detaches from the bus while paused. onResume attaches again.
        unregisterLifeCycleObserver()
    }
}
