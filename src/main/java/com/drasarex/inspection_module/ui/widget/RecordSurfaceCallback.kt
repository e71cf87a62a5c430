/*
 * Runs a camera preview and recording pipeline. Frames given to inputVideoFrame or
 * inputVideoFrameGLES go to a LocalThread renderer, which calls back into render. There each
 * texture is drawn with the rotation held in projectM and, while recording and not suspended, also
 * handed to the video encoder with that same matrix. start must run before any frame input, stop
 * or takePicture, and startRecord before suspendRecord or continueRecord, because those use
 * lateinit fields. updateSource rewrites projectM and the preview size, and startRecord reads that
 * size when it builds the encoder, so a source change during recording doesn't resize the running
 * encoder.
 */
package com.drasarex.inspection_module.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.opengl.Matrix

import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.api.AbstractLocalRenderer
import com.cysavan.mediaengine.api.AbstractSurfaceCallback
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.encoder.MediaAudioEncoder
import com.cysavan.mediaengine.encoder.MediaEncoder
import com.cysavan.mediaengine.encoder.MediaMuxerWrapper
import com.cysavan.mediaengine.encoder.MediaVideoEncoder
import com.cysavan.mediaengine.gles.core.EglBase
import com.cysavan.mediaengine.gles.core.GlUtil
import com.cysavan.mediaengine.vslam.SlamInfo
import com.cysavan.publiclib.utils.image.BitmapUtils

class RecordSurfaceCallback constructor(context: Context, path: String) : AbstractSurfaceCallback() {

    /**
     * Declaration order matters: updateSource compares entries by ordinal and treats every entry
     * from LANDSCAPE_BACK_CAMERA onward as landscape.
     */
    enum class SourceType {
        // 垂直后置摄像头
        PORTRAIT_BACK_CAMERA,

        // 垂直前置摄像头
        PORTRAIT_FRONT_CAMERA,

        // 垂直外部摄像头
        PORTRAIT_EXTERNAL_CAMERA,

        // 水平后置摄像头
        LANDSCAPE_BACK_CAMERA,

        // 水平前置摄像头
        LANDSCAPE_FRONT_CAMERA,

        // 水平外部摄像头
        LANDSCAPE_EXTERNAL_CAMERA
    }

    private val TAG = "RecordSurfaceCallback"
    private var mContext: Context
    private var gamePath: String
    /**
     * 4x4 matrix shared by render, for both preview and encoder, and rebuilt by updateSource; init
     * sets it to a 270° turn about z, matching the PORTRAIT_BACK_CAMERA default.
     */
    private val projectM = FloatArray(16)
    var isRecording = false
        private set
    private var isPauseing = false
    private var isPreviewPauseing = false
    private lateinit var videoThread: LocalThread // 后台视频生成
    private lateinit var mediaMuxerWrapper: MediaMuxerWrapper // 录屏
    private var videoEncoder: MediaVideoEncoder? = null//视频
    private var audioEncoder: MediaAudioEncoder? = null//音频
    private var sourceType = SourceType.PORTRAIT_BACK_CAMERA // 镜头
    /**
     * The preview defaults are the video defaults swapped, because the default source is portrait;
     * start may change the video size, but the preview size is recomputed only in updateSource.
     */
    private var videoWidth = 1280
    private var videoHeight = 720
    private var previewWidth = 720
    private var previewHeight = 1280


    init {
        mContext = context
        gamePath = path
        Matrix.setIdentityM(projectM, 0)
        Matrix.rotateM(
            projectM,
            0,
            270f,
            0f,
            0f,
            1.0f
        )
    }

    /**
     * 视频子线程
     */
    inner class LocalThread(context: Context, path: String, qualityLevel: Int) :
        AbstractLocalRenderer(context, path, qualityLevel) {

        override fun drawDefaultPreview(bitmap: Bitmap?) {
            this@RecordSurfaceCallback.drawBitmap(bitmap)
        }

        /**
         * Routes each renderer-thread texture through the outer render, so pause, rotation and
         * encoding happen on that thread with its EGL core.
         */
        override fun drawToPreview(textureId: Int, elgCore: EglBase) {
            this@RecordSurfaceCallback.render(textureId, elgCore)
        }

        override fun consumeTextureFrame(
            textureId: Int,
            eglContext: EGLContext?,
            width: Int,
            height: Int,
            time: Long
        ) {
        }
    }

    override fun render(textureId: Int, eglCore: EglBase?) {
        // Returning here also skips the encoder, so frames that arrive while the preview is paused
        // are neither shown nor recorded.
        if (isPreviewPauseing)
            return
        // Loads projectM into the inherited texture program before super.render draws, so the
        // preview gets the same rotation the encoder receives below.
        programTextureRGBA?.setMatrix(GlUtil.IDENTITY_MATRIX, projectM)
        if (isRecording && !isPauseing) {
            videoEncoder?.encode(textureId, projectM, eglCore)
        }
        super.render(textureId, eglCore)
    }

    fun continuePreview() {
        isPreviewPauseing = false
    }

    fun continueRecord() {
        XLog.i(TAG, "continueRecord")
        isPauseing = false
        // Throws if startRecord never ran, since mediaMuxerWrapper is lateinit.
        mediaMuxerWrapper.resumeRecording()
    }

    fun getIsRecording(): Boolean {
        return isRecording
    }

    val ispauseing: Boolean
        get() = isPauseing

    fun inputVideoFrame(
        data: ByteArray, len: Int, width: Int,
        height: Int, fmt: Int, mirror: Int, timestamp: Long, slamInfo: SlamInfo
    ) {
        // Needs start() first, because videoThread is lateinit.
        videoThread.inputVideoFrame(
            data,
            len,
            width,
            height,
            fmt,
            mirror,
            timestamp,
            slamInfo
        )
    }

    fun inputVideoFrameGLES(
        surfaceTexture: SurfaceTexture?,
        texture: Int,
        matrix: FloatArray?,
        width: Int,
        height: Int,
        fmt: Int,
        mirror: Int,
        timestamp: Long
    ) {
        videoThread.inputVideoFrameGLES(
            surfaceTexture,
            texture,
            matrix,
            width,
            height,
            fmt,
            mirror,
            timestamp
        )
    }

    fun pausePreview() {
        isPreviewPauseing = true
    }

    /**
     *  启动线程
     */
    fun start(qualityLevel: Int) {
        XLog.i(TAG, "start")

        // 2 selects 1920x1080 and 1 selects 1280x720; any other level keeps the previous size.
        when (qualityLevel) {
            2 -> {
                videoWidth = 1920
                videoHeight = 1080
            }
            1 -> {
                videoWidth = 1280
                videoHeight = 720
            }
        }
        // Only the first call builds the thread; later calls just change the size, and after
        // stop() the field stays set, so no new thread is created.
        if (!::videoThread.isInitialized) {
            videoThread = LocalThread(mContext, gamePath, qualityLevel)
            videoThread?.setInterval(0)
            videoThread?.apply {
                start()
                startRenderer()
            }
        }
    }

    /**
     * 开始录制
     */
    fun startRecord(path: String, listener: MediaEncoder.MediaEncoderListener) {
        XLog.i(TAG, "startRecord path: $path")
        // A repeated call while recording returns early and ignores the new path and listener.
        if (isRecording) return
        mediaMuxerWrapper = MediaMuxerWrapper(path)
        // Size comes from the preview fields: after start(2) and
        // updateSource(LANDSCAPE_BACK_CAMERA) it is 1920x1080, and for a portrait source it is
        // 1080x1920.
        videoEncoder =
            MediaVideoEncoder(mediaMuxerWrapper, listener, previewWidth, previewHeight)
        audioEncoder = MediaAudioEncoder(mediaMuxerWrapper, listener)
        mediaMuxerWrapper.prepare()
        mediaMuxerWrapper.startRecording()
        XLog.i(TAG, "startRecording")
        isRecording = true
        isPauseing = false
    }

    /**
     * 停止线程
     */
    fun stop() {
        XLog.i(TAG, "stop")
        videoThread.stopRenderer()
        videoThread.interrupt()
    }


    /**
     * 停止录制，停止 muxer
     */
    fun stopRecord() {
        XLog.i(TAG, "stopRecord")
        // The guard lets stopRecord run before any startRecord; isRecording is cleared either way,
        // which stops render from encoding.
        if (::mediaMuxerWrapper.isInitialized) {
            mediaMuxerWrapper.stopRecording()
        }
        isRecording = false
    }

    /**
     * 暂停录制
     */
    fun suspendRecord() {
        XLog.i(TAG, "suspendRecord")
        // Set before pausing the muxer, so render stops feeding frames to the encoder.
        isPauseing = true
        mediaMuxerWrapper.pauseRecording()
    }

    /**
     * 拍照
     * @param callback IMediaEngine.TakePicture
     */
    fun takePicture(callback: IMediaEngine.TakePicture) {
        XLog.i(TAG, "takePicture sourceType: $sourceType")
        videoThread?.takePicture(object : IMediaEngine.TakePicture {
            override fun onTakePicture(bitmap: Bitmap?) {
                // PORTRAIT_BACK rotates 90°, PORTRAIT_FRONT rotates 90° with the first flag true,
                // LANDSCAPE_FRONT keeps 0° with that flag true, and the other sources return the
                // bitmap unchanged.
                val target = when (sourceType) {
                    SourceType.PORTRAIT_BACK_CAMERA -> {
                        BitmapUtils.convertBitmap(bitmap, 90f, false, false)
                    }
                    SourceType.PORTRAIT_FRONT_CAMERA -> {
                        BitmapUtils.convertBitmap(bitmap, 90f, true, false)
                    }
                    SourceType.LANDSCAPE_FRONT_CAMERA -> {
                        BitmapUtils.convertBitmap(bitmap, 0f, true, false)
                    }
                    else -> {
                        bitmap
                    }
                }
                callback.onTakePicture(target)
            }

        })
    }

    /**
     * 镜头切换
     * @param type SourceType
     */
    fun updateSource(type: SourceType) {
        XLog.i(TAG, "updateSource: $type")
        sourceType = type
        // Resetting first keeps rotations from piling up across repeated calls.
        Matrix.setIdentityM(projectM, 0)
        when (sourceType) {
            //若使用本源摄像头采集，需要保证画面为正
            SourceType.PORTRAIT_BACK_CAMERA -> Matrix.rotateM(
                projectM,
                0,
                270f,
                0f,
                0f,
                1f
            )
            SourceType.PORTRAIT_FRONT_CAMERA -> {
                // rotateM multiplies on the right, so the matrix is Rz(90)·Rx(180): a vertex is
                // first turned 180° about x, a vertical flip, then 90° about z.
                Matrix.rotateM(
                    projectM,
                    0,
                    90f,
                    0f,
                    0f,
                    1f
                )

                Matrix.rotateM(
                    projectM,
                    0,
                    180f,
                    1f,
                    0f,
                    0f
                )
            }
            // A 180° turn about y flips the image horizontally; the back and external landscape
            // sources keep the identity.
            SourceType.LANDSCAPE_FRONT_CAMERA -> Matrix.rotateM(
                projectM,
                0,
                180f,
                0f,
                1f,
                0f
            )
            else -> {}
        }
        // Ordinal check; for example after start(1), a landscape source gives a 1280x720 preview
        // and a portrait source gives 720x1280.
        if (type >= SourceType.LANDSCAPE_BACK_CAMERA) {
            previewWidth = videoWidth
            previewHeight = videoHeight
        } else {
            previewWidth = videoHeight
            previewHeight = videoWidth
        }
    }


}
