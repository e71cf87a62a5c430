/*
 * A touch-pointer overlay for a call screen: a tap on ACTION_UP becomes a SyncMarkNotify with
 * position scaled to 0..1 of the view, and is handed to PointerListener.onPoint. A tap also starts
 * a local ripple on myPointer. addPoint draws the other side's marks on otherPointer by scaling
 * the fractions back to pixels. Each Pointer runs a timer thread that posts ticks to a main-looper
 * Handler, which advances alpha and radius and calls postInvalidate so onDraw repaints both.
 * setPointerListener must be called before any tap or button press, because pointerListener is
 * lateinit.
 */
package com.cysavan.presentation.ui.widget.media

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.publiclib.entity.media.PenColor
import com.cysavan.publiclib.utils.KeyUtil
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PointerLayout : ConstraintLayout {

    /**
     * Set while the toolbar's enter animation runs; hideFloatCtrlView skips the exit animation
     * while it is true, so the two slides never overlap.
     */
    @Volatile
    private var enterAnimationFlag = false
    @Volatile
    private var exitAnimationFlag = false

    /**
     * onPoint gets each local tap as a normalized mark; onFree gets true from the free button and
     * false from the switch-scene button.
     */
    interface PointerListener {
        fun onPoint(mark: Sync.CSync.SyncMarkNotify)

        fun onFree(isHost: Boolean)
    }

    private var controllingParty = false

    private var isFullscreenMode = false

    /**
     * Lateinit: any button click or ACTION_UP before setPointerListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pointerListener: PointerListener

    private lateinit var myPointer: Pointer
    private lateinit var otherPointer: Pointer

    /**
     * Cached in onLayout; used both to normalize touches and to scale incoming marks, so they stay
     * 0 until the first layout.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    private var dpi = 2f
    private var beCtrlUserId = ""

    /**
     * Starts at the same value as the red button, while Pointer.paintColor starts at the blue
     * button's value.
     */
    private var mCurColor = -0x14a7bf

    /**
     * Both pointers must exist before initListener, because the listeners and setColor reach
     * myPointer.
     */
    constructor(mContext: Context, attrs: AttributeSet) : super(mContext, attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.view_incall_pointer, this)
        myPointer = Pointer()
        otherPointer = Pointer()
        initListener()
        // ViewGroups skip onDraw by default; without this the pointers would never be painted.
        setWillNotDraw(false)
        val dm = mContext.resources.displayMetrics
        setDip(dm.density)
    }

    /**
     * Starts the animation, shows the view, and clears the flag and animation after the
     * animation's own duration via postDelayed.
     */
    private fun executeEnterAnimations(layoutView: View?, animId: Int) {
        val anim = AnimationUtils.loadAnimation(context, animId)
        layoutView?.startAnimation(anim)
        enterAnimationFlag = true
        // The view is made visible unless its tag is true, so a view tagged true runs the
        // animation but keeps its current visibility.
        if (layoutView?.tag == null || !(layoutView.tag as Boolean)) {
            layoutView?.visibility = View.VISIBLE
        }
        layoutView?.postDelayed({
            enterAnimationFlag = false
            layoutView.clearAnimation()
        }, anim.duration)
    }

    /**
     * Unlike the enter path, the view is set to GONE only when the delayed callback runs, so it
     * stays visible while it slides out.
     */
    private fun executeExitAnimations(layoutView: View?, animId: Int) {
        val anim = AnimationUtils.loadAnimation(context, animId)
        layoutView?.startAnimation(anim)
        exitAnimationFlag = true
        layoutView?.postDelayed({
            exitAnimationFlag = false
            layoutView.visibility = View.GONE
            layoutView.clearAnimation()
        }, anim.duration)
    }

    private fun hideChooseColorLayout() {
        if (findViewById<ConstraintLayout>(R.id.rl_color).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
        }
    }

    /**
     * Does nothing while an enter animation is in progress, so a fast double toggle can leave the
     * toolbar shown while isFullscreenMode says hidden.
     */
    private fun hideFloatCtrlView() {
        if (!enterAnimationFlag) executeExitAnimations(
            findViewById<ConstraintLayout>(R.id.cl_pointer_toolbar),
            R.anim.slide_right_fade_out
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        findViewById<HiAlphaImageButton>(R.id.btn_choose_red).setOnClickListener {
            onColorChanged(-0x14a7bf)
        }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_blue).setOnClickListener {
            onColorChanged(-0xb84c01)
        }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_green).setOnClickListener {
            onColorChanged(-0x902173)
        }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_purple).setOnClickListener {
            onColorChanged(-0x8c9022)
        }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_yellow).setOnClickListener {
            onColorChanged(-0x621b6)
        }

        findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setOnClickListener { onColorClick() }
        findViewById<HiAlphaImageTextButton>(R.id.btn_free_pointer).setOnClickListener { onFreeClicked() }
        // Reports onFree(false), hides the colour row as INVISIBLE, and resyncs the colour button
        // with the current pen.
        findViewById<HiAlphaImageButton>(R.id.btn_switch_scene).setOnClickListener {
            pointerListener.onFree(false)
            findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.INVISIBLE
            setColorBtnSelected()
        }

        // Toggles fullscreen: true hides the toolbar with the exit slide, false shows it again.
        // The icon and title then flip to match the new mode.
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_fullscreen),
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    hideChooseColorLayout()
                    isFullscreenMode = !isFullscreenMode
                    if (isFullscreenMode) hideFloatCtrlView()
                    else showFloatCtrlView()
                    findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_fullscreen).setImageResource(if (isFullscreenMode) R.drawable.ic_slam_exitfullscreen_default else R.drawable.ic_slam_fullscreen_default)
                    findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_fullscreen).setTvTitle(if (isFullscreenMode) R.string.label_unflod else R.string.label_flod)
                }
            })
    }

    private fun onColorChanged(color: Int) {
        findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
        setColor(color)
    }

    /**
     * Toggles the colour row between VISIBLE and INVISIBLE, whereas picking a colour sets it to
     * GONE.
     */
    private fun onColorClick() {
        findViewById<ConstraintLayout>(R.id.rl_color).visibility =
            if (findViewById<ConstraintLayout>(R.id.rl_color).visibility == View.VISIBLE) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        setColorBtnSelected()
    }

    private fun onFreeClicked() {
        pointerListener.onFree(true)
        findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.INVISIBLE
        setColorBtnSelected()
    }

    /**
     * Stores the colour, picks the button background for the five preset values and leaves it
     * unchanged for any other value, then recolours both paints of myPointer.
     */
    private fun setColor(color: Int) {
        mCurColor = color
        when (color) {
            -0x14a7bf -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_red
                )
            }

            -0xb84c01 -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_blue
                )
            }

            -0x902173 -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_green
                )
            }

            -0x8c9022 -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_purple
                )
            }

            -0x621b6 -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_yellow
                )
            }
        }
        // Only the local pointer changes colour here; otherPointer takes its colour from each
        // incoming mark.
        myPointer.setColor(color)
        myPointer.outerPaint.alpha = 0
    }

    /**
     * Rebuilds the colour button background from myPointer.paintColor rather than mCurColor; a
     * value outside the five presets leaves the background unchanged.
     */
    private fun setColorBtnSelected() {
        when (myPointer.paintColor) {
            -0x14a7bf -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_red
                )
            }

            -0xb84c01 -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_blue
                )
            }

            -0x902173 -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_green
                )
            }

            -0x8c9022 -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_purple
                )
            }

            -0x621b6 -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_pointer_color).setBackgroundResource(
                    R.drawable.icon_colouring_yellow
                )
            }
        }
    }

    fun setColorIndex(index: Int) {
        setColor(PenColor.getColorByIndex(index))
    }

    private fun setDip(dip: Float) {
        XLog.d(TAG, "setDip %f", dip)
        dpi = dip
    }

    private fun showFloatCtrlView() {
        if (!exitAnimationFlag) executeEnterAnimations(
            findViewById<ConstraintLayout>(R.id.cl_pointer_toolbar),
            R.anim.slide_right_fade_in
        )
    }

    fun setBeCtrlUserId(userId: String) {
        this.beCtrlUserId = userId
    }

    fun setPointerListener(listener: PointerListener) {
        this.pointerListener = listener
    }

    /**
     * The free button shows only for the controlling side; the switch-scene button is made visible
     * in both cases.
     */
    fun setControllingParty(controlling: Boolean) {
        this.controllingParty = controlling
        if (controlling) {
            val findViewById = findViewById<LinearLayout>(R.id.btn_free_pointer)
            findViewById.visibility = View.VISIBLE
        } else {
            val findViewById = findViewById<LinearLayout>(R.id.btn_free_pointer)
            findViewById.visibility = View.GONE
        }

        val viewHost = findViewById<ImageButton>(R.id.btn_switch_scene)
        viewHost.visibility =View.VISIBLE
    }

    /**
     * Mark positions are fractions of the view: posX 0.25 on a 1080-pixel-wide view gives pX 270.
     * Before the first layout, every mark lands at 0,0.
     */
    fun addPoint(mark: Sync.CSync.SyncMarkNotify) {
        val pX = (mark.posX * viewWidth).toInt()
        val pY = (mark.posY * viewHeight).toInt()

        otherPointer.initCircle(pX.toFloat(), pY.toFloat())
        otherPointer.setColor(mark.colour)
        otherPointer.startDraw()
    }

    /**
     * otherPointer is drawn after myPointer, so where the two ripples overlap the remote one is
     * painted on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        myPointer?.draw(canvas)
        otherPointer?.draw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height
    }

    /**
     * Returning true for every action consumes ACTION_DOWN, which is what lets this view receive
     * the matching ACTION_UP.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val x = event.x
        val y = event.y

        // Normalized by the cached size: x 540 on a 1080-pixel-wide view gives posX 0.5.
        val posX = (x.toDouble() / viewWidth).toFloat()
        val posY = (y.toDouble() / viewHeight).toFloat()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {}
            MotionEvent.ACTION_MOVE -> {}
            MotionEvent.ACTION_UP -> {
                // A finger released outside the view sends nothing and draws nothing, but the
                // event is still consumed.
                if (x < 0 || x > viewWidth || y < 0 || y > viewHeight) {
                    return true
                }

                // The colour sent is myPointer.paintColor, so the remote side sees the same preset
                // the local ripple uses.
                val builder = Sync.CSync.SyncMarkNotify
                    .newBuilder()
                    .setPosX(posX)
                    .setPosY(posY)
                    .setColour(myPointer.paintColor)
                    .setBeControlUserId(beCtrlUserId)
                    .setControlUserId(MainActivity.selfUserId)
                pointerListener.onPoint(builder.build())

                // The local ripple is drawn at the raw pixel position, not at the normalized one
                // that was sent.
                myPointer.initCircle(x, y)
                myPointer.startDraw()

                performClick()
            }
        }
        return true
    }

    /**
     * One animated ripple: an inner circle and an outer circle drawn at the same centre, both
     * radii scaled by the display density when drawn.
     */
    inner class Pointer {
        private lateinit var innerPaint: Paint
        var paintColor = -0xb84c01
        lateinit var outerPaint: Paint
        /**
         * MAX_ALPHA / 2 is 127 in integer division; initCircle resets to the same value.
         */
        private var outerAlpha = MAX_ALPHA / 2
        private var innerAlpha = 0
        private var outerRadius = 0
        private var innerRadius = 0
        private var timeNow = 0
        private var x = 0
        private var y = 0
        private var mBrushSize = 1
        private var scheduledExecutorService: ScheduledThreadPoolExecutor? = null
        /**
         * Timer ticks arrive on a worker thread; routing them through the main looper keeps the
         * paint updates and invalidation on the UI thread.
         */
        private val handler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    flushState()
                    postInvalidate()
                }
            }
        }

        init {
            initPaint()
        }

        private fun initPaint() {
            outerPaint = Paint()
            outerPaint.setAntiAlias(true)
            outerPaint.setStyle(Paint.Style.FILL)
            outerPaint.alpha = 1
            outerPaint.color = paintColor

            innerPaint = Paint()
            innerPaint.setAntiAlias(true)
            innerPaint.setStyle(Paint.Style.FILL)
            innerPaint.alpha = 1
            innerPaint.color = paintColor
        }

        private fun flushState() {
            timeNow += TIME_STEP
            flushCircle1()
            flushCircle2()
        }

        // Inner circle fades in, then fades out after 400 ms
        private fun flushCircle1() {
            if (timeNow > 400) {
                // Each tick moves the inner alpha by 30 * 0.6375, truncated to 19. Thirteen rising
                // ticks (timeNow 30 to 390) reach 247, then it falls by 19 per tick from 420 and
                // is clamped at 0.
                innerAlpha -= (TIME_STEP * 0.6375).toInt()
            } else {
                innerAlpha += (TIME_STEP * 0.6375).toInt()
            }
            if (innerAlpha < 0) {
                innerAlpha = 0
            }
            innerPaint.alpha = innerAlpha
        }

        // Outer circle grows while fading out
        private fun flushCircle2() {
            // Per 30 ms tick the radius grows by 1 (1.5 truncated) and the alpha drops by 7 (7.65
            // truncated). Starting from 127, the alpha is clamped to 0 on the nineteenth tick.
            outerRadius += (0.05 * TIME_STEP).toInt()
            outerAlpha -= (TIME_STEP * 0.255).toInt()
            if (outerAlpha < 0) {
                outerAlpha = 0
            }
            mBrushSize = (outerRadius / 4 * dpi).toInt()
            outerPaint.alpha = outerAlpha
        }

        /**
         * Resets the whole ripple; if a timer is already running it keeps ticking, so a new tap
         * simply restarts the animation from timeNow 0.
         */
        fun initCircle(x: Float, y: Float) {
            this.x = x.toInt()
            this.y = y.toInt()
            outerRadius = RADIUS
            innerRadius = RADIUS
            outerAlpha = MAX_ALPHA / 2
            innerAlpha = 0
            timeNow = 0
            mBrushSize = (RADIUS / 4.0).toInt()
        }

        fun setColor(color: Int) {
            paintColor = color
            outerPaint.color = paintColor
            innerPaint.color = paintColor
        }

        /**
         * Creates a single-thread timer only when none exists. Ticks start at once and repeat
         * every TIME_STEP ms until timeNow reaches LAST_TIME.
         */
        fun startDraw() {
            if (scheduledExecutorService == null) {
                scheduledExecutorService = ScheduledThreadPoolExecutor(1)

                scheduledExecutorService!!.scheduleAtFixedRate(
                    {
                        // Under LAST_TIME each tick is handed to the main thread. After that the
                        // timer shuts itself down and sets the field to null, so the next
                        // startDraw makes a fresh one.
                        if (timeNow < LAST_TIME) {
                            handler.sendEmptyMessage(0)
                        } else {
                            if (scheduledExecutorService != null) {
                                scheduledExecutorService?.shutdownNow()
                                scheduledExecutorService = null
                            }
                            clear()
                        }
                    },
                    0, TIME_STEP.toLong(), TimeUnit.MILLISECONDS
                )
            }
        }

        /**
         * Zero radii make draw paint nothing visible, so the finished ripple disappears on the
         * next repaint.
         */
        fun clear() {
            outerRadius = 0
            innerRadius = outerRadius
        }

        /**
         * Coordinates stay in pixels while the radii are multiplied by dpi, so RADIUS 15 at
         * density 2 is drawn 30 pixels wide in radius.
         */
        fun draw(canvas: Canvas) {
            canvas.drawCircle(
                x.toFloat(),
                y.toFloat(),
                outerRadius * dpi,
                outerPaint
            )
            canvas.drawCircle(
                x.toFloat(),
                y.toFloat(),
                innerRadius * dpi,
                innerPaint
            )
        }
    }

    companion object {
        private const val TAG = "PointerLayoutTAG"
        private const val MAX_ALPHA = 255
        private const val TIME_STEP = 30
        private const val TIME_OUTER = 500
        private const val RADIUS = 15
        private const val RADIUS_OUTER = 40
        /**
         * 500 * 16 / 10 gives 800 ms, which is about 26 ticks of TIME_STEP.
         */
        private const val LAST_TIME = TIME_OUTER * 16 / 10
    }
}
