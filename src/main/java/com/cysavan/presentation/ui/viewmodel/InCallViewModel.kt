package com.cysavan.presentation.ui.viewmodel

import android.content.Context
import android.hardware.usb.UsbManager
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync
import com.miriren.common.manager.CallSession
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.agoraimpl.AgoraMediaEngine
import com.cysavan.mediaengine.agoraimpl.AgoraViewManager
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.api.IMediaView
import com.cysavan.mediaengine.engines.HiPlugin
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.mediaengine.engines.ScreenCaptureEngine
import com.cysavan.mediaengine.engines.USBCameraEngine
import com.cysavan.mediaengine.entity.EngineConfigInfo
import com.cysavan.mediaengine.hisrtcimpl.HisRtcMediaEngine
import com.cysavan.mediaengine.hisrtcimpl.HisRtcViewManager
import com.cysavan.mediaengine.leiartcimpl.LeiaRtcMediaEngine
import com.cysavan.mediaengine.leiartcimpl.LeiaRtcViewManager
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class InCallViewModel : BaseViewModel() {

    // called user ids
    private val sCalledUserIds = ArrayList<String>()
    val calledUserIds: ArrayList<String>
        get() = sCalledUserIds

    // 会议id,转播id,房间id
    var sourceId = ""
        private set
    var roomId = ""
        private set
    var roomKey = 0
        private set
    var callType: Int = 0
        private set
    val conferenceId: String
        get() = sourceId
    val sessionId: String
        get() = MainActivity.mSessionId
    private var mSource: Enums.SessionSource = Enums.SessionSource.SESSION_PRIVATE

    private var backCamera: ICameraEngine? = null
    private var frontCamera: ICameraEngine? = null
    private var screenCapture: ICameraEngine? = null

    val source: Enums.SessionSource
        get() {
            return mSource
        }

    /**
     * Reads the call setup from the bundle and publishes the called user ids; with a null bundle
     * the previous ids and room fields stay as they were.
     */
    fun initMakingView(bundle: Bundle?) {
        XLog.i(TAG, "initMakingView: ")
        // Reset so this screen is treated as making a call rather than joining a conference.
        MainActivity.joingConference = false
        bundle?.let {
            // Cleared first so repeated calls do not accumulate user ids from an earlier call.
            sCalledUserIds.clear()
            sourceId = bundle.getString("source_id", "")
            roomId = bundle.getString("roomlId", "")
            roomKey = bundle.getInt("roomKey", 0)
            callType = bundle.getInt("call_type")
            // forNumber returns null for an unknown number, so an unexpected session source value
            // stores null here.
            mSource = Enums.SessionSource.forNumber(bundle.getInt("session_source"))
            val callIds = bundle.getStringArrayList("call_id_list")
            callIds?.let {
                for (i in 0 until callIds.size) {
                    val behaviorUserId: String = callIds[i]
                    sCalledUserIds.add(behaviorUserId)
                }
            }
            LiveDataBus.get("incall_called_userIds").postValue(sCalledUserIds)
        }

    }

    private var useExternal = false

    /**
     * The returned session id becomes the current one that endCall, inviteUsers and the member
     * checks use.
     */
    fun startCall(source: Enums.SessionSource, sourceId: String) {
        val callbacks = sCalledUserIds.toTypedArray()
        val call =
            LeiaBoxUtils.getCallManager().call(source, sourceId, callbacks)
        MainActivity.mSessionId = call
    }

    /**
     * Joins the conference room and invites the called users in one request, storing the returned
     * session id as current.
     */
    fun startConferenceCall() {
        val joinAndInvite =
            LeiaBoxUtils.getCallManager().joinAndInvite(
                Enums.SessionSource.SESSION_CONFERENCE,
                sourceId,
                roomId,
                roomKey,
                sCalledUserIds.toTypedArray()
            )
        MainActivity.mSessionId = joinAndInvite
        XLog.i(
            TAG,
            "mSessionId:${MainActivity.mSessionId},conferenceId:$sourceId,roomId:$roomId,roomKey:$roomKey"
        )
    }

    /**
     * Joins without inviting anyone; the returned session id becomes current.
     */
    fun joinCall(source: Enums.SessionSource, sourceId: String, roomId: String, roomKey: Int) {
        val join =
            LeiaBoxUtils.getCallManager().join(source, sourceId, roomId, roomKey)
        MainActivity.mSessionId = join
    }

    /**
     * -1 means there is no current session; otherwise the session's own result is returned.
     */
    fun switchCamera(id: String, onOff: Boolean): Int {
        LeiaBoxUtils.getCallManager().curCallSession?.apply {
            return switchCamera(id, onOff)
        }
        return -1
    }

    fun switchScreenSharing(onOff: Boolean, id: String) {
        viewModelScope.launch {
            switchScreenSharingWork(onOff, id)
        }
    }

    private suspend fun switchScreenSharingWork(onOff: Boolean, id: String) {
        LeiaBoxUtils.getCallManager().curCallSession?.switchScreenSharing(onOff, id)
    }

    /**
     * The server-side camera switch must return 0 before local screen capture starts or stops; the
     * state bundle is posted either way so listeners see the result code even on failure.
     */
    fun switchScreenSharingEngine(qualityLevel: Int, onOff: Boolean) {
        val callSession = LeiaBoxUtils.getCallManager().curCallSession
        callSession?.apply {
            if (onOff) {
                val result = switchCamera(MainActivity.selfUserId, true)
                if (result == 0) {
                    MediaEngineHolder.getInstance()
                        .startScreenCapture(qualityLevel, HiPlugin.getInstance().screenCapture)
                }
                val bundle = Bundle()
                bundle.putInt("retCode", result)
                bundle.putBoolean("isOpen", true)
                LiveDataBus.get("screenshare_state").postValue(bundle)
            } else {
                val result = switchCamera(MainActivity.selfUserId, false)
                if (result == 0) {
                    MediaEngineHolder.getInstance().stopScreenCapture()
                }
                val bundle = Bundle()
                bundle.putInt("retCode", result)
                bundle.putBoolean("isOpen", false)
                LiveDataBus.get("screenshare_state").postValue(bundle)
            }
        }
    }

    /**
     * Hangup is skipped when no session id has been set.
     */
    fun endCall() {
        if (MainActivity.mSessionId.isNotEmpty())
            LeiaBoxUtils.getCallManager().hangup(MainActivity.mSessionId)
    }

    fun inviteUsers(userIds: ArrayList<String>) {
        LeiaBoxUtils.getCallManager().invite(MainActivity.mSessionId, userIds.toTypedArray());
    }

    /**
     * Position of the local user in the channel member ids sorted ascending, so every member that
     * sorts the same list gets a distinct index; for example ids "b", "a", "c" with self "c" give
     * 2. It is -1 when self is not among the members, and 0 when there is no session.
     */
    val myIndexInChannel: Int
        get() {
            val session: CallSession? =
                LeiaBoxUtils.getCallManager().getSessionById(MainActivity.mSessionId)
            session?.apply {
                val members = channelUserData.channelUserArrayList
                val list = members.map { it.userID }.sorted()
                return (list.indexOf(MainActivity.selfUserId))
            }
            return 0
        }

    fun addMembers(ids: ArrayList<String>) {
        LeiaBoxUtils.getConferenceManager().addMemberConference(conferenceId, ids)
    }

    fun kickoffMember(ids: ArrayList<String>) {
        LeiaBoxUtils.getConferenceManager().kickOutMemberConference(conferenceId, ids)
    }


    fun querySpecificConference() {
        LeiaBoxUtils.getConferenceManager().querySpecificConference(conferenceId)
    }

    fun addConferenceAttachments(uniqueKey: String, attachments: ArrayList<ByteArray>) {
        LeiaBoxUtils.getConferenceManager()
            .addConferenceAttachments(uniqueKey, conferenceId, attachments, true)
    }

    fun stopConference() {
        LeiaBoxUtils.getConferenceManager().stopConference(conferenceId)
    }

    fun setCtrlLiveData(ctrlResult: CtrlResult<String>) {
        LiveDataBus.get("ctrl_data").postValue(ctrlResult)
    }

    fun setScanLiveData(result: String) {
        LiveDataBus.get("scan_data").postValue(result)
    }

    /**
     * True only when the local member's roles include 1; false when there is no session or no
     * member is marked as self.
     */
    fun selfIsCompere(): Boolean {
        val session: CallSession? =
            LeiaBoxUtils.getCallManager().getSessionById(MainActivity.mSessionId)
        session?.apply {
            val members = channelUserData.channelUserArrayList
            val me = members.firstOrNull { it.isSelf }
            return me?.rolesList?.contains(1) == true
        }
        return false
    }


    /**
     * True when the local member's roles include 1 or 2, so a member who passes selfIsCompere also
     * passes this check.
     */
    fun selfIsExpert(): Boolean {
        val session: CallSession? =
            LeiaBoxUtils.getCallManager().getSessionById(MainActivity.mSessionId)
        session?.apply {
            val members = channelUserData.channelUserArrayList
            val me = members.firstOrNull { it.isSelf }
            if (me?.rolesList?.contains(1) == true)
                return true
            return me?.rolesList?.contains(2) == true
        }
        return false
    }

    private fun getCameraEngine(): ICameraEngine? {
        return MediaEngineHolder.getInstance().cameraEngine
    }

    /**
     * Does nothing when the holder has no camera engine.
     */
    fun handleZoom(ratio: Float) {
        XLog.i(TAG, "handleZoom ratio: $ratio")
        val cameraEngine = getCameraEngine()
        cameraEngine?.apply {
            viewModelScope.launch {
                handleZoomWork(cameraEngine, ratio)
            }
        }
    }

    fun handleFocus(x: Int, y: Int, callback: ICameraEngine.FocusCallback) {
        XLog.i(TAG, "handleFocus x = %s; y = %s", x, y)
        getCameraEngine()?.apply {
            viewModelScope.launch {
                handleFocusWork(this@apply, x, y, callback)
            }
        }
    }

    private suspend fun handleFocusWork(
        engine: ICameraEngine,
        x: Int,
        y: Int,
        callback: ICameraEngine.FocusCallback
    ) {
        engine.handleFocusMetering(x, y, callback)
    }

    private suspend fun handleZoomWork(cameraEngine: ICameraEngine, ratio: Float) {
        cameraEngine.handleZoom(ratio)
    }

    // The zoom request runs asynchronously; the returned value is read before it completes.
    fun zoom(userId: String, ratio: Int): Int {
        var res = 0
        CoroutineScope(Dispatchers.Default).launch {
            res = zoomWork(userId, ratio)
        }
        return res
    }

    private suspend fun zoomWork(id: String, ratio: Int) =
        LeiaBoxUtils.getCallManager().curCallSession?.zoom(id, ratio.toFloat()) ?: 0

    fun focus(x: Int, y: Int, userId: String): Int {
        return LeiaBoxUtils.getCallManager().curCallSession?.focus(userId, x, y) ?: 0
    }

    fun switchSlam(onOff: Boolean, id: String) {
        viewModelScope.launch {
            switchSlamWork(onOff, id)
        }
    }

    private suspend fun switchSlamWork(isOpened: Boolean, id: String) =
        LeiaBoxUtils.getCallManager().curCallSession?.switchSlamMark(isOpened, id)
            ?: 0

    fun drawData(dataWebNotify: Sync.CSync.DrawDataWebNotify) {
        viewModelScope.launch {
            drawDataWork(dataWebNotify)
        }
    }

    private suspend fun drawDataWork(drawData: Sync.CSync.DrawDataWebNotify) =
        LeiaBoxUtils.getCallManager().curCallSession
            ?.draw(drawData)

    fun slamMark(slamMarkNotify: Sync.CSync.SlamMarkNotify) {
        viewModelScope.launch {
            slamMarkWork(slamMarkNotify)
        }
    }

    private suspend fun slamMarkWork(markData: Sync.CSync.SlamMarkNotify) =
        LeiaBoxUtils.getCallManager().curCallSession?.addSlamMark(markData)


    fun eraseData() {
        viewModelScope.launch {
            eraseDataWork()
        }
    }

    private suspend fun eraseDataWork() = LeiaBoxUtils.getCallManager().curCallSession?.erase()

    fun clearData() {
        viewModelScope.launch {
            clearDataWork()
        }
    }

    private suspend fun clearDataWork() = LeiaBoxUtils.getCallManager().curCallSession?.clear()


    /**
     * With needSend the server must accept the change before the local speaker is muted or
     * unmuted; without it only the local engine changes and a success code of 0 is reported.
     */
    fun switchSpeaker(onOff: Boolean, needSend: Boolean) {
        XLog.e(TAG, "switchSpeaker")
        if (needSend) {
            LeiaBoxUtils.getCallManager().curCallSession?.apply {
                val result = switchSpeaker(MainActivity.selfUserId, onOff)
                if (result == 0) {
                    MediaEngineHolder.getInstance().mediaEngine?.run {
                        // The engine takes a mute flag, so it is the inverse of the requested on
                        // state.
                        muteSpeaker(!onOff)
                    }
                }
                val bundle = Bundle()
                bundle.putInt("retCode", result)
                bundle.putBoolean("isOpen", onOff)
                LiveDataBus.get("speaker_state").postValue(bundle)
            }
        } else {
            MediaEngineHolder.getInstance().mediaEngine?.run {
                muteSpeaker(!onOff)
            }
            val bundle = Bundle()
            bundle.putInt("retCode", 0)
            bundle.putBoolean("isOpen", onOff)
            LiveDataBus.get("speaker_state").postValue(bundle)
        }
    }

    /**
     * Requests camera permission even though the camera is being closed; a refusal ends the call.
     */
    fun closeCamera(activity: FragmentActivity) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                requestPermissionsForResult(activity, *PermissionUtil.getCameraPermission())
                LeiaBoxUtils.getCallManager().curCallSession?.apply {
                    val res = switchCamera(MainActivity.selfUserId, false)
                    if (res == 0) {
                        MediaEngineHolder.getInstance().closeCamera()
                    }
                    val bundle = Bundle()
                    bundle.putInt("retCode", res)
                    bundle.putBoolean("isOpen", false)
                    setCameraStatus(bundle)
                }
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_camera_permission_refuse_hint))
                endCall()
            }
        }
    }

    /**
     * The permission request suspends on the main thread; if the user refuses, a hint is shown and
     * the call is ended.
     */
    fun openCamera(activity: FragmentActivity, qualityLevel: Int, needSend: Boolean) {
        XLog.e(TAG, "openCamera")
        CoroutineScope(Dispatchers.Main).launch {
            try {
                requestPermissionsForResult(activity, *PermissionUtil.getCameraPermission())
                // needSend reports the change to the session first and opens the local camera only
                // on result 0; otherwise the camera opens locally and success is reported.
                if (needSend) {
                    LeiaBoxUtils.getCallManager().curCallSession?.apply {
                        val res = switchCamera(MainActivity.selfUserId, true)
                        if (res == 0) {
                            MediaEngineHolder.getInstance().openCamera(qualityLevel)
                        }
                        val bundle = Bundle()
                        bundle.putInt("retCode", res)
                        bundle.putBoolean("isOpen", true)
                        setCameraStatus(bundle)
                    }
                } else {
                    MediaEngineHolder.getInstance().openCamera(qualityLevel)
                    val bundle = Bundle()
                    bundle.putInt("retCode", 0)
                    bundle.putBoolean("isOpen", true)
                    setCameraStatus(bundle)
                }
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_camera_permission_refuse_hint))
                endCall()
            }
        }
    }

    fun openCamera(qualityLevel: Int, engine: ICameraEngine) {
        MediaEngineHolder.getInstance().openCamera(qualityLevel, engine)
    }

    /**
     * Puts each attached UVC camera that is not registered yet at the head of the camera list.
     */
    fun enableUsbCamera(context: Context) {
        val registered = HiPlugin.getInstance().cameraList.filterIsInstance<USBCameraEngine>().map { it.deviceId }
        (context.getSystemService(Context.USB_SERVICE) as UsbManager).deviceList.values
            .filter { DeviceUtil.isUVC(it) && it.deviceId !in registered }
            .forEach { HiPlugin.getInstance().registerCameraAtHead(USBCameraEngine(context, it)) }
    }

    fun disableUsbCamera() {
        HiPlugin.getInstance().cameraList.filterIsInstance<USBCameraEngine>()
            .forEach { HiPlugin.getInstance().unRegisterUSBCamera(it.usbDevice) }
    }

    fun reverseCamera(qualityLevel: Int) {
        MediaEngineHolder.getInstance().reverseCamera(qualityLevel)
    }

    fun pauseChannel() {
        MediaEngineHolder.getInstance().mediaEngine?.pauseChannel()
    }

    fun resumeChannel() {
        MediaEngineHolder.getInstance().mediaEngine?.resumeChannel()
    }


    /**
     * Applies saved media states locally without notifying the session; the speaker is only
     * changed when it should be on, so an off speaker keeps the engine's current state.
     */
    fun syncMediaStates(
        activity: FragmentActivity,
        isOpenMic: Boolean,
        isOpenSpeaker: Boolean,
        isOpenCamera: Boolean
    ) {
        if (isOpenMic) {
            switchMic(activity, isOpenMic, false)
        } else {
            switchMic(activity, false, false)
        }
        if (isOpenSpeaker) {
            switchSpeaker(isOpenSpeaker, false)
        }
        if (isOpenCamera) {
            // Opened at the resolution stored in settings.
            openCamera(activity, SettingShared.getCallResolution(LeiaBoxUtils.getContext()), false)
        } else {
            MediaEngineHolder.getInstance().closeCamera()
        }
    }


    /**
     * The current account's user id is sent as the source of the role transfer.
     */
    fun transferRoleForConference(desUserId: String, role: Int) {
        XLog.i(TAG, "transferRoleForConference")
        LeiaBoxUtils.getConferenceManager()
            .transferRoleForConference(sourceId, LeiaBoxUtils.getAccountManager().userInfo.userID, desUserId, role)
    }

    fun setMicStatus(bundle: Bundle) {
        LiveDataBus.get("mic_state").postValue(bundle)
    }

    fun switchMic(id: String, onOff: Boolean): Int {
        // -1 means there is no current session.
        return LeiaBoxUtils.getCallManager().curCallSession?.switchMic(id, onOff) ?: -1
    }

    /**
     * Audio permission is requested before either branch; a refusal ends the call.
     */
    fun switchMic(activity: FragmentActivity, onOff: Boolean, needSend: Boolean) {
        XLog.e(TAG, "switchMic")
        CoroutineScope(Dispatchers.Main).launch {
            try {
                requestPermissionsForResult(activity, *PermissionUtil.getRecordAudioPermission())
                // With needSend the local mic follows the session only after the session returns
                // 0; without it the local engine is changed directly and 0 is reported.
                if (needSend) {
                    LeiaBoxUtils.getCallManager().curCallSession?.let { session ->
                        val result = session.switchMic(MainActivity.selfUserId, onOff)
                        if (result == 0) {
                            MediaEngineHolder.getInstance().mediaEngine?.muteMic(!onOff)
                        }
                        val bundle = Bundle()
                        bundle.putInt("retCode", result)
                        bundle.putBoolean("isOpen", onOff)
                        LiveDataBus.get("mic_state").postValue(bundle)
                    }
                } else {
                    MediaEngineHolder.getInstance().mediaEngine?.muteMic(!onOff)
                    val bundle = Bundle()
                    bundle.putInt("retCode", 0)
                    bundle.putBoolean("isOpen", onOff)
                    LiveDataBus.get("mic_state").postValue(bundle)
                }
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_audio_permission_refuse_hint))
                endCall()
            }
        }
    }


    /**
     * Runs on the main thread because the permission request suspends until the user answers; if
     * camera permission is refused, the call is ended instead of entering the channel.
     */
    fun enterChannel(
        context: FragmentActivity,
        qualityLevel: Int,
        enableCBR: Boolean,
        statusListener: IMediaEngine.ChannelStatusListener,
        volumeListener: IMediaEngine.ChannelVolumeListener
    ) {
        XLog.i(TAG, "enterChannel")
        viewModelScope.launch(Dispatchers.Main) {
            try {
                requestPermissionsForResult(context, *PermissionUtil.getCameraPermission())
                // Cameras and the screen capture engine are registered before entering the
                // channel, and leaveChannel unregisters the same back and front instances, so
                // these fields must not be replaced between the two calls.
                backCamera = NativeCameraEngine(context, false)
                HiPlugin.getInstance().registerCamera(backCamera)
                frontCamera = NativeCameraEngine(context, true)
                HiPlugin.getInstance().registerCamera(frontCamera)
                screenCapture = ScreenCaptureEngine(context)
                HiPlugin.getInstance().screenCapture = screenCapture
                // Nothing is entered when no session matches the current session id, though the
                // cameras above are already registered.
                LeiaBoxUtils.getCallManager().getSessionById(MainActivity.mSessionId)?.apply {
                    XLog.i(
                        TAG,
                        "enterChannel:conferenceId:$conferenceId,roomId:$roomId"
                    )
                    // Stored so leaveChannel can pass the same choice back to the holder when
                    // leaving.
                    useExternal = SettingShared.isEnableSmartDevice(context)
                    var dataPath =
                        LeiaBoxUtils.getSettingManager().arDataDir
                    val arDataDir = File(dataPath)
                    // The AR data directory is created before the engine gets its path, so the
                    // engine can write there on first use.
                    if (!arDataDir.exists()) {
                        arDataDir.mkdirs()
                    }
                    // Only the external device path passes a callback; it registers the camera the
                    // engine reports and forwards that camera's info text to the scan channel.
                    if (useExternal) {

                        MediaEngineHolder.getInstance().enterChannel(
                            MainActivity.selfUserId,
                            roomId, qualityLevel, enableCBR, dataPath,
                            statusListener, volumeListener
                        ) { cameraEngine ->
                            HiPlugin.getInstance().registerCamera(cameraEngine)
                            // registerCamera receives the value even when it is null; only the
                            // info forwarding is skipped for null.
                            if (cameraEngine != null) {
                                cameraEngine.info?.also { setScanLiveData(it) }
                            }
                        }
                    } else {
                        MediaEngineHolder.getInstance().enterChannel(
                            MainActivity.selfUserId,
                            roomId, qualityLevel, enableCBR, dataPath, statusListener, volumeListener, null
                        )
                    }
                }
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_camera_permission_refuse_hint))
                endCall()
            }
        }
    }

    fun delRoleForConference(members: ArrayList<ByteArray>) {
        XLog.i(TAG, "delRoleForConference")
        LeiaBoxUtils.getConferenceManager().delRoleForConference(conferenceId, members)
    }

    /**
     * Zoom requests are applied only when focus is currently allowed and the request targets the
     * local user.
     */
    fun processCameraZoom(notify: Sync.CSync.CameraZoomNotify) {
        if (CallingForActivity.isCanFocus() &&
            notify.toUserId == MainActivity.selfUserId
        ) {
            XLog.i(TAG, "handleZoom ratio = %s", notify.zoom)
            handleZoom(notify.zoom)
        }
    }

    /**
     * Screen capture is released and the shared views leave before the camera is closed and the
     * engine leaves, mirroring the setup order in enterChannel.
     */
    fun leaveChannel() {
        XLog.i(TAG, "leaveChannel")
        if (screenCapture is ScreenCaptureEngine) {
            (screenCapture as ScreenCaptureEngine).release()
        }
        MediaViewHolder.getInstance().leaveChannel()
        MediaEngineHolder.getInstance().closeCamera()
        HiPlugin.getInstance().unRegisterCamera(backCamera)
        HiPlugin.getInstance().unRegisterCamera(frontCamera)
        MediaEngineHolder.getInstance().leaveChannel(useExternal)

    }

    fun switchMark(onOff: Boolean, id: String) {
        viewModelScope.launch {
            switchMarkWork(onOff, id)
        }
    }

    private suspend fun switchMarkWork(isOpened: Boolean, targetId: String) =
        LeiaBoxUtils.getCallManager().curCallSession?.switchMark(isOpened, targetId)

    fun mark(markNotify: Sync.CSync.SyncMarkNotify) {
        viewModelScope.launch {
            markWork(markNotify)
        }
    }

    private suspend fun markWork(markData: Sync.CSync.SyncMarkNotify) =
        LeiaBoxUtils.getCallManager().curCallSession?.point(markData)


    /**
     * The freeze request also carries the notifiability flag read from settings at the time it
     * runs.
     */
    fun switchFreeze(context: Context, onOff: Boolean, id: String) {
        viewModelScope.launch {
            switchFreezeWork(onOff, context, id)
        }
    }

    private suspend fun switchFreezeWork(
        isOpened: Boolean,
        context: Context,
        targetId: String
    ) {
        LeiaBoxUtils.getCallManager().curCallSession?.apply {
            targetLookFrozen(
                targetId,
                isOpened,
                SettingShared.getDXBNotifiability(context)
            )
        }
    }


    /**
     * Blocks the calling thread until the held engine is destroyed, so callers can rely on it
     * being gone when this returns.
     */
    fun releaseMediaEngine() {
        XLog.i(TAG, "releaseMediaEngine")
        runBlocking {
            releaseMediaEngineWork()
        }
    }

    private suspend fun releaseMediaEngineWork() {
        MediaEngineHolder.getInstance().mediaEngine?.destroy()
    }

    /**
     * Destroys the holder itself, unlike releaseMediaEngine which only destroys its engine.
     */
    fun destroyMediaEngine() {
        MediaEngineHolder.getInstance().destroy()
    }

    fun setCameraStatus(bundle: Bundle) {
        LiveDataBus.get("camera_state").postValue(bundle)
    }

    /**
     * Builds a media engine and view manager for the configured media type, then swaps them into
     * the shared holders; a media type outside 1, 2 and 3 leaves both holders unchanged and only
     * the context is set.
     */
    private fun setUpMediaEngine(
        context: Context,
        userId: String,
        mediaEngineConfigInfo: EntityOuterClass.Entity.MediaEngineConfigInfo
    ) {
        XLog.i(TAG, "setUpMediaEngine userId=%s", userId)
        var config: EngineConfigInfo? = null
        var mediaEngine: IMediaEngine? = null
        var mediaViewManager: IMediaView? = null
        // media type: 1 = Agora, 2 = HisRTC, 3 = LeiaRTC
        when (mediaEngineConfigInfo.mediaType) {
            1 -> {
                XLog.i(
                    TAG,
                    "setUpMediaEngine AGORA"
                )
                mediaEngine = AgoraMediaEngine(context)
                mediaViewManager = AgoraViewManager(context, userId)
                config = EngineConfigInfo(1)
                config.appKey = mediaEngineConfigInfo.agora.appKey
                config.logPath = LeiaBoxUtils.getSettingManager().agoraLogPath
            }
            3 -> {
                XLog.i(
                    TAG,
                    "setUpMediaEngine LeiaRTC"
                )
                mediaEngine = LeiaRtcMediaEngine(context)
                mediaViewManager = LeiaRtcViewManager(context, userId)
                config = EngineConfigInfo(2)
                config.appKey = mediaEngineConfigInfo.leiartc.appKey
                config.appSecret = mediaEngineConfigInfo.leiartc.appId
                config.serverAddressCount = mediaEngineConfigInfo.leiartc.serverAddressCount
                config.serverAddressList = mediaEngineConfigInfo.leiartc.serverAddressList
                config.logPath = LeiaBoxUtils.getSettingManager().leiartcLogPath
            }
            2 -> {
                XLog.i(
                    TAG,
                    "setUpMediaEngine HISRTC"
                )
                mediaEngine = HisRtcMediaEngine(context)
                mediaViewManager = HisRtcViewManager(context, userId)
                config = EngineConfigInfo(2)
                config.appKey = mediaEngineConfigInfo.hisrtc.appKey
                config.appSecret = mediaEngineConfigInfo.hisrtc.appSecret
                config.serverAddressCount = mediaEngineConfigInfo.hisrtc.serverAddressCount
                config.serverAddressList = mediaEngineConfigInfo.hisrtc.serverAddressList
                config.logPath = LeiaBoxUtils.getSettingManager().hisrtcLogPath
            }
        }
        // The root path is shared by every engine type and is only set when one of the known media
        // types produced a config.
        if (config != null) {
            config.rootPath = LeiaBoxUtils.getSettingManager().rootDir
        }
        if (mediaEngine != null) {
            // Any engine already held is destroyed before the new one replaces it, so only one
            // engine is live in the holder at a time.
            if (MediaEngineHolder.getInstance().mediaEngine != null) {
                MediaEngineHolder.getInstance().mediaEngine.destroy()
            }
            MediaEngineHolder.getInstance().mediaEngine = mediaEngine
            // The engine is initialised through the holder after assignment, so code that reads
            // the holder sees the same instance being initialised.
            MediaEngineHolder.getInstance().mediaEngine.init(config)
            XLog.i(
                TAG,
                "setUpMediaEngine mediaEngine init finish version: %s",
                mediaEngine.version
            )
        }

        if (mediaViewManager != null) {
            // The previous view manager's views are removed before it is replaced, so the new
            // manager starts with no views left over from the old one.
            if (MediaViewHolder.getInstance().mediaView != null) {
                MediaViewHolder.getInstance().mediaView.removeAllView()
            }
            MediaViewHolder.getInstance().mediaView = mediaViewManager
            MediaViewHolder.getInstance().mediaView.init()
            XLog.i(
                TAG,
                "setUpMediaEngine mediaView init finish"
            )
        }

        MediaEngineHolder.getInstance().context = LeiaBoxUtils.getContext()
    }

    /**
     * Uses the account's media configuration rather than one from a session.
     */
    fun initMediaEngineWithLocalConfig(context: Context) {
        XLog.i(TAG, "initMediaEngineWithLocalConfig")
        setUpMediaEngine(
            context,
            MainActivity.selfUserId,
            LeiaBoxUtils.getAccountManager().mediaEngineConfigInfo
        )
    }

    /**
     * Uses the media configuration of the current session, so nothing is set up when there is no
     * session.
     */
    fun initMediaEngineWithSessionConfig(context: Context) {
        XLog.i(TAG, "initMediaEngineWithSessionConfig")
        LeiaBoxUtils.getCallManager().curCallSession?.run {
            setUpMediaEngine(
                context,
                MainActivity.selfUserId,
                mediaEngineConfigInfo
            )
        }
    }

    /**
     * Empty urls are not sent.
     */
    fun requestShortLink(originalUrl: String) {
        if (originalUrl.isNotEmpty()) {
            LeiaBoxUtils.getShortLinkManager().requestShortLink(originalUrl)
        }
    }

    fun switchBoard(onOff: Boolean) {
        viewModelScope.launch {
            switchBoardWork(onOff)
        }
    }

    fun addRoleForConference(requestId: Int, members: ArrayList<ByteArray>) {
        XLog.i(TAG, "addRoleForConference")
        LeiaBoxUtils.getConferenceManager().addRoleForConference(requestId, sourceId, members)
    }


    private suspend fun switchBoardWork(isOpen: Boolean) =
        LeiaBoxUtils.getCallManager().curCallSession?.switchBoard(isOpen)

    /**
     * Always confirms for role 2 in the current conference.
     */
    fun confirmRoleForConference(requestId: Int,userId: String,isAllow: Boolean) {
        LeiaBoxUtils.getConferenceManager().confirmRoleForConference(requestId, sourceId,userId,2,isAllow)
    }


    fun sendBoardImageFile(path: String) {
        viewModelScope.launch {
            sendBoardImageFileWork(path)
        }
    }

    private suspend fun sendBoardImageFileWork(imagePath: String) {
        LeiaBoxUtils.getCallManager().curCallSession?.run {
            sendBoardImageFile(imagePath)
        }
    }

    fun sendFile(path: String) {
        viewModelScope.launch {
            sendFileWork(path)
        }
    }

    private suspend fun sendFileWork(filePath: String) {
        LeiaBoxUtils.getCallManager().curCallSession?.run {
            sendFile(filePath)
        }
    }


}
