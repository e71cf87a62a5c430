/*
 * Bridges an AR preview surface to a render thread. start builds a LocalThread from the stored
 * context, path and quality level; inputVideoFrame and takePicture forward to it; stop shuts it
 * down. Every call goes through the nullable videoThread field, so before start or after stop each
 * of them does nothing.
 */
package com.cysavan.presentation.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGLContext
import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.api.AbstractLocalRenderer
import com.cysavan.mediaengine.api.AbstractSurfaceCallback
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.gles.core.EglBase
import com.cysavan.mediaengine.vslam.SlamInfo

class ARSurfaceCallback(context: Context, path: String) : AbstractSurfaceCallback() {
    private val TAG = "ARSurfaceCallback"

    private var mContext: Context = context

    /**
     * Null until start, and null again after stop; each start assigns a new thread.
     */
    private var videoThread: LocalThread? = null

    private var gamePath: String = path

    fun inputVideoFrame(data: ByteArray, len: Int, width: Int, height: Int, fmt: Int, mirror: Int, timestamp: Long, slamInfo: SlamInfo) {
        videoThread?.inputVideoFrame(data, len, width, height, fmt, mirror, timestamp, slamInfo)
    }

    fun start(qualityLevel: Int) {
        XLog.i(TAG, "start")
        // The quality level is passed only here, so changing it takes a new start.
        videoThread = LocalThread(mContext, gamePath, qualityLevel)
        videoThread?.start()
        videoThread?.startRenderer()
    }

    fun stop() {
        XLog.i(TAG, "stop")
        // The renderer is stopped before the thread is interrupted, then the field is cleared so
        // later frames are dropped.
        videoThread?.stopRenderer()
        videoThread?.interrupt()
        videoThread = null
    }

    fun takePicture(callback: IMediaEngine.TakePicture) {
        // The callback runs only when a thread exists; otherwise it is never invoked.
        videoThread?.takePicture {
            callback.onTakePicture(it)
        }
    }

    /**
     * Inner class, so it keeps a reference to the enclosing callback; it routes the base
     * renderer's preview hooks to drawBitmap and render.
     */
    inner class LocalThread(context: Context, path: String, qualityLevel: Int) :
        AbstractLocalRenderer(context, path, qualityLevel) {

        override fun drawDefaultPreview(bitmap: Bitmap?) {
            drawBitmap(bitmap)
        }

        override fun drawToPreview(textureId: Int, elgCore: EglBase) {
            render(textureId, elgCore)
        }

        override fun consumeTextureFrame(textureId: Int, eglContext: EGLContext?, width: Int, height: Int, time: Long) {

        }
    }
}
