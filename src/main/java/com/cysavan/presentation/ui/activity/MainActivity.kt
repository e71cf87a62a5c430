/*
 * Hosts the four-tab main screen and acts as the hub for IM, call, conference and live-stream
 * events while a user is signed in. Setup runs through initData (view models and IM, tabs, pager,
 * keep-alive), initListener (network, tab, bus and screen listeners) and initView; the radio tabs
 * and the ViewPager are kept in step through the isTabClick flag. Events arrive on LiveDataBus
 * keys through observers held in lazy fields, which navigate, send local broadcasts or update the
 * title and badges. Wake and Wi-Fi locks are taken when the screen turns off or keep-alive reports
 * it is working, and dropped when the screen turns on or the activity is destroyed.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.drasarex.inspection_module.ui.activity.InspectionMainActivity
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Retcode
import com.miriren.common.manager.IMManager
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.keeplive.KeepLive
import com.cysavan.keeplive.config.ForegroundNotification
import com.cysavan.keeplive.config.KeepLiveService
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.presentation.Constants
import com.cysavan.presentation.floatingview.FloatWindowManager
import com.cysavan.presentation.navigation.BackHandlerHelper
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.service.LivePushService
import com.cysavan.presentation.service.MessageDispatchService
import com.cysavan.presentation.service.WakeUpWorker
import com.cysavan.presentation.ui.adapter.MainViewPagerAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.fragment.AddressBookFragment
import com.cysavan.presentation.ui.fragment.MoreFragment
import com.cysavan.presentation.ui.fragment.MsgFragment
import com.cysavan.presentation.ui.fragment.WorkbenchFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.viewmodel.MainViewModel
import com.cysavan.presentation.ui.widget.BadgeRadioButton
import com.cysavan.presentation.ui.widget.dialog.CommonDialog
import com.cysavan.presentation.ui.widget.dialog.MaxConferenceMemberDialog
import com.cysavan.presentation.utils.FloatPermissionManager
import com.cysavan.presentation.utils.NetworkInfo
import com.cysavan.presentation.utils.NetworkLiveData
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.presentation.watcher.ScreenListener
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.bgstart.api.PermissionListener
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.entity.im.AccountState
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.DrawableUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.umeng.analytics.MobclickAgent
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.AutoSizeCompat

class MainActivity : BaseActivity() {

    /**
     * Page index of the message tab; it and the three index fields below must match the order in
     * which initViewPager adds fragments (0 message, 1 address book, 2 workbench, 3 more).
     */
    private var fragmentIndexMsg = 0
    /**
     * Set only by the page-change and tab-check listeners, so reading it before the first page or
     * tab change throws UninitializedPropertyAccessException.
     */
    private lateinit var mCurFragment: BaseLazyFragment

    /**
     * Scoped to this activity through ViewModelProvider(this), so every access returns the same
     * instance for the activity's lifetime.
     */
    private val mViewModel: MainViewModel by lazy {
        ViewModelProvider(this)[MainViewModel::class.java]
    }
    private val mAddContactViewModel: ContactViewModel by lazy {
        ViewModelProvider(this)[ContactViewModel::class.java]
    }

    private val mMsgFragment: MsgFragment by lazy {
        MsgFragment()
    }

    private val mAddressBookFragment: AddressBookFragment by lazy {
        AddressBookFragment()
    }
    /**
     * Created on first use inside acquire, guarded by isInitialized, so onDestroy can run release
     * without these managers ever being set.
     */
    private lateinit var mPowerManager: PowerManager
    private lateinit var mWifiManager: WifiManager
    /**
     * Null until acquire first runs, and set back to null by release only when the lock was held,
     * so the next acquire builds a fresh lock.
     */
    private var mWakeLock: PowerManager.WakeLock? = null
    private var mWifiLock: WifiManager.WifiLock? = null
    private var mScreenListener: ScreenListener? = null

    private val mWorkbenchFragment: WorkbenchFragment by lazy {
        WorkbenchFragment()
    }

    private val mMoreFragment: MoreFragment by lazy {
        MoreFragment()
    }

    /**
     * Each bus observer below is created lazily once per activity, so registerForeverObserver and
     * unRegisterForeverObserver pass the same instance and removeObserver matches it.
     */
    private val mAccountStateObserver: AccountStateObserver by lazy {
        AccountStateObserver()
    }

    private val mSessionLiveStateObserver: SessionLiveStateObserver by lazy {
        SessionLiveStateObserver()
    }

    private val mJoinConferenceObserver: JoinConferenceObserver by lazy {
        JoinConferenceObserver()
    }

    private val mLivePullStreamingObserver: LivePullStreamingObserver by lazy {
        LivePullStreamingObserver()
    }

    private val mRtmpDataObserver: LivePushStreamRtmpDataObserver by lazy {
        LivePushStreamRtmpDataObserver()
    }

    private val mInviteCollaborationListObserver: InviteCollaborationListObserver by lazy {
        InviteCollaborationListObserver()
    }

    private val mConferenceDetailObserver: ConferenceDetailObserver by lazy {
        ConferenceDetailObserver()
    }

    private val mPushNewMessageObserver: PushNewMessageObserver by lazy {
        PushNewMessageObserver()
    }

    private lateinit var mPagerAdapter: MainViewPagerAdapter

    private val fragmentIndexAddressBook = 1
    private val fragmentIndexWorkBench = 2
    private val fragmentIndexMore = 3
    /**
     * True while onPageSelected syncs the radio group, so the checked-change listener does not
     * move the pager a second time.
     */
    private var isTabClick = false
    /**
     * Filled from the conference detail before navigating into the in-call screen.
     */
    private var mConferenceTheme = ""

    /**
     * Built once on the first permission failure and reused for later failures.
     */
    private var mPermissionNoticeDialog: CommonDialog? = null

    /**
     * Time of the last push-permission request in milliseconds; onStart resets it to 0, so the
     * first request after coming to the foreground passes the one-minute check.
     */
    private var mOldTime: Long = 0

    override var TAG: String = "MainActivity"

    /**
     * Copies the current user id into the companion when the activity object is constructed,
     * before onCreate runs.
     */
    init {
        selfUserId = LeiaBoxUtils.getAccountManager().userInfo.userID
    }


    /**
     * Companion fields are shared by all instances and stay alive after any one activity is
     * destroyed.
     */
    companion object {
        /**
         * 1000 * 60 * 1 = 60000 ms, the minimum gap between two push-permission prompts.
         */
        private const val MIN_INTERVAL: Int = 1000 * 60 * 1
        private val WAKE_LOCK_KEY = "daemon_wakelock"
        private const val WIFI_LOCK_KEY = "daemon_wifilock"
        /**
         * When true, every incoming session in state 2 is refused in SessionLiveStateObserver
         * rather than shown.
         */
        var joingConference = false
        /**
         * Resets both the last session id and the whole state map together.
         */
        fun clearSession(){
            mSessionId = ""
            mSessionStateMap.clear()
        }
       /**
        * Session id to flag: set to true when a waiting session is shown and to false when that
        * session closes.
        */
       var mSessionStateMap: MutableMap<String, Boolean> = mutableMapOf()
        //记录session，便于拒绝来电的
        var mSessionId: String = ""

        //记录用户id
        var selfUserId:String ="";

        /**
         * Builds a fragment tag from a fixed prefix and the page index, e.g. index 2 gives a tag
         * ending in ":2".
         */
        fun makeFragmentName(index: Int): String {
            return "android:switcher:2131362759:$index"
        }
    }

    /**
     * Reference counting is turned off on both locks, so calling acquire again does not stack
     * holds and one release frees each lock. With background running enabled the wake lock is held
     * with no timeout; otherwise it times out after 10 minutes (600000 ms). The Wi-Fi lock always
     * has no timeout. Called when the screen turns off and from the keep-alive onWorking callback.
     */
    private fun acquire() {
        XLog.i(TAG, "wifi and wake acquire")
        if (mWakeLock == null) {
            if (!this::mPowerManager.isInitialized) {
                mPowerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            }
            mWakeLock = mPowerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_KEY)
            mWakeLock?.setReferenceCounted(false)
        }
        // SettingShared.isEnableBackStage also decides in initViewModel whether periodic wake-up
        // work is scheduled.
        if (SettingShared.isEnableBackStage(applicationContext)) {
            mWakeLock?.acquire()
        } else {
            mWakeLock?.acquire((10 * 60 * 1000L /*10 minutes*/))
        }

        if (mWifiLock == null) {
            if (!this::mWifiManager.isInitialized) {
                mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            }
            mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                WIFI_LOCK_KEY)
            mWifiLock?.setReferenceCounted(false)
        }
        mWifiLock?.acquire()
    }

    /**
     * Releases only locks that are still held; a lock that already timed out is not held, so its
     * field is kept and acquire reuses it.
     */
    private fun release() {
        XLog.i(TAG, "wifi and wake release")
        if (mWifiLock != null && mWifiLock!!.isHeld) {
            mWifiLock!!.release()
            mWifiLock = null
        }
        if (mWakeLock != null && mWakeLock!!.isHeld) {
            mWakeLock!!.release()
            mWakeLock = null
        }
    }

    /**
     * Asks FloatPermissionManager for permission only when its check fails, so a granted
     * permission triggers no prompt.
     */
    fun checkFloatPermission(){
        if (!FloatPermissionManager.getInstance().checkPermission(this)) {
            FloatPermissionManager.getInstance().applyPermission(this)
        }
    }
    /**
     * Whatever the outcome of the background-start request (cancel, denied or granted), the
     * overlay permission check follows, so the two prompts always run in that order. A fixed
     * vendor string is passed as the last argument.
     */
    fun checkMiuiPermission(){
        BgStart.getInstance().requestStartPermission(this, object :
            PermissionListener {
            override fun cancel() {
                XLog.e(TAG, "BgStart cancel")
                checkFloatPermission()
            }

            override fun onDenied() {
                XLog.e(TAG, "BgStart onDenied")
                checkFloatPermission()
            }

            override fun onGranted() {
                XLog.i(TAG, "BgStart onGranted")
                checkFloatPermission()
            }
        },"xiaomi")
    }

    /**
     * Starts the keep-alive foreground notification in ENERGY mode with a click listener that does
     * nothing. Its onWorking callback takes the wake and Wi-Fi locks and restarts
     * MessageDispatchService; the boolean result from startWork is only logged.
     */
    private fun initKeepLive() {
        val foregroundNotification = ForegroundNotification(
            application.getString(com.wang.avi.R.string.app_name),
            application.getString(R.string.service_running),
            R.mipmap.ic_launcher,
            View.OnClickListener { }
        ).setIsShow(true)

        val result = KeepLive.startWork(application, KeepLive.RunMode.ENERGY, foregroundNotification, object : KeepLiveService{
            override fun onWorking() {
                XLog.e(TAG,"KeepLive is onWorking")
                acquire()
                initMessageDispatchService()
            }
            override fun onStop() {
                XLog.e(TAG,"KeepLive onStop")
            }

        })
        if (result){
            XLog.i(TAG, "KeepLive startwork success")
        }else{
            XLog.i(TAG, "KeepLive startwork failed")
        }
    }

    /**
     * A configured value of 0 leaves Constants.MAX_CALL_MEMBER at its existing value; any other
     * value, negatives included, replaces it.
     */
    private fun initMaxCallMember() {
        val maxRoomMember = LeiaBoxUtils.getAccountManager().configInfo.maxRoomMember
        if (maxRoomMember != 0) {
            Constants.MAX_CALL_MEMBER = maxRoomMember
        }
    }

    /**
     * Sends a stop request before the start request, so a service that is already running receives
     * a stop before the new start command.
     */
    private fun initMessageDispatchService() {
        val intent = Intent(applicationContext, MessageDispatchService::class.java)
        stopService(intent)
        startService(intent)
    }

    /**
     * Scales each tab icon to 28 x 28, then selects the message tab in both the pager and the
     * radio group.
     */
    private fun initTabContent() {
        DrawableUtil.setRadioButtonDrawableSize(findViewById<RadioButton>(R.id.rbtn_main_msg_tab), 28f, 28f, 1)
        DrawableUtil.setRadioButtonDrawableSize(findViewById<BadgeRadioButton>(R.id.rbtn_main_addressbook_tab), 28f, 28f, 1)
        DrawableUtil.setRadioButtonDrawableSize(findViewById<RadioButton>(R.id.rbtn_main_workbench_tab), 28f, 28f, 1)
        DrawableUtil.setRadioButtonDrawableSize(findViewById<RadioButton>(R.id.rbtn_main_more_tab), 28f, 28f, 1)


        findViewById<ViewPager>(R.id.main_viewPager).currentItem = fragmentIndexMsg
        findViewById<RadioGroup>(R.id.main_tab_rg).check(R.id.rbtn_main_msg_tab)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
        // initViewModel runs first so IM starts before the tab UI is built; initViewPager sets the
        // adapter the other tabs depend on, and keep-alive starts after the call-member limit is
        // read.
        initViewModel()
        initTabContent()
        initViewPager()
        initMaxCallMember()
        //初始化后台保活
        initKeepLive()
        MobclickAgent.onProfileSignIn("userID:" + LeiaBoxUtils.getAccountManager().accountInfo.userID)
        // The background-start and overlay permission prompts are launched in a coroutine, so they
        // do not block the rest of initData.
        launch {
            checkMiuiPermission()
        }
    }

    /**
     * 推送消息
     */
    inner class PushNewMessageObserver : Observer<ReqResult<EntityOuterClass.Entity.PushNewMessage>> {
        /**
         * Acts only on messages with msgMode 8: types 21, 22, 23 and 26 open the conference detail
         * for peerId, 24 and 25 open the conference notice screen, and every other type or mode is
         * ignored.
         */
        override fun onChanged(t: ReqResult<EntityOuterClass.Entity.PushNewMessage>?) {
            val pushNewMessage = t?.data
            if(pushNewMessage?.msgMode == 8){
                when(pushNewMessage.msgType){
                    21,22,23,26 -> {
                        Navigator.navigationConferenceDetail(this@MainActivity, pushNewMessage.peerId)
                    }
                    24,25 -> {
                        Navigator.navigationConferenceNotice(this@MainActivity)
                    }

                }
            }
        }

    }

    /**
     * The bus observers registered here are forever observers, so onDestroy has to remove them
     * itself.
     */
    override fun initListener() {
        //监听网络状态
        registerNetworkObserver()
        registerListener()
        registerForeverObserver()
        registerScreenListener()
    }

    override fun initView() {
        // A limit of 3 keeps all three pages beside the visible one alive, which covers every tab.
        findViewById<ViewPager>(R.id.main_viewPager).offscreenPageLimit = 3
    }

    /**
     * Back never calls super, so this activity is not finished by the back key. On the
     * address-book tab the fragment may consume the press through BackHandlerHelper; if it does
     * not, or on any other tab, onSwitchToBackground is called.
     */
    override fun onBackPressed() {
        if (mPagerAdapter.currentFragment is AddressBookFragment) {
            if(!BackHandlerHelper.handleBackPress(this)){
                onSwitchToBackground()
            }
        } else {
            onSwitchToBackground()
        }
    }

    /**
     * Only a switch to portrait reapplies the AutoSize density on the global context's resources:
     * 640 dp wide on tablets, 360 dp on phones, with the third argument true to base it on width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
            XLog.i(TAG, "onConfigurationChanged")
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                XLog.i(TAG, "autoConvertDensityOfGlobal")
                if (DeviceUtil.isPad(LeiaBoxUtils.getContext())) {
                    AutoSizeCompat.autoConvertDensity(LeiaBoxUtils.getContext().resources, 640f, true)
                } else {
                    AutoSizeCompat.autoConvertDensity(LeiaBoxUtils.getContext().resources, 360f, true)
                }
            }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces portrait, so the portrait branch of onConfigurationChanged is the one normally
        // reached.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_layout
    }

    /**
     * Leaves outState empty and does not call super, so no view or fragment state is stored for
     * recreation; the lint suppression silences the missing-super warning.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Per-instance cleanup runs first: locks, screen listener, floating window, all WorkManager
     * work and the live-push service. Bus observers are removed and IM and the media engine are
     * released only when AppManager counts no MainActivity, so another live instance keeps them
     * running.
     */
    override fun onDestroy() {
        XLog.e(TAG, "onDestroy")
        MobclickAgent.onProfileSignOff()
        release()

        mScreenListener?.unregisterListener()
        FloatWindowManager.getInstance().removeFloatWindowManager()
        stopPeriodWork()
        stopLivePushService()
        if (AppManager.getAppManager().countActivity(MainActivity::class.java) == 0) {
            unRegisterForeverObserver()
            mViewModel.disConnectIm()
            mViewModel.releaseMediaEngine()
        }
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        XLog.i(TAG, "onRestart")
    }

    override fun onStart() {
        super.onStart()
       mOldTime = 0
    }

    /**
     * Refreshes the invite list each time the base class asks for data, after the base request
     * runs.
     */
    override fun requestData() {
        super.requestData()
        mAddContactViewModel.requestInviteList()
    }

    /**
     * Both view models are added as lifecycle observers and also get an explicit onStart call, so
     * their start logic runs immediately and not only on the next lifecycle event.
     */
    private fun initViewModel() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        lifecycle.addObserver(mAddContactViewModel)
        mAddContactViewModel.onStart()

        mViewModel.initIM()

        val context = LeiaBoxUtils.getContext()
        // The 15-minute periodic wake-up is scheduled only when background running is enabled;
        // stopPeriodWork in onDestroy cancels it.
        if (SettingShared.isEnableBackStage(context)) {
            //启动15分钟定时唤醒
            startPeriodWork()
        }
    }


    /**
     * Fragments are added in tab order, which the fragmentIndex fields and checkTabId depend on.
     */
    private fun initViewPager() {
        mPagerAdapter = MainViewPagerAdapter(supportFragmentManager)
        mPagerAdapter.addFragment(mMsgFragment)
        mPagerAdapter.addFragment(mAddressBookFragment)
        mPagerAdapter.addFragment(mWorkbenchFragment)
        mPagerAdapter.addFragment(mMoreFragment)
        findViewById<ViewPager>(R.id.main_viewPager).adapter = mPagerAdapter
    }

    /**
     * Runs one second after the IM connect callback and handles up to three pending external
     * requests stored in SplashActivity, in order: a call to a user, a conference join, then a
     * push payload. The checks are not exclusive, so all three can run in one pass; each field is
     * cleared after handling so it runs only once.
     */
    private fun processUrlSchemeCall() {
        launch {
            delay(1000)
            // 根据外界形式跳转到不同的界面，优先级为呼入人>会议邀请>推送的具体消息
            if (SplashActivity.mBeCallUserId.isNotEmpty()) {
                XLog.i(TAG,"被呼叫人的id：%s", SplashActivity.mBeCallUserId)
                // If a CallingForConferenceActivity already exists, shows a busy toast and reopens
                // the conference in-call screen with empty arguments instead of placing the call.
                if (AppManager.getAppManager().countActivity(CallingForConferenceActivity::class.java) == 0) {
                    Navigator.navigationMakingCall(this@MainActivity, arrayListOf(SplashActivity.mBeCallUserId))
                } else {
                    ToastUtils.show(getString(R.string.call_currently_engaged))
                    Navigator.navigateToInCallForConference(this@MainActivity, "", "", 0, 2, arrayListOf(), "")
                }
                SplashActivity.mBeCallUserId = ""
            }

            if (SplashActivity.mConferenceId.isNotEmpty()) {
                XLog.i(TAG,"url加入conferenceid：%s", SplashActivity.mConferenceId)

                // A join goes ahead only when no CallingForCommonActivity exists; otherwise that
                // screen is brought to the front with REORDER_TO_FRONT.
                if (AppManager.getAppManager().countActivity(CallingForCommonActivity::class.java) == 0) {
                    mViewModel.joinInConference(SplashActivity.mConferenceId)
                } else {
                    ToastUtils.show(getString(R.string.call_currently_engaged))
                    startActivity(Intent(this@MainActivity, CallingForCommonActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                }
                SplashActivity.mConferenceId = ""
            }
            if (SplashActivity.mPushExtra.isNotEmpty()) {
                XLog.i(TAG,"推送过来的消息%s", SplashActivity.mPushExtra)
                mViewModel.handlePushNotify(SplashActivity.mPushExtra)
                SplashActivity.mPushExtra = ""
            }
        }

    }

    private fun registerNetworkObserver() {
        // Tied to this activity's lifecycle. When connected, the title first reads "receiving" and
        // is replaced by the message title only if IM is already connected; when disconnected, the
        // hint is shown and the title becomes message plus "(unconnected)" in brackets.
        NetworkLiveData.instance.observe(this, Observer<NetworkInfo> {
            XLog.i(TAG, "networkConnect= %s", it.connect.toString())
            if (it.connect) {
                findViewById<TextView>(R.id.tv_net_error_hint)?.visibility = View.GONE
                findViewById<MediumBoldTextView>(R.id.title_main_tv)?.text = getString(
                    R.string.receiving)
                if (LeiaBoxUtils.getIMManager().imState == IMManager.IMState.IM_CONNECTED_STATE) {
                    findViewById<MediumBoldTextView>(R.id.title_main_tv)?.text = getString(
                        R.string.msg)

                }
            }else{
                findViewById<TextView>(R.id.tv_net_error_hint)?.visibility = View.VISIBLE
                findViewById<MediumBoldTextView>(R.id.title_main_tv)?.let {
                    it.text = getString(R.string.msg) + "(" + getString(R.string.unconnected) +")"
                }

            }
        })
    }

    /**
     * Screen on releases the locks and screen off takes them, so apart from keep-alive they are
     * held only while the screen is off. Unlock is only logged.
     */
    private fun registerScreenListener() {
        mScreenListener = ScreenListener(this)
        mScreenListener!!.begin(object : ScreenListener.ScreenStateListener {
            override fun onScreenOn() {
                XLog.d(TAG, "屏幕打开了")
                release()
            }

            override fun onScreenOff() {
                XLog.d(TAG, "屏幕关闭了")
                acquire()
            }

            override fun onUserPresent() {
                XLog.d(TAG, "解锁了")
            }
        })
    }

    private fun registerListener() {
        // Swiping to a page checks the matching radio button inside an isTabClick window, so the
        // checked-change listener below returns early instead of setting the page again.
        findViewById<ViewPager>(R.id.main_viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                isTabClick = true
                checkTabId(position)
                isTabClick = false
                mCurFragment = mPagerAdapter.getItem(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // A user tap on a tab jumps to its page without a smooth scroll, then mCurFragment is read
        // back from the pager's current item.
        findViewById<RadioGroup>(R.id.main_tab_rg).setOnCheckedChangeListener { group, i ->
            if (isTabClick) {
                return@setOnCheckedChangeListener
            }
            when (i) {
                R.id.rbtn_main_msg_tab -> {
                    findViewById<ViewPager>(R.id.main_viewPager).setCurrentItem(fragmentIndexMsg, false)
                }

                R.id.rbtn_main_addressbook_tab -> {
                    findViewById<ViewPager>(R.id.main_viewPager).setCurrentItem(fragmentIndexAddressBook, false)
                }

                R.id.rbtn_main_workbench_tab-> {
                    findViewById<ViewPager>(R.id.main_viewPager).setCurrentItem(fragmentIndexWorkBench, false)
                }

                R.id.rbtn_main_more_tab -> {
                    findViewById<ViewPager>(R.id.main_viewPager).setCurrentItem(fragmentIndexMore, false)
                }
            }
            mCurFragment = mPagerAdapter.getItem(findViewById<ViewPager>(R.id.main_viewPager).currentItem)
        }
    }

    /**
     * Positions outside 0 to 3 match no branch and leave the radio group unchanged.
     */
    fun checkTabId (position:Int){
        when(position){
            fragmentIndexMsg -> {
                findViewById<RadioGroup>(R.id.main_tab_rg).check(R.id.rbtn_main_msg_tab)
            }
            fragmentIndexAddressBook -> {
                findViewById<RadioGroup>(R.id.main_tab_rg).check(R.id.rbtn_main_addressbook_tab)
            }
            fragmentIndexWorkBench-> {
                findViewById<RadioGroup>(R.id.main_tab_rg).check(R.id.rbtn_main_workbench_tab)
            }
            fragmentIndexMore -> {
                findViewById<RadioGroup>(R.id.main_tab_rg).check(R.id.rbtn_main_more_tab)
            }
        }
    }

    /**
     * These keys must match those in unRegisterForeverObserver exactly. conference_joinin and
     * im_connect_state use observeStickyForever, all others use observeForever.
     */
    private fun registerForeverObserver() {
        LiveDataBus.get("livestream_assign_rtmpurl").observeForever(mRtmpDataObserver)
        LiveDataBus.get("livestream_start_notify").observeForever(mLivePullStreamingObserver)
        LiveDataBus.get("call_session_state_changed").observeForever(mSessionLiveStateObserver)
        LiveDataBus.get("conference_joinin").observeStickyForever(mJoinConferenceObserver)
        LiveDataBus.get("conference_query_specific").observeForever(mConferenceDetailObserver)
        LiveDataBus.get("im_connect_state").observeStickyForever(mAccountStateObserver)
        LiveDataBus.get("across_corp_request_invite_list").observeForever(mInviteCollaborationListObserver)
        LiveDataBus.get("push_new_message").observeForever(mPushNewMessageObserver)
    }

    private fun unRegisterForeverObserver() {
        LiveDataBus.get("livestream_assign_rtmpurl").removeObserver(mRtmpDataObserver)
        LiveDataBus.get("livestream_start_notify").removeObserver(mLivePullStreamingObserver)
        LiveDataBus.get("call_session_state_changed").removeObserver(mSessionLiveStateObserver)
        LiveDataBus.get("conference_joinin").removeObserver(mJoinConferenceObserver)
        LiveDataBus.get("conference_query_specific").removeObserver(mConferenceDetailObserver)
        LiveDataBus.get("im_connect_state").removeObserver(mAccountStateObserver)
        LiveDataBus.get("across_corp_request_invite_list").removeObserver(mInviteCollaborationListObserver)
        LiveDataBus.get("push_new_message").removeObserver(mPushNewMessageObserver)
    }

    /**
     * Reached on an IO thread from LivePullStreamingObserver. Without overlay permission nothing
     * happens. With it, passive push mode is forced, and if an engine already exists, a call is
     * busy, or the current activity is one of the listed call, AR or inspection screens, only the
     * pull-stream broadcast is sent. Otherwise the permission work is done in a coroutine on the
     * main thread.
     */
    private fun startLivePushService() {
        // 先检测是否有悬浮窗权限优先检测不然走不到申请权限流程

        if (FloatPermissionManager.getInstance().checkPermission(this)) {
            //强制被动推流
            LivePushManager.sPassivePushMode = true
            // 收到推流通知判断下是不是正在推流,如果正在推流,就发广播通知并返回
            val livePushManager = LivePushManager.getInstance()
            if (livePushManager.livePushEngine != null) {
                XLog.i(TAG, "startLivePushService->send pull stream Broadcast")
                val intent = Intent("miriren.broadcast.receive_pullstream_notify.action")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                return
            }

            if (LeiaBoxUtils.getCallManager().isBusy
                || AppManager.getAppManager().currentActivity() is ComingCallActivity
                || AppManager.getAppManager().currentActivity() is ARActivity
                || AppManager.getAppManager().currentActivity() is InspectionMainActivity
                || AppManager.getAppManager().currentActivity() is CallingForCommonActivity) {
                XLog.i(TAG, "startLivePushService->send pull stream Broadcast")
                val intent = Intent("miriren.broadcast.receive_pullstream_notify.action")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                return
            }

            CoroutineScope(Dispatchers.Main).launch {
               try {
                    // Skips the request while the notice dialog is showing, or when a dialog
                    // exists and the activity is not resumed; before the first failure the dialog
                    // is null, so this check passes.
                    if (mPermissionNoticeDialog != null && (mPermissionNoticeDialog!!.isShowing || !isResume)) {
                        XLog.i(TAG, "requestPermissionsForResult sleep")
                        return@launch
                    }

                    val now = TimeUtils.getCurTimeMills()
                   // If no push permission is missing, the service starts at once with no
                   // throttle.
                   if (!PermissionUtil.needToRequest(
                           this@MainActivity,
                           PermissionUtil.getPushPermission()
                       )) {
                        sendLivePushServicePending()
                        return@launch
                    }
                    // Example: with mOldTime 0, any current time above 60000 passes; a second
                    // attempt 30 seconds later fails and does nothing, so neither a prompt nor a
                    // service start happens.
                    if (now - mOldTime > MIN_INTERVAL) {
                        mOldTime = now
                        XLog.i(TAG, "requestPermissionsForResult")
                        requestPermissionsForResult(
                            this@MainActivity,
                            *PermissionUtil.getPushPermission()
                        )
                        sendLivePushServicePending()
                    }
                } catch (e: InlineRequestPermissionException) {
                    // The dialog's second-confirm button dismisses it and calls
                    // PermissionUtil.skipAppIfo.
                    if (mPermissionNoticeDialog == null) {
                        mPermissionNoticeDialog= CommonDialog(this@MainActivity,
                            getString(R.string.permission_dialog_title),
                            getString(R.string.permission_setting_guide),
                            getString(R.string.enter_setting),
                            getString(com.cysavan.imui.R.string.cancel)
                        ).apply {
                            this.setConfirmSecondListener { mPermissionNoticeDialog!!.dismiss()
                                PermissionUtil.skipAppIfo(this@MainActivity)
                            }
                        }
                    }
                    mPermissionNoticeDialog!!.show()
                }
            }
        }
    }

    /**
     * The request code is random in 0 to 99; FLAG_UPDATE_CURRENT means a matching existing
     * PendingIntent gets the new extras. The intent carries normalStart true, and a cancelled
     * PendingIntent only prints its stack trace.
     */
    private fun sendLivePushServicePending() {
        val intent = Intent(this@MainActivity, LivePushService::class.java)
        intent.putExtra("normalStart", true)
        val pendingIntent = PendingIntent.getService(this@MainActivity, Random().nextInt(100), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        try {
            pendingIntent.send()
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        }
    }

    private fun stopLivePushService() {
        XLog.i(TAG, "stopLivePushService")
        stopService(Intent(this, LivePushService::class.java))
    }

    /**
     * The idle-device constraint is set only on API 23 and up, where that builder method exists;
     * both branches require a battery that is not low and do not require charging.
     */
    private fun startPeriodWork() {
        val constraints : Constraints  = if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            Constraints.Builder()
                .setRequiresBatteryNotLow(true)  //电池充足的情况下执行
                .setRequiresCharging(false) //设置是否充电的时候执行
                .setRequiresDeviceIdle(true) //设置手机空闲的时候执行
                .build()
        }else{
            Constraints.Builder()
                .setRequiresBatteryNotLow(true)  //电池充足的情况下执行
                .setRequiresCharging(false) //设置是否充电的时候执行
                .build()
        }
        // 15 minutes is the shortest period WorkManager accepts for periodic work.
        val periodWorkRequest: PeriodicWorkRequest.Builder =
            PeriodicWorkRequest.Builder(WakeUpWorker::class.java,15, TimeUnit.MINUTES) //每15分钟执行一次
                .setConstraints(constraints)// 设置任务运行的条件

        // KEEP leaves an already queued "wakeupWorker" in place, so repeated calls do not reset
        // its schedule.
        WorkManager.getInstance(LeiaBoxUtils.getContext())
            .enqueueUniquePeriodicWork("wakeupWorker", ExistingPeriodicWorkPolicy.KEEP,
                periodWorkRequest.build())

    }

    private fun stopPeriodWork() {
        // Cancels every WorkManager job of the app, not only the "wakeupWorker" request.
        WorkManager.getInstance(LeiaBoxUtils.getContext()).cancelAllWork()
    }

    /**
     * Puts the response data under "rtmp_data" only when status is 1; a null result or any other
     * status sends the broadcast with a null value.
     */
    private fun sendLivePushStreamBroadcast(result: ReqResult<EntityOuterClass.Entity.LiveStreamUrlResponse>?) {
        val intent = Intent("miriren.broadcast.receive_pushstream_rtmpdata.action")
        val bundle = Bundle()
        if (result != null) {
            if (result!!.status == 1) {
                bundle.putSerializable("rtmp_data", result!!.data)
            } else {
                bundle.putSerializable("rtmp_data", null)
            }
        } else {
            bundle.putSerializable("rtmp_data", null)
        }
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

    }

    inner class LivePushStreamRtmpDataObserver : Observer<ReqResult<EntityOuterClass.Entity.LiveStreamUrlResponse>> {
        /**
         * Forwards only results whose data is non-null, so a response with status other than 1
         * still reaches the broadcast as a null "rtmp_data".
         */
        override fun onChanged(result: ReqResult<EntityOuterClass.Entity.LiveStreamUrlResponse>?) {
            XLog.i(TAG, "LivePushStreamRtmpDataObserver")
                if (result != null && result.data != null) {
                    sendLivePushStreamBroadcast(result)
                }
        }
    }

    inner class LivePullStreamingObserver : Observer<Boolean> {
        /**
         * Any non-null value, true or false, triggers the push service, but only for users with
         * enableLiveStream set; the work starts on the IO dispatcher.
         */
        override fun onChanged(enforce: Boolean?) {
            if (enforce != null) {
                XLog.i(TAG, "LivePullStreamingObserver")
                if (LeiaBoxUtils.getAccountManager().userInfo.enableLiveStream) {
                    launch(Dispatchers.IO) {
                        startLivePushService()
                    }
                }
            }
        }
    }

    inner class AccountStateObserver : Observer<ReqResult<AccountState>> {
        /**
         * Acts only on status 1 and branches on stateCode. 103 restores the title and hint on the
         * UI thread, updates the device token and handles pending URL-scheme requests. 100, 104,
         * 106 and 107 finish all activities and go to login with hintContent, which must be
         * non-null or the !! throws; 106 and 107 also send the kickoff broadcast. 108 goes to
         * login with an empty hint, 102 calls secondConfirm, and any other code is ignored.
         */
        override fun onChanged(t: ReqResult<AccountState>?) {
            if (t != null && t.status == 1) {
                when (t.data?.stateCode) {
                    103 -> {
                        runOnUiThread {
                            findViewById<MediumBoldTextView>(R.id.title_main_tv)?.text = getString(
                                R.string.msg)
                            findViewById<TextView>(R.id.tv_net_error_hint)?.visibility = View.GONE
                        }

                        mViewModel.updateDeviceToken(applicationContext)
                        //处理通过URLScheme跳转的情况
                        processUrlSchemeCall()
                    }
                    100, 104 -> {
                        AppManager.getAppManager().finishAllActivity()
                        Navigator.navigateToLogin(this@MainActivity, t.data?.hintContent!!)
                    }
                    106 -> {
                        AppManager.getAppManager().finishAllActivity()
                        val intent = Intent("miriren.broadcast,receive_kickoff.action")
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        Navigator.navigateToLogin(this@MainActivity, t.data?.hintContent!!)
                    }
                    107 -> {
                        AppManager.getAppManager().finishAllActivity()
                        val intent = Intent("miriren.broadcast,receive_kickoff.action")
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        Navigator.navigateToLogin(this@MainActivity, t.data?.hintContent!!)
                    }
                    108 -> {
                        AppManager.getAppManager().finishAllActivity()
                        Navigator.navigateToLogin(this@MainActivity, "")
                    }
                    102 -> {
                        LeiaBoxUtils.getIMManager().secondConfirm()
                    }
                }
            }
        }
    }

    inner class SessionLiveStateObserver : Observer<EntityOuterClass.Entity.SessionStateInfo> {
        /**
         * State 2 is logged as SESSION_WAIT_FOR_ANSWER_VALUE and state 5 as SESSION_CLOSED_VALUE;
         * other states are ignored.
         */
        override fun onChanged(t: EntityOuterClass.Entity.SessionStateInfo?) {
            if (t != null) {
                when (t.sessionState) {
                    2 -> {
                        XLog.i(TAG, "SESSION_WAIT_FOR_ANSWER_VALUE")
                        //接到新的招模后就赋值session
                        if(joingConference){
                            LeiaBoxUtils.getCallManager().refuse(t.sessionId)
                        }
                        else {
                            // Only a session found with closeReason RET_OK is recorded and shown:
                            // sessionSource 4 opens the incoming-conference screen with the
                            // conference id, any other source opens the plain incoming-call
                            // screen.
                            val session = LeiaBoxUtils.getCallManager().getSessionById(t.sessionId)
                            if (session != null && session.closeReason == Retcode.RetCode.RET_OK) {
                                mSessionId = session.sessionId
                                mSessionStateMap[mSessionId] = true
                                //如果session来源是会议走来电会议的界面，不是的话走来电逻辑
                                if (t.sessionSource == 4) {
                                    Navigator.navigateToComingCallForConference(
                                        this@MainActivity,
                                        session.callerId,
                                        session.conferenceId
                                    )
                                } else {
                                    Navigator.navigateToComingCall(this@MainActivity, session.callerId)
                                }
                            }

                        }
                    }
                    // Cancels the background-start notification and stops the ring, then marks
                    // this session false in the map even if it was never recorded.
                    5 -> {
                        BgStart.getInstance().cancelNotification()
                        XLog.i(TAG, "SESSION_CLOSED_VALUE")
                        SoundPlayUtil.getInstance(applicationContext).stopRing()
                        mSessionStateMap[t.sessionId] =false
                    }
                }
            }
        }

    }

    inner class JoinConferenceObserver : Observer<ReqResult<EntityOuterClass.Entity.ConferenceJoinResponseInfo>> {
        /**
         * The return inside the inline let leaves onChanged itself, so nothing is handled while
         * the activity is not resumed. On success a null or blank roomId opens the conference
         * detail, and otherwise the specific conference is queried; the max-member error code
         * shows its dialog, and any other failure toasts errorMsg.
         */
        override fun onChanged(t: ReqResult<EntityOuterClass.Entity.ConferenceJoinResponseInfo>?) {
            t?.let {
                //判断当前activity是否在前端显示
                if(!isResume) {
                    return
                }
                if (it.status == 1) {
                    it.data?.let {
                        if (it.roomId == null || it.roomId.isBlank()) {
                            XLog.i(TAG, "navigationConferenceDetail")
                            Navigator.navigationConferenceDetail(this@MainActivity, it.conferenceId)
                        } else {
                            mViewModel.querySpecificConference(
                                it.conferenceId
                            )
                        }
                    }
                } else if (it.errorCode == Constants.ERROR_CODE_CONFERENCE_MAX_MEMBER){
                    // 会议人数超过最大人数
                    MaxConferenceMemberDialog(this@MainActivity).show()
                } else {
                    ToastUtils.show(it.errorMsg)
                }
            }
        }
    }

    /**
     * A count of 0 passes -1 to setBadgeNumber; any other count sets the unread red background and
     * shows that number.
     */
    fun updateNewCorpNum(num: Int) {
        if (0 == num) {
            findViewById<BadgeRadioButton>(R.id.rbtn_main_addressbook_tab).setBadgeNumber(-1)
        } else {
            findViewById<BadgeRadioButton>(R.id.rbtn_main_addressbook_tab).setBadgeColorBackground(ContextCompat.getColor(this, R.color.red_color_unread))
            findViewById<BadgeRadioButton>(R.id.rbtn_main_addressbook_tab).setBadgeNumber(num)
        }
    }

    inner class ConferenceDetailObserver : Observer<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>> {
        /**
         * As in JoinConferenceObserver, the return leaves onChanged while not resumed. Status 1
         * enters the in-call screen with this user as the only member and the fixed value 2;
         * status 0 toasts errorMsg, and any other status is ignored.
         */
        override fun onChanged(t: ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>?) {
            t?.also {
                //判断当前activity是否在前端显示
                if(!isResume) {
                    return
                }
                if (it.status == 1) {
                    it.data?.let {
                        mConferenceTheme = it.theme
                        Navigator.navigateToInCallForConference(
                            this@MainActivity,
                            it.conferenceId, it.roomId, it.roomKey, 2,
                            arrayListOf(LeiaBoxUtils.getAccountManager().userInfo.userID), mConferenceTheme
                        )
                    }
                } else if (it.status == 0) {
                    ToastUtils.show(it.errorMsg)
                }
            }
        }
    }

    inner class InviteCollaborationListObserver : Observer<ReqResult<List<EntityOuterClass.Entity.InviteDynamicDetailInfo>>> {
        /**
         * Only a status-1 result with a non-empty list updates the badge, so an empty list leaves
         * the previous count in place. The count is read on the IO dispatcher and applied on Main,
         * e.g. three invites set the address-book badge to 3.
         */
        override fun onChanged(info: ReqResult<List<EntityOuterClass.Entity.InviteDynamicDetailInfo>>) {
            if (info.status == 1 && info.data != null && info.data!!.isNotEmpty()) {
                val processDataCount = Ref.IntRef()
                processDataCount.element=0
                mViewModel.viewModelScope.launch(Dispatchers.IO) {
                    processDataCount.element = info.data!!.size
                    withContext(Dispatchers.Main) {
                        updateNewCorpNum(processDataCount.element)
                    }
                }
            }
        }
    }
}
