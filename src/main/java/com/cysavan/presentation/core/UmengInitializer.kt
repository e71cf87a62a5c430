/*
 * Sets up Umeng analytics and push at startup, but only when the stored privacy-protocol state is
 * 1. create hands the application context to initUmengService, which pre-initializes the SDK and
 * then runs initPushSDK. initPushSDK does the full init, registers for a device token that is
 * saved to SettingShared, registers the vendor push channels and installs the message and click
 * handlers. The dependency on the toast initializer is needed because the click handler shows a
 * toast.
 */
package com.cysavan.presentation.core

import android.app.Application
import android.app.Notification
import android.content.Context
import androidx.startup.Initializer
import com.miriren.common.utils.XLog
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.entity.UMessage
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

class UmengInitializer : Initializer<String> {

    companion object {
        private const val TAG = "UmengInitializer"
        private const val UM_APP_KEY = "YOUR_UMENG_APP_KEY"
        private const val UM_APP_SECRET = "YOUR_UMENG_MESSAGE_SECRET"
    }

    /**
     * Must run after PushAgent.setup and UMConfigure.preInit from initUmengService, since it
     * performs the full UMConfigure.init.
     */
    private fun initPushSDK(context: Context) {
        XLog.i(TAG, "initPushSDK")
        UMConfigure.init(
            context,
            UM_APP_KEY, "Mobile", UMConfigure.DEVICE_TYPE_PHONE,
            UM_APP_SECRET
        )
        UMConfigure.setEncryptEnabled(true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        val mPushAgent: PushAgent = PushAgent.getInstance(context)
        mPushAgent.displayNotificationNumber = 0
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.resourcePackageName = "com.cysavan.miriren"
        mPushAgent.register(object : UPushRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                // Storing the token here is the only place this code writes it; onFailure only
                // logs, so any earlier stored token is left as it was.
                SettingShared.setDeviceToken(context, deviceToken)
                XLog.i(TAG, "注册成功：deviceToken：-------->  $deviceToken")
            }

            override fun onFailure(s: String, s1: String) {
                XLog.e(TAG, "注册失败：-------->  s:$s,s1:$s1")
            }
        })
        //小米通道注册
        MiPushRegistar.register(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
        //华为通道注册
        HuaWeiRegister.register(context as Application)
        //魅族通道注册
        MeizuRegister.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
        //Oppo通道
        OppoRegister.register(
            context,
            "YOUR_OPPO_APP_KEY",
            "YOUR_OPPO_APP_SECRET"
        )
        //Vivo通道
        VivoRegister.register(context)
        /***
         * 消息推送 start
         */
        mPushAgent.messageHandler = object : UmengMessageHandler() {
            /**
             * 通知的回调方法（通知送达时会回调）
             */
            override fun getNotification(context: Context, msg: UMessage): Notification {
                //调用super，会展示通知，不调用super，则不展示通知。
                return super.getNotification(context, msg)
            }
        }
        // Custom-action clicks show the message text through ToastUtils, which relies on
        // ToastUtilsInitializer having run.
        mPushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {
            /**
             * 自定义行为的回调处理
             * UmengNotificationClickHandler是在BroadcastReceiver中被调用，故
             * 如果需启动Activity，需添加Intent.FLAG_ACTIVITY_NEW_TASK
             */
            override fun dealWithCustomAction(context: Context, msg: UMessage) {
                XLog.i(TAG, "click notification")
                ToastUtils.show(msg.text)
            }
        }
        mPushAgent.setNotificationPlaySound(1)
                /**
                 * 消息推送 end
                 */
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> =
        mutableListOf(ToastUtilsInitializer::class.java)

    override fun create(context: Context): String {
        XLog.i(TAG, "create")
        // initPushSDK casts this context to Application for the Huawei channel, so the application
        // context must be passed on.
        val applicationContext = context.applicationContext
        initUmengService(applicationContext)
        // A fixed label, kept by androidx.startup as this initializer's result.
        return "UmengInitializer"
    }

    /**
     * Any stored state other than 1 skips every Umeng call, including push registration.
     */
    private fun initUmengService(context: Context) {
        // 1 means the user has agreed to the privacy protocol
        if (SettingShared.getPrivacyProtocolHandleState(context) == 1) {
            //关闭友盟的日志系统
            UMConfigure.setLogEnabled(false)
            // Setup and preInit run before initPushSDK, which depends on them being done first.
            PushAgent.setup(
                context,
                UM_APP_KEY,
                UM_APP_SECRET
            )
            UMConfigure.preInit(context, UM_APP_KEY, "Mobile")
            // In the main process, the full init runs on a new thread, off the thread running the
            // initializers. Other processes run it on the calling thread.
            if (UMUtils.isMainProgress(context)) {
                Thread(Runnable { initPushSDK(context) }).start()
            } else {
                initPushSDK(context)
            }
        }
    }

}
