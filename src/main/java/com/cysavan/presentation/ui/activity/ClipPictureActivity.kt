/*
 * Loads an image from the intent's data Uri, shows it under a square clip frame, lets the user
 * drag it, and saves the part under the frame as a JPEG in the cache directory. The single mMatrix
 * is the shared state. fitImageToClip sets it once the frame has drawn, each touch move adds a
 * translation to it, and clipAndReturn inverts it to map the frame back to bitmap pixels. The file
 * path goes back through setResult before finish, and the bitmap is recycled in onDestroy.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.ClipSquareView
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.toast.ToastUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 头像裁剪：图片可拖动，确认后取方框内的部分存为文件，经 "path" 返回给调用方（请求码 3）
 */
class ClipPictureActivity : BaseActivity() {

    override var TAG = "ClipPictureActivity"

    /**
     * Decoded source image; when loading fails it is null and the screen closes before any
     * listener can use it.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Maps bitmap pixels to ImageView coordinates; both the display and the crop read it, so what
     * the user sees is what gets cut.
     */
    private val mMatrix = Matrix()
    /**
     * Last touch position in view coordinates, used to turn each move event into a drag delta.
     */
    private var mLastX = 0f
    private var mLastY = 0f

    override fun getLayoutId(): Int = R.layout.activity_clip_picture

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initView() {
        // Any exception while opening or decoding is logged and treated like a failed decode,
        // giving null.
        mBitmap = try {
            intent.data?.let { uri ->
                contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
            XLog.e(TAG, "load image failed: %s", e.message)
            null
        }
        // Without a bitmap nothing can be cropped, so the user is told and the screen closes;
        // returning skips the rest of the view setup.
        if (mBitmap == null) {
            ToastUtils.show(R.string.label_save_failed)
            finish()
            return
        }
        findViewById<ImageView>(R.id.img_clip_src).setImageBitmap(mBitmap)
        // 方框画好后再把图片缩放到刚好盖住方框
        findViewById<ClipSquareView>(R.id.clip_square_view).addOnDrawCompleteListener {
            findViewById<ClipSquareView>(R.id.clip_square_view).removeOnDrawCompleteListener()
            fitImageToClip()
        }
    }

    private fun fitImageToClip() {
        val bitmap = mBitmap ?: return
        val clipView = findViewById<ClipSquareView>(R.id.clip_square_view)
        val side = clipView.radius * 2
        // Takes the larger ratio so the scaled image covers the whole square: radius 300 gives
        // side 600, and a 1200×800 bitmap gives max(0.5, 0.75) = 0.75, so 900×600, exactly filling
        // the square's height.
        val scale = maxOf(side / bitmap.width, side / bitmap.height)
        mMatrix.reset()
        mMatrix.postScale(scale, scale)
        // Centers the scaled image on the frame center so it overhangs the square equally on both
        // sides.
        mMatrix.postTranslate(
            clipView.circleCenterPX - bitmap.width * scale / 2,
            clipView.circleCenterPY - bitmap.height * scale / 2
        )
        findViewById<ImageView>(R.id.img_clip_src).imageMatrix = mMatrix
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )
        findViewById<TextView>(R.id.tv_clip_confirm).setOnClickListener { clipAndReturn() }
        findViewById<ImageView>(R.id.img_clip_src).setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mLastX = event.x
                    mLastY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Deltas are added onto the existing matrix, so dragging keeps the fitted
                    // scale and only shifts the image.
                    mMatrix.postTranslate(event.x - mLastX, event.y - mLastY)
                    (view as ImageView).imageMatrix = mMatrix
                    mLastX = event.x
                    mLastY = event.y
                }
            }
            // Returning true claims the whole gesture, so the view keeps receiving move events
            // after the down.
            true
        }
    }

    /**
     * 把方框在屏幕上的位置换算回原图坐标，截出这块保存
     */
    private fun clipAndReturn() {
        val bitmap = mBitmap ?: return
        val clipView = findViewById<ClipSquareView>(R.id.clip_square_view)
        val r = clipView.radius
        val rect = RectF(
            clipView.circleCenterPX - r, clipView.circleCenterPY - r,
            clipView.circleCenterPX + r, clipView.circleCenterPY + r
        )
        // Inverting the display matrix turns the frame's screen rectangle into bitmap pixels; at
        // scale 0.75 the 600-pixel square becomes 800 bitmap pixels wide.
        val inverse = Matrix()
        mMatrix.invert(inverse)
        inverse.mapRect(rect)
        // Clamping keeps the crop inside the bitmap when the frame hangs past the image edge: a
        // left of -50 becomes 0, and the width is cut to what remains right of left, never below 1
        // pixel.
        val left = rect.left.toInt().coerceIn(0, bitmap.width - 1)
        val top = rect.top.toInt().coerceIn(0, bitmap.height - 1)
        val width = rect.width().toInt().coerceIn(1, bitmap.width - left)
        val height = rect.height().toInt().coerceIn(1, bitmap.height - top)
        val clipped = Bitmap.createBitmap(bitmap, left, top, width, height)
        // The timestamp gives each crop its own file name in the app cache.
        val file = File(cacheDir, "clip_" + System.currentTimeMillis() + ".jpg")
        try {
            FileOutputStream(file).use { clipped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            XLog.e(TAG, "save clip failed: %s", e.message)
            ToastUtils.show(R.string.label_save_failed)
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("path", file.absolutePath))
        finish()
    }

    override fun onDestroy() {
        // After recycling, mBitmap must not be drawn or read again, so the field is cleared too.
        mBitmap?.recycle()
        mBitmap = null
        super.onDestroy()
    }
}
