/*
 * Connects the inspection screens to a network repository and to the camera recording pipeline.
 * Each public request method subscribes to an observable from networkData with a BTObserver. It
 * turns the outcome into a LiveData value, a toast that shows the server message or a fixed
 * Chinese fallback, and a log line. Several methods also switch the showLoading flag on before the
 * call and off in their callbacks. Login checking and app configuration also write their results
 * into the Constants globals, and login checking stores the token in MMKV. For recording,
 * getSurfaceCallback and getOnFrameListener each build one lazy instance, and the listener pushes
 * every camera frame into that callback, so the callback must be obtained before frames start
 * arriving.
 */
package com.drasarex.inspection_module.model

import android.content.Context
import android.graphics.SurfaceTexture

import androidx.lifecycle.MutableLiveData

import com.drasarex.inspection_module.bean.AppConfig
import com.drasarex.inspection_module.bean.InspectRecord
import com.drasarex.inspection_module.bean.InspectRecordShare
import com.drasarex.inspection_module.bean.InspectionResponse
import com.drasarex.inspection_module.bean.Mark
import com.drasarex.inspection_module.bean.Mp4ToMp3
import com.drasarex.inspection_module.bean.Topic
import com.drasarex.inspection_module.bean.UserInfo
import com.drasarex.inspection_module.core.Constants
import com.drasarex.inspection_module.ui.widget.RecordSurfaceCallback
import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.MediaEngineConstant
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.vslam.SlamInfo
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.telrevo.basic.http.BTError
import com.telrevo.basic.model.BTObserver
import com.telrevo.basic.model.BaseBean
import com.telrevo.basic.model.BaseEntity
import com.telrevo.basic.model.BaseRxViewModel
import com.telrevo.basic.utils.StringUtils
import com.tencent.mmkv.MMKV

/**
 * 巡检记录页面 ViewModel
 */


class InspectVM : BaseRxViewModel() {
    /**
     * Every request in this class goes through this repository, and each result arrives on the
     * BTObserver callbacks below.
     */
    private val networkData: IRepository = NetworkDataSource()
    private val diskData: IRepository = DiskDataSource()
    var inspectionListLiveData = MutableLiveData<List<InspectRecord>>()
    var addRecordLiveData = MutableLiveData<InspectRecord>()
    /**
     * Nullable so that a failed update can be signalled by posting null when the caller asked for
     * a callback.
     */
    var updateRecordLiveData = MutableLiveData<InspectRecord?>()
    var updateRecordLiveDataBack = MutableLiveData<InspectRecord>()
    var addMarkLiveData = MutableLiveData<Mark?>()
    @JvmField
    var topListLiveData = MutableLiveData<List<Topic?>?>()
    var appConfig = MutableLiveData<AppConfig>()
    @JvmField
    var appShareData = MutableLiveData<InspectRecordShare>()
    @JvmField
    var appShareStatusData = MutableLiveData<InspectRecordShare>()
    @JvmField
    var inspectionQueryLiveData = MutableLiveData<List<InspectRecord>?>()
    @JvmField
    var userInfoLiveData = MutableLiveData<UserInfo?>()
    var checkPermissionLiveData = MutableLiveData<BaseEntity>()
    var userLogoutLiveData = MutableLiveData<String>()

    /**
     * Created by the first call to getOnFrameListener; every later call returns the same instance.
     */
    private lateinit var onFrameListener: OnNewFrame
    /**
     * Set once by getSurfaceCallback and read by OnNewFrame for every frame, so it has to be
     * initialised before frames flow, because reading an uninitialised lateinit property throws.
     */
    private lateinit var surfaceCallback: RecordSurfaceCallback

    /**
     * 添加巡检记录
     * @param record 巡检记录
     */
    fun addInspectRecord(record: InspectRecord?) {
        // On a valid code the created record is posted. Otherwise only a toast is shown and
        // addRecordLiveData keeps its old value, so observers get no event for a failure.
        networkData.addInspectRecord(record)
            .subscribe(object : BTObserver<BaseBean<InspectRecord?>?>(this) {
                override fun onNext(stringBaseBean: BaseBean<InspectRecord?>?) {
                    if (stringBaseBean!!.isCodeValid) addRecordLiveData.value = stringBaseBean.data else ToastUtils.show(
                        if (StringUtils.isEmpty(stringBaseBean.message)) "创建记录失败" else stringBaseBean.message
                    )
                }

                override fun onError(error: BTError) {
                    ToastUtils.show(if (StringUtils.isEmpty(error.message)) "创建记录失败" else error.message)
                    XLog.e(TAG, "addInspectRecord " + error.message)
                }
            })
    }

    /**
     * 添加巡检标记记录
     * @param record 记录
     */
    fun addMarkRecord(record: Mark?) {
        // Both failure paths post null before the toast, so an observer waiting for the new mark
        // receives a value whatever the outcome and must handle null.
        networkData.addMarkRecord(record).subscribe(object : BTObserver<BaseBean<Mark?>?>(this) {
            override fun onNext(response: BaseBean<Mark?>?) {
                if (response!!.isCodeValid) addMarkLiveData.value = response.data else {
                    addMarkLiveData.value = null
                    ToastUtils.show(if (StringUtils.isEmpty(response.message)) "创建标记失败" else response.message)
                }
            }

            override fun onError(error: BTError) {
                addMarkLiveData.value = null
                ToastUtils.show(if (StringUtils.isEmpty(error.message)) "创建标记失败" else error.message)
                XLog.e(TAG, "addMarkRecord " + error.message)
            }
        })
    }

    fun checkPermission(token: String) {
        // The first argument is a fixed value passed through unchanged. The entity is posted
        // whatever its retCode, so the observer has to judge the result, and on error nothing is
        // posted.
        networkData.checkPermission("21", token).subscribe(object : BTObserver<BaseEntity>(this) {
            override fun onNext(t: BaseEntity) {
                XLog.i(TAG, "check permission onNext: " + t.retCode + " " + t.comment)
                checkPermissionLiveData.value = t
            }

            override fun onError(error: BTError?) {
                XLog.i(TAG, "check permission onError" + error!!.message)
                ToastUtils.show(error.message)
            }
        })
    }

    /**
     * 获取巡检主题
     */
    fun getInspectionTopic() {
        // The loading flag is cleared in both onNext and onError, so the spinner ends whether the
        // request succeeds or fails.
        showLoading!!.value = true
        networkData.inspectionTopic.subscribe(object : BTObserver<BaseBean<List<Topic?>?>?>(this) {
            override fun onNext(stringBaseBean: BaseBean<List<Topic?>?>?) {
                showLoading!!.value = false
                // On an invalid code the topic list keeps its previous value and only the toast
                // appears.
                if (stringBaseBean!!.isCodeValid) topListLiveData.value = stringBaseBean.data else ToastUtils.show(
                    if (StringUtils.isEmpty(stringBaseBean.message)) "获取工作内容失败" else stringBaseBean.message
                )
            }

            override fun onError(error: BTError) {
                showLoading!!.value = false
                ToastUtils.show(if (StringUtils.isEmpty(error.message)) "获取工作内容失败" else error.message)
                XLog.e(TAG, "getInspectionTopic " + error.message)
            }
        })
    }

    fun getOnFrameListener(): ICameraEngine.OnNewFrameListener {
        // Lazily creates the listener once and hands back the same object afterwards, so every
        // caller feeds the same surface callback.
        if (!::onFrameListener.isInitialized) onFrameListener =
            OnNewFrame()
        return onFrameListener
    }

    fun getSurfaceCallback(context: Context?): RecordSurfaceCallback {
        // The callback is built only once, with the first context given and the root directory
        // from the settings manager. Later calls ignore their context argument, and the first call
        // needs a non-null context because of the !! below.
        if (!::surfaceCallback.isInitialized) {
            val settingManager = LeiaBoxUtils.getSettingManager()
            val rootDir = settingManager.rootDir
            surfaceCallback =
                RecordSurfaceCallback(context!!, rootDir)
        }
        return surfaceCallback
    }

    fun login(account: String?, password: String?) {
        showLoading!!.value = true
        networkData.login(account, password)
            .subscribe(object : BTObserver<BaseBean<UserInfo?>?>(this) {
                override fun onNext(userInfoBaseBean: BaseBean<UserInfo?>?) {
                    showLoading!!.setValue(false)
                    // Unlike loginCheck, a successful login only posts the user and does not set
                    // Constants.userInfo or store the token. Failure text comes from msg rather
                    // than message and has no fallback.
                    if (userInfoBaseBean!!.isCodeValid && userInfoBaseBean.data != null) userInfoLiveData.setValue(
                        userInfoBaseBean.data
                    ) else ToastUtils.show(userInfoBaseBean.msg)
                }

                override fun onError(error: BTError) {
                    showLoading!!.setValue(false)
                    ToastUtils.show(error.message)
                }
            })
    }

    fun loginCheck(token: String?, userId: String?) {
        showLoading!!.value = true
        XLog.e(TAG, "loginCheck userId:" + userId)
        networkData.loginCheck(token, userId)
            .subscribe(object : BTObserver<BaseBean<UserInfo?>?>(this) {
                // The returned user is stored in `Constants.userInfo`, and its token is persisted
                // in MMKV under "token", only after a valid code with non-null `data`.
                override fun onNext(userInfoBaseBean: BaseBean<UserInfo?>?) {
                    showLoading!!.setValue(false)
                    // A valid code with null data counts as a failure and only shows msg.
                    if (userInfoBaseBean!!.isCodeValid && userInfoBaseBean.data != null) {
                        Constants.userInfo = userInfoBaseBean.data
                        val kv = MMKV.defaultMMKV()
                        kv.encode("token", userInfoBaseBean.data!!.token)
                        XLog.e(TAG, "loginCheck1 success")
                        userInfoLiveData.setValue(userInfoBaseBean.data)
                    } else {
                        XLog.e(TAG, "loginCheck1 " + userInfoBaseBean.msg)
                        ToastUtils.show(userInfoBaseBean.msg)
                    }
                }

                override fun onError(error: BTError) {
                    XLog.e(TAG, "loginCheck " + error.message)
                    showLoading!!.setValue(false)
                    ToastUtils.show(error.message)
                }
            })
    }

    fun logout(token: String?) {
        showLoading!!.value = true
        networkData.logout(token).subscribe(object : BTObserver<BaseBean<String?>?>(this) {
            override fun onNext(userInfoBaseBean: BaseBean<String?>?) {
                showLoading!!.setValue(false)
                // Success needs both a valid code and non-null data, and only then is the returned
                // string posted to userLogoutLiveData.
                if (userInfoBaseBean!!.isCodeValid && userInfoBaseBean.data != null) userLogoutLiveData.setValue(
                    userInfoBaseBean.data
                ) else ToastUtils.show(userInfoBaseBean.msg)
            }

            override fun onError(error: BTError) {
                showLoading!!.setValue(false)
                ToastUtils.show(error.message)
            }
        })
    }

    fun queryInspectionList(mCurrentPage: Int, mSelectedTopicId: Long) {
        // Delegates with uploadStatus -1 and empty start and end times. For example,
        // queryInspectionList(2, 7L) becomes queryInspectionList(2, 7L, -1, "", "").
        queryInspectionList(
            mCurrentPage,
            mSelectedTopicId,
            -1,
            "",
            ""
        )
    }

    fun shareInspectionRecord(recordId: Long?, tokenCode: String?) {
        networkData.shareRecord(recordId, tokenCode)
            .subscribe(object : BTObserver<BaseBean<InspectRecordShare?>?>(this) {
                override fun onNext(inspectRecordShareBaseBean: BaseBean<InspectRecordShare?>?) {
                    // The response code is not checked here, so whatever data the response
                    // carries, including null, is posted.
                    appShareData.value = inspectRecordShareBaseBean!!.data
                }

                override fun onError(error: BTError) {
                    ToastUtils.show(error.message)
                }
            })
    }

    fun shareRecordSwitch(recordId: Long?, status: Int) {
        showLoading!!.value = true
        networkData.shareRecordSwitch(recordId, status)
            .subscribe(object : BTObserver<BaseBean<InspectRecordShare?>?>(this) {
                override fun onNext(inspectRecordShareBaseBean: BaseBean<InspectRecordShare?>?) {
                    showLoading!!.setValue(false)
                    // The loading flag is cleared first. As in shareInspectionRecord, the data is
                    // posted without checking the code.
                    appShareStatusData.value = inspectRecordShareBaseBean!!.data
                }

                override fun onError(error: BTError) {
                    showLoading!!.setValue(false)
                    ToastUtils.show(error.message)
                }
            })
    }

    /**
     * 转换标注的mp4视频
     * @param mark
     */
    fun transferMarkMp4(recordMediaUrl: String?, mark: Mark?) {
        // Wraps the media URL and the mark into one Mp4ToMp3 request object. On success the
        // returned data is shown as a toast through toString.
        val mp4Mp3 = Mp4ToMp3(recordMediaUrl, mark)
        networkData.transferMarkMp4(mp4Mp3)
            .subscribe(object : BTObserver<BaseBean<String>?>(this) {
                override fun onNext(stringBaseBean: BaseBean<String>?) {
                    ToastUtils.show(stringBaseBean!!.data.toString())
                }

                override fun onError(error: BTError) {
                    ToastUtils.show(error.message)
                }
            })
    }

    /**
     * Shorthand that always asks for the updated record to be posted to updateRecordLiveData.
     */
    fun updateInspectRecord(record: InspectRecord?) {
        updateInspectRecord(record, true)
    }

    fun updateInspectRecord(record: InspectRecord?, needCallBack: Boolean) {
        networkData.updateInspectRecord(record)
            .subscribe(object : BTObserver<BaseBean<InspectRecord?>?>(this) {
                override fun onNext(stringBaseBean: BaseBean<InspectRecord?>?) {
                    // The else binds to the inner if. A valid code with needCallBack posts the
                    // record, a valid code without it only clears the loading flag, and an invalid
                    // code does nothing at all. This method never sets the flag to true itself.
                    if (stringBaseBean!!.isCodeValid) if (needCallBack) updateRecordLiveData.value =
                        stringBaseBean.data else showLoading!!.value = false
                }

                override fun onError(error: BTError) {
                    // On error, a caller that asked for a callback gets null, and otherwise the
                    // loading flag is cleared. The error is logged either way.
                    if (needCallBack) updateRecordLiveData.value =
                        null else showLoading!!.value = false
                    XLog.e(TAG, "updateInspectRecord " + error.message)
                }
            })
    }

    //update recordData callback
    fun updateInspectRecordBack(record: InspectRecord?) {
        // Sends the same request as updateInspectRecord but reports on updateRecordLiveDataBack.
        // An invalid code posts nothing, while an error posts null.
        networkData.updateInspectRecord(record)
            .subscribe(object : BTObserver<BaseBean<InspectRecord?>?>(this) {
                override fun onNext(stringBaseBean: BaseBean<InspectRecord?>?) {
                    if (stringBaseBean!!.isCodeValid) {
                        updateRecordLiveDataBack.value = stringBaseBean.data
                    }
                }

                override fun onError(error: BTError) {
                    updateRecordLiveDataBack.value = null
                    XLog.e(TAG, "updateInspectRecordBack " + error.message)
                }
            })
    }

    fun updateMarkRecord(record: Mark?) {
        networkData.updateMarkRecord(record)
            .subscribe(object : BTObserver<BaseBean<Mark>?>(this) {
                // The response is ignored, so only errors reach the user, as a toast.
                override fun onNext(response: BaseBean<Mark>?) {
                }

                override fun onError(error: BTError) {
                    ToastUtils.show(error.message)
                    XLog.e(TAG, "updateMarkRecord " + error.message)
                }
            })
    }

    /**
     * 获取app配置
     */
    fun getAppConfig_2() {
        networkData.appConfiguration
            .subscribe(object : BTObserver<BaseBean<AppConfig?>?>(this) {
                override fun onNext(responseBean: BaseBean<AppConfig?>?) {
                    if (responseBean!!.isCodeValid) {
                        // The configuration is stored in Constants before it is posted, so an
                        // observer reading Constants.appConfig during the dispatch already sees
                        // the new value.
                        Constants.appConfig = responseBean.data
                        appConfig.value = responseBean.data
                        XLog.e(TAG, "获取app配置信息成功")
                    } else {
                        ToastUtils.show(if (StringUtils.isEmpty(responseBean.message)) "获取app配置信息失败" else responseBean.message)
                    }
                }

                override fun onError(error: BTError) {
                    ToastUtils.show(if (StringUtils.isEmpty(error.message)) "获取app配置信息失败" else error.message)
                    XLog.e(TAG, "getAppConfig " + error.message)
                }
            })
    }

    /**
     * 根据生成进行列表查询
     * @param topicId
     */
    fun queryInspectionList(
        current: Int,
        topicId: Long,
        uploadStatus: Int?,
        startTime: String?,
        endTime: String?
    ) {
        // Arguments follow the repository's order: page, end time, page size, start time, topic,
        // upload status. The page size is fixed at 20, and uploadStatus must not be null because
        // of the !! below.
        networkData.inspectRecordQueryList(
            current,
            endTime,
            20,
            startTime,
            topicId,
            uploadStatus!!
        )
            .subscribe(object : BTObserver<BaseBean<InspectionResponse>?>(this) {
                override fun onNext(baseBeans: BaseBean<InspectionResponse>?) {
                    if (baseBeans!!.isCodeValid) {
                        // Only the records list of the response is posted. On an invalid code the
                        // previous list stays and a toast is shown.
                        inspectionQueryLiveData.value = baseBeans.data.records
                    } else {
                        ToastUtils.show(if (StringUtils.isEmpty(baseBeans.message)) "获取记录列表失败" else baseBeans.message)
                    }
                }

                override fun onError(error: BTError) {
                    ToastUtils.show(if (StringUtils.isEmpty(error.message)) "获取记录列表失败" else error.message)
                    XLog.e(TAG, "queryInspectionList " + error.message)
                    // Posting null after the toast lets observers tell a failed request apart from
                    // an empty page.
                    inspectionQueryLiveData.value = null
                }
            })
    }

    /**
     * 相机预览回调，将帧数据送入录制回调
     */
    inner class OnNewFrame : ICameraEngine.OnNewFrameListener {
        /**
         * Engine errors are only logged with their code.
         */
        override fun onError(error: Int) {
            XLog.i(TAG, "onError: %d", error)
        }

        /**
         * Each NV21 preview buffer is forwarded whole, with length data.size, mirroring off, the
         * current wall-clock time as its timestamp and a new empty SlamInfo. The rotation argument
         * is not passed on.
         */
        override fun onNewFrame(data: ByteArray, width: Int, height: Int, rotation: Int) {
            if (surfaceCallback != null) {
                surfaceCallback.inputVideoFrame(
                    data,
                    data.size,
                    width,
                    height,
                    MediaEngineConstant.VideoFMT.VIDEO_FMT_NV21,
                    MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_DISABLED,
                    System.currentTimeMillis(),
                    SlamInfo()
                )
            }
        }

        /**
         * Texture frames go to the GLES input as an OES texture together with the transform
         * matrix. Rotation is again dropped, and the timestamp is taken when the frame arrives.
         */
        override fun onTextureFrame(
            surfaceTexture: SurfaceTexture?,
            matrix: FloatArray?,
            width: Int,
            height: Int,
            rotation: Int
        ) {
            if (surfaceCallback != null) {
                surfaceCallback.inputVideoFrameGLES(
                    surfaceTexture,
                    0,
                    matrix,
                    width,
                    height,
                    MediaEngineConstant.VideoFMT.VIDEO_FMT_TEXTURE_OES,
                    MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_DISABLED,
                    System.currentTimeMillis()
                )
            }
        }
    }

    companion object {
        /**
         * Tag used by every XLog call in this view model.
         */
        private const val TAG = "InspectVM"
    }
}
