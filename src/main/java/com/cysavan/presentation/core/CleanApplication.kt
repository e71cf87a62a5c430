/*
 * Sets up the app process: it fixes a maximum aspect ratio, then does the rest of its startup work
 * only when the current process is the main one, meaning its name equals the package name. In that
 * process it stores the singleton and registers activity lifecycle tracking that reports
 * foreground and background changes. It also hands a call notification builder to BgManager, seeds
 * default settings on first launch, copies asset folders to storage, sets AutoSize exclusions and
 * starts the map SDK. The memory and terminate callbacks likewise act only in the main process.
 * The notification channel is created once, tracked by isCreateChannel and a cached
 * NotificationManager.
 */
package com.cysavan.presentation.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process

import androidx.core.app.NotificationCompat

import com.baidu.mapapi.SDKInitializer
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.utils.FileHelper
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.base.BaseApplication
import com.cysavan.publiclib.bgstart.BgManager
import com.cysavan.publiclib.glidemodule.GlideCacheUtil
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.huantansheng.easyphotos.ui.PreviewActivity
import com.huantansheng.easyphotos.ui.PuzzleActivity
import com.huantansheng.easyphotos.ui.PuzzleSelectorActivity
import com.liulishuo.okdownload.DownloadTask

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.onAdaptListener
import me.jessyan.autosize.utils.AutoSizeLog
import me.jessyan.autosize.utils.ScreenUtils as AutoSizeScreenUtils

/**
 * @Description: Application自定义类
 */

class CleanApplication : BaseApplication() {
    /**
     * Set once in onCreate; it stays false in other processes, so those processes skip all setup
     * and cache clearing.
     */
    private var isMiriRenProcess = false

    /**
     * Starts empty and is public and mutable, so any holder of the instance from getInstance can
     * add or remove tasks by key.
     */
    var downloadTaskHashMap: HashMap<String, DownloadTask> = HashMap()

    private fun addIgnoreAutoSizeAdapterActivity() {
        // Before each adaptation the screen width and height are read again from the activity, so
        // a rotated or resized window is measured fresh; target!! throws if AutoSize passes a null
        // target.
        AutoSizeConfig.getInstance().setOnAdaptListener(object : onAdaptListener {
            override fun onAdaptBefore(target: Any?, activity: Activity?) {
                AutoSizeConfig.getInstance().screenWidth = AutoSizeScreenUtils.getScreenSize(activity)[0]
                AutoSizeConfig.getInstance().screenHeight = AutoSizeScreenUtils.getScreenSize(activity)[1]
                val s = String.format(Locale.ENGLISH, "%s onAdaptBefore!", target!!.javaClass.name)
                AutoSizeLog.d(s)
            }

            override fun onAdaptAfter(target: Any?, activity: Activity?) {
                val s = String.format(Locale.ENGLISH, "%s onAdaptAfter!", target!!.javaClass.name)
                AutoSizeLog.d(s)
            }
        })
        // These four photo picker and puzzle activities keep their own sizing and are skipped by
        // AutoSize.
        AutoSizeConfig.getInstance().externalAdaptManager.addCancelAdaptOfActivity(EasyPhotosActivity::class.java)
                .addCancelAdaptOfActivity(PreviewActivity::class.java)
                .addCancelAdaptOfActivity(PuzzleActivity::class.java)
                .addCancelAdaptOfActivity(PuzzleSelectorActivity::class.java)
    }

    @SuppressLint("NewApi")
    private fun buildNotification(context: Context): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        val importance = NotificationManager.IMPORTANCE_HIGH
        // Channels exist only on API 26 and above; below that the builder is made without a
        // channel id and its behaviour is set on the builder itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 获取通知管理器对象
            if (notificationManager == null)
                notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Guards against creating the channel twice in one process; later calls only reuse
            // CHANNEL_ID, so channel settings changed here take effect only when no channel exists
            // yet.
            if (!isCreateChannel) {
                // 对通知渠道进行配置
                val notificationChannel =
                    NotificationChannel(CHANNEL_ID, getString(R.string.label_backstage_call), importance)
                notificationChannel.enableLights(true) //是否开启指示灯
                notificationChannel.lightColor = Color.BLUE //指示灯颜色
                notificationChannel.setShowBadge(true) //是否在桌面图标上显示角标

                notificationChannel.enableVibration(true)

                // The sound URI is built from the package name and the raw resource id of the ring
                // tone.
                notificationChannel.setSound(
                    Uri.parse("android.resource://" + packageName + "/" + R.raw.ring),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT
                )

                // 为通知管理器对象设置该通知渠道
                notificationManager!!.createNotificationChannel(notificationChannel)
                isCreateChannel = true
            }
            builder = NotificationCompat.Builder(context.applicationContext, CHANNEL_ID)
        } else {
            builder = NotificationCompat.Builder(context.applicationContext)
        }
        //通过 NotificationManager.IMPORTANCE_HIGH 保证该通知是可扩展的
        //（弹出 Heads-up Notification）
        builder.setSmallIcon(R.mipmap.ic_launcher)
            // 设置通知标题
            .setContentTitle(getString(R.string.app_name))                                           // 设置通知内容
            .setContentText(getString(R.string.label_coming_call))                                   // 点击后自动消失
            .setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setWhen(System.currentTimeMillis())
        // Returned unbuilt, so BgManager can still add to it before it posts anything.
        return builder
    }

    /**
     * Fetched lazily on the first call to buildNotification on API 26 and above, then cached.
     */
    private var notificationManager: NotificationManager? = null
    private val CHANNEL_ID = "com.cysavan.miriren.BgStart"
    private var isCreateChannel = false
    /**
     * initWindow runs before super.onCreate, so the aspect ratio is set before any base class
     * setup.
     */
    override fun onCreate() {
        //设置最大宽高比
        initWindow()
        super.onCreate()
        val processName = getProcessName(this)
        // A null name, from an empty process list or no pid match, is treated as a secondary
        // process.
        isMiriRenProcess = (processName != null && processName == packageName)
        if (isMiriRenProcess) {
            Companion.setInstance(this)

            //关闭Android 10的弹窗提示
            DeviceUtil.closeAndroid10Dialog()
            // Registers the lifecycle callbacks before the remaining setup, so activities created
            // afterwards are counted.
            initApplication()
            //初始化BgStart
            initBgStartManager()
            //初始化 设置
            initSetting()
            //初始化 安装配置资源
            initResource()
            addIgnoreAutoSizeAdapterActivity()
            initMapSdk()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (isMiriRenProcess) GlideCacheUtil.getInstance().clearImageMemoryCache(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        if (isMiriRenProcess) {
            XLog.i(TAG, "onTerminate")
            SoundPlayUtil.release()
            GlideCacheUtil.getInstance().clearImageMemoryCache(this)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (isMiriRenProcess) {
            XLog.i(TAG, "onTrimMemory : %d", level)
            // When the UI is hidden the whole image memory cache is cleared first; every level is
            // then also passed to TrimMemoryCache.
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) GlideCacheUtil.getInstance().clearImageMemoryCache(this)
            GlideCacheUtil.getInstance().TrimMemoryCache(this, level)
        }
    }

    /**
     * Finds this process's name by matching its pid in the running process list; it returns null
     * if the list is null or nothing matches.
     */
    private fun getProcessName(context: Context): String? {
        val pid = Process.myPid()
        val manager =
            context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses ?: return null
        for (process in processes) {
            if (process.pid == pid && process.processName != null) {
                return process.processName
            }
        }
        return null
    }

    fun exit() {
        AppManager.getAppManager().finishAllActivity()
        // Activities are finished first, then the process is killed; nothing after this call runs.
        Process.killProcess(Process.myPid())
    }

    /**
     * activity管理
     */
    private fun initApplication() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                AppManager.getAppManager().addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                AppManager.getAppManager().finishActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // finalCount holds the number of started but not stopped activities. A to B: A
                // starts (1, foreground event), B starts (2), A stops (1, nothing), B stops (0,
                // background event). Only a BaseActivity receives the events.
                AppManager.getAppManager().finalCount++
                if (AppManager.getAppManager().finalCount == 1) { // 说明从后台回到了前台
                    if (activity is BaseActivity) {
                        activity.onSwitchToForeground()
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                AppManager.getAppManager().finalCount--
                if (AppManager.getAppManager().finalCount == 0) { // 说明从前台回到了后台
                    if (activity is BaseActivity) activity.onSwitchToBackground()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

            }
        })
    }

    /**
     * 初始化 BgStart
     */
    private fun initBgStartManager() {
        BgManager.getInstance().init(this, buildNotification(this))
    }

    /**
     * 初始化 设置
     */
    private fun initSetting() {
        // Runs on GlobalScope, so it is not cancelled with any component. If this is not the first
        // launch it returns at once; otherwise it writes three defaults concurrently (remember
        // password on, resolution 1, 15 fps) and waits for all three.
        GlobalScope.launch(Dispatchers.IO) {
            val isFirstAsync = async { SettingShared.isFirst(applicationContext) } // 是否是第一次启动

            if (!isFirstAsync.await()) {
                return@launch
            }

            val isRememberSettingAsync = async { SettingShared.setEnableRememberPassword(applicationContext, true) }
            val resolutionAsync = async { SettingShared.setCallResolution(applicationContext, 1) }
            val fpsAsync = async { SettingShared.setCallFps(applicationContext, 15) }

            isRememberSettingAsync.await()
            resolutionAsync.await()
            fpsAsync.await()
        }
    }

    /**
     * 初始化安装配置资源
     */
    private fun initResource() {
        // The root directory is created if missing, then the game and hisrtc_config asset folders
        // are copied beneath it. The root path is read from the setting manager on each use.
        GlobalScope.launch(Dispatchers.IO) {
            val rootDirPath = LeiaBoxUtils.getSettingManager().rootDir
            val rootDir = File(rootDirPath)
            if (!rootDir.exists()) rootDir.mkdirs()
            FileHelper.CopyAssetsFolder2Sdcard(
                assets,
                "game",
                LeiaBoxUtils.getSettingManager().rootDir + File.separator + "game",
                true
            )
            FileHelper.CopyAssetsFolder2Sdcard(
                assets,
                "hisrtc_config",
                LeiaBoxUtils.getSettingManager().rootDir + File.separator + "hisrtc_config",
                true
            )
        }
    }

    /**
     * 初始化百度地图sdk
     */
    private fun initMapSdk() {
        SDKInitializer.initialize(this)
    }

    /**
     * 根据屏幕尺寸设置最大宽高比
     */
    private fun initWindow() {
        val displaySize = ScreenUtils.getScreenSize(this)
        // The ratio is always the long side over the short side, so 1080x2340 and 2340x1080 both
        // give "2.1666667".
        if (displaySize[0] > displaySize[1]) {
            DeviceUtil.setMaxAspect(this, (displaySize[0].toFloat() / displaySize[1].toFloat()).toString())
        } else {
            DeviceUtil.setMaxAspect(this, (displaySize[1].toFloat() / displaySize[0].toFloat()).toString())
        }
    }

    companion object {
        private val TAG = "CleanApplication"

        private var instance: CleanApplication? = null

        /**
         * Private and called only from onCreate in the main process, so getInstance returns null
         * in other processes and before onCreate.
         */
        private fun setInstance(application: CleanApplication) {
            instance = application
        }

        /**
         * Only the read is synchronized; the write in setInstance is not.
         */
        @Synchronized
        fun getInstance(): CleanApplication? {
            return instance
        }
    }
}
