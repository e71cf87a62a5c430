/*
 * Downloads an APK with OkDownload and reports progress, success and failure to a bound client
 * over Messenger. A client binds, which stores the URL extra and returns the server Messenger's
 * binder. It then sends DOWNLOAD_LATER with a replyTo Messenger, which ServerHandler keeps as
 * mClientMessenger. When an ACTION_DOWNLOAD intent is handled, the stored URL is checked, the
 * network is tested, and a task is enqueued and saved in the application-wide downloadTaskHashMap.
 * Listener callbacks send DOWNLOAD_PROGRESS, DOWNLOAD_SUCCESS or DOWNLOAD_FAIL; any message sent
 * while mClientMessenger is null is dropped.
 */
package com.cysavan.presentation.service

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.core.CleanApplication
import com.cysavan.publiclib.utils.NetworkUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import java.io.File

open class DownloadIntentService() : IntentService("DownloadIntentService") {
    private val TAG = "DownloadIntentService"
    /**
     * Holds the most recently built task; it is replaced on every download call.
     */
    private var task: DownloadTask? = null
    /**
     * Set only in onBind, so an ACTION_DOWNLOAD intent does nothing unless a client has bound
     * first.
     */
    private var mDownloadUrl: String? = null

    /**
     * The client's reply channel, registered through DOWNLOAD_LATER. It is null until then, and
     * every send below is skipped while it is null.
     */
    var mClientMessenger: Messenger? = null
    /**
     * Its binder is what bound clients receive, and their messages are dispatched to
     * ServerHandler.
     */
    private var mServerMessenger: Messenger = Messenger(
        ServerHandler()
    )

    /**
     * The URL comes from the bind intent, not from the start intent, and is kept for a later
     * onHandleIntent.
     */
    override fun onBind(intent: Intent): IBinder {
        mDownloadUrl = intent.getStringExtra(EXTRA_URL)
        //获取服务端的Messenger
        return mServerMessenger.binder
    }

    /**
     * The super call is still needed so IntentService queues the intent for onHandleIntent.
     * START_STICKY asks the system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        return START_STICKY
    }

    /**
     * Runs on IntentService's worker thread. Only ACTION_DOWNLOAD is acted on, and the start
     * intent's own extras are ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_DOWNLOAD -> {
                mDownloadUrl?.also {
                    handleActionDownload(it)
                }

            }
        }

    }

    private fun handleActionDownload(url: String) {
        downApk(url)
    }

    /**
     * 下载APK文件
     *
     * @param url 下载路径
     */
    private fun downApk(url: String) {
        //校验下载URL
        if (TextUtils.isEmpty(url) || !NetworkUtils.checkUrl(url)) {
            // An empty or rejected URL stops here with a DOWNLOAD_FAIL carrying an error string,
            // and no task is created.
            val message = Message.obtain()
            message.what = DOWNLOAD_FAIL
            message.obj = getString(R.string.label_download_url_error)
            mClientMessenger?.send(message)
            return
        }
        //判断网络
        if (!NetworkUtils.isConnected(applicationContext)) {
            // With no connection the client gets a network-error failure, and nothing is
            // downloaded.
            val message = Message.obtain()
            message.what = DOWNLOAD_FAIL
            message.obj = getString(R.string.label_net_error)
            mClientMessenger?.send(message)
            return
        }
        //专属目录
        val downloadPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // 判断保存路径是否存在
        if (downloadPath != null && downloadPath.parentFile != null) {
            // getExternalFilesDir returns null when external storage is unavailable. In that case
            // nothing is downloaded and the client gets no message.
            if (!downloadPath.parentFile!!.exists()) {
                downloadPath.parentFile!!.mkdirs()
            }
            // The fixed file name and the fixed key "0" mean every download targets the same file
            // and the same map entry.
            download(downloadPath, "Heleia.apk", url, "0")
        }
    }

    /**
     * 下载任务
     *
     * @param downloadPath 下载保存路径
     * @param cloudId      保存的文件名
     * @param cloudUrl     下载地址
     * @param lid          下载任务在任务表中的键
     */
    private fun download(downloadPath: File, cloudId: String, cloudUrl: String, lid: String) {

        XLog.i(TAG, "download: 开始下载-> %s, 保存路径: %s", cloudId, downloadPath.path)
        // Three connections split the file into blocks. Progress callbacks come at most every 30
        // ms, and setPassIfAlreadyCompleted(false) downloads again even when a finished file
        // exists.
        task = DownloadTask.Builder(cloudUrl, downloadPath)
            .setFilename(cloudId)
            //必要条件
            .setConnectionCount(3)//下载多少块文件
            .setMinIntervalMillisCallbackProcess(30)
            .setPassIfAlreadyCompleted(false)
            .setPriority(10)
            .build()
        // enqueue is asynchronous, so these callbacks may run after download() has returned.
        task!!.enqueue(object : DownloadListener4WithSpeed() {
            override fun taskStart(task: DownloadTask) {
                XLog.d(TAG, "taskStart: " + task.id)
            }

            override fun infoReady(
                task: DownloadTask,
                info: BreakpointInfo,
                fromBreakpoint: Boolean,
                model: Listener4SpeedAssistExtend.Listener4SpeedModel
            ) {
                XLog.d(TAG, "infoReady: ")
            }

            override fun connectStart(
                task: DownloadTask,
                blockIndex: Int,
                requestHeaderFields: Map<String, List<String?>>
            ) {
                XLog.d(TAG, "connectStart: ")
            }

            override fun connectEnd(
                task: DownloadTask,
                blockIndex: Int,
                responseCode: Int,
                responseHeaderFields: Map<String, List<String?>>
            ) {
                XLog.d(TAG, "connectEnd: ")
            }

            override fun progressBlock(
                task: DownloadTask,
                blockIndex: Int,
                currentBlockOffset: Long,
                blockSpeed: SpeedCalculator
            ) {
                XLog.d(TAG, "progressBlock: ")
            }

            override fun progress(
                task: DownloadTask,
                currentOffset: Long,
                taskSpeed: SpeedCalculator
            ) {
                XLog.d(TAG, "speed: " + taskSpeed.speed())
                // The percentage is bytes written over total length, e.g. 2,500,000 of 10,000,000
                // gives 25.0 and sends 25. The float cast avoids Long division, which would give 0
                // until the download finishes.
                val progress =
                    (task.getInfo()!!.getTotalOffset().toFloat() / task.getInfo()!!.totalLength * 100).toInt()
                val message = Message.obtain()
                message.what = DOWNLOAD_PROGRESS
                message.obj = progress
                mClientMessenger?.send(message)
            }

            override fun blockEnd(
                task: DownloadTask,
                blockIndex: Int,
                info: BlockInfo,
                blockSpeed: SpeedCalculator
            ) {
                XLog.e(TAG, "blockEnd: ")
            }

            override fun taskEnd(
                task: DownloadTask,
                cause: EndCause,
                realCause: Exception?,
                taskSpeed: SpeedCalculator
            ) {
                XLog.e(TAG, "task end cause: $cause")
                // On a completed download the client receives the saved file's path.
                if (cause == EndCause.COMPLETED) {
                    //下载成功
                    val message = Message.obtain()
                    message.what = DOWNLOAD_SUCCESS
                    message.obj = task.getFile()!!.path
                    mClientMessenger?.send(message)
                }
                // A non-null realCause reports failure and cancels the task stored under lid in
                // the shared map.
                if (realCause != null) {
                    val message = Message.obtain()
                    message.what = DOWNLOAD_FAIL
                    message.obj = getString(R.string.download_fail)
                    mClientMessenger?.send(message)
                    //下载失败，清除下载
                    CleanApplication.getInstance()!!.downloadTaskHashMap.get(lid)!!.cancel()
                }

            }
        })

        //下载任务放入队列
        CleanApplication.getInstance()!!.downloadTaskHashMap[lid] = task!!
    }

    /**
     * Runs on the main looper. Only DOWNLOAD_LATER is handled: it stores msg.replyTo as the client
     * channel and acknowledges with a message whose what is 1.
     */
    @SuppressLint("HandlerLeak")
    inner class ServerHandler() : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            //获取客户端的Messenger，使两者实现双向通信
            if (msg.what == DOWNLOAD_LATER) {
                mClientMessenger = msg.replyTo
                val message = Message.obtain(null, 1)
                try {
                    // A RemoteException here, thrown when the client is gone, is only printed.
                    mClientMessenger?.send(message)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * These are the what codes shared with the client. DOWNLOAD_LATER goes from client to service,
     * and the others go from service to client.
     */
    companion object {
        private const val ACTION_DOWNLOAD = "com.cysavan.presentation.service.action.download"

        private const val EXTRA_URL = "com.cysavan.presentation.service.extra.url"

        /**
         *Activity发送指令给service
         */
        const val DOWNLOAD_LATER = 0

        /**
         * service发送结果给Activity
         */
        const val DOWNLOAD_PROGRESS = 2

        //下载成功
        const val DOWNLOAD_SUCCESS = 3

        //下载失败
        const val DOWNLOAD_FAIL = 4
    }
}
