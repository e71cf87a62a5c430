/*
 * Lets a user place 2D annotation marks (arrows, circles, brush strokes, icons, text and pictures)
 * over a SLAM view during a call, and turns touches into SlamMarkNotify protobuf messages. Touch
 * positions are normalized to the view size and built into a message by genMarkNotify. The message
 * is then rendered through the media engine when this device runs the SLAM session (isMySlam), or
 * handed to SlamMarkEventListener otherwise. The active tool lives in the shared field type:
 * toolbar buttons, the expanded menu and the icon popup set it, and onTouchEvent, onDraw and
 * updateTopLayout read it. A tracking-state listener registered by setIsMySlam drives a scan guide
 * that covers the toolbar until tracking reports success, and setEventListener must be called
 * before any interaction because that field is lateinit.
 */
package com.cysavan.presentation.ui.widget.media

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.entity.SlamMarkNotify
import com.cysavan.mediaengine.vslam.MarkerInfo
import com.cysavan.mediaengine.vslam.VSlamEngine
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.adapter.TabIconTextAdapter
import com.cysavan.presentation.ui.adapter.TabPagerAdapter
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.smartpopupwindow.SmartPopupWindow
import com.cysavan.presentation.ui.widget.tablayout.ImageItem
import com.cysavan.presentation.ui.widget.tablayout.RecyclerTabLayout
import com.cysavan.publiclib.entity.media.PenColor
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.BitmapUtils

import java.io.File
import java.lang.ref.WeakReference

import kotlin.math.abs
import kotlin.math.sqrt

import kotlinx.android.synthetic.main.view_incall_slam.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Touch surface and toolbar host for SLAM marks; it receives toolbar clicks through onClick and
 * ExpandedMenu item clicks through processNewOperation.
 */
class SlamLayout(private val mContext: Context, attrs: AttributeSet) : ConstraintLayout(mContext, attrs),
        View.OnClickListener, ExpandedMenu.ExpandedItemClick {

    companion object {
        private const val TAG = "SlamLayout"
        /**
         * Values stored in btn_slam_operation.tag to remember which tool the expanded menu last
         * picked; processCommonOperation and updateOperationButtonUI map them back to a MarkType
         * and an icon.
         */
        private const val ARROW_OPERATION = 0
        private const val CIRCLE_OPERATION = 1
        private const val BRUSH_OPERATION = 2
        /**
         * Minimum gap in milliseconds between two brush ACTION_MOVE messages; moves arriving
         * sooner are dropped, so a stroke sends at most about ten points per second.
         */
        private const val BRUSH_STEP = 100
    }

    private var popupWindow: SmartPopupWindow? = null

    /**
     * lateinit: every toolbar handler and every non-owner touch calls it, so setEventListener must
     * run before the user can interact.
     */
    private lateinit var eventListener: SlamMarkEventListener
    /**
     * Icon chosen in the popup; drawn as the live MARK_ICON preview in onDraw and shown on
     * btn_slam_box. While null, the icon preview draws nothing.
     */
    private var selectIcon: Bitmap? = null
    /**
     * True when this device runs the SLAM engine and adds markers itself through
     * MediaEngineHolder; false means marks leave through eventListener.addSlamMark.
     */
    private var isMySlam: Boolean = false
    /**
     * Only passed back to onFree when the session is closed.
     */
    private var controllingParty: Boolean = false
    private var isFullscreenMode = false
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * Current mark colour as an ARGB int; it is copied into every outgoing message and the circle
     * preview, and starts at the value setColor pairs with the blue icon.
     */
    private var mCurColor = 0XFF47B3FF.toInt()
    private var beCtrlUserId = ""
    /**
     * Active tool as a MarkerInfo.MarkType ordinal. updateTopLayout also accepts -1, which resets
     * every tool button to its unselected icon.
     */
    private var type = MarkerInfo.MarkType.MARK_ARROW.ordinal
    /**
     * Stroke identifier sent with each message; replaced on every ACTION_DOWN, so the moves and
     * the up of the same gesture share it.
     */
    private var tag = ""
    /**
     * Asset file name of the picked icon; it is the default imgPath of every message genMarkNotify
     * builds.
     */
    private var textureName = ""
    /**
     * Positions in normalized 0..1 view coordinates. The down point anchors circles and icons, and
     * the move point feeds the onDraw preview.
     */
    private var touchDownPoint = PointF()
    private var touchMovePoint = PointF()
    /**
     * Last MotionEvent action seen. onDraw previews only while it equals ACTION_MOVE, so the
     * preview disappears on the invalidate after the up.
     */
    private var currentAction = -1
    /**
     * Reused for each icon preview frame instead of allocating one per draw.
     */
    private var mRectF = RectF()
    private var lastBrushPointTime = 0L
    /**
     * Suffix appended to selfUserId to form tag; it only increases, so tags stay distinct for this
     * view's lifetime.
     */
    private var brushCount = 0

    /**
     * The delayed runnable is posted for waitTime (20 s) when the guide appears and removed when
     * the guide hides or the layout exits.
     */
    private val mHandler = Handler()
    private val waitTime = 20 * 1000L
    private val mRunnable: Runnable = Runnable { }

    /**
     * Stroke paint for the onDraw preview; its colour is replaced by mCurColor before each circle
     * is drawn.
     */
    private var mPaint: Paint
    private var guideHideAnim: Animation

    /**
     * Set while the side panels slide in or out; showFloatCtrlView and hideFloatCtrlView return
     * early while the opposite animation runs, so the two never overlap.
     */
    @Volatile private var enterAnimationFlag = false
    @Volatile private var exitAnimationFlag = false

    /**
     * Order matters: the layout is inflated before initPopupWindow and initListener because both
     * look up child views.
     */
    init {
        // A ViewGroup skips onDraw by default; clearing this flag lets the drag preview run.
        setWillNotDraw(false)
        mPaint = Paint(Paint.DITHER_FLAG)
        mPaint.run {
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // Stroke style makes the circle preview an outline rather than a filled disc.
            style = Paint.Style.STROKE
            color = Color.BLUE
            strokeWidth = 5f
        }
        guideHideAnim = AnimationUtils.loadAnimation(context, R.anim.slam_guide_hide)
        LayoutInflater.from(context).inflate(R.layout.view_incall_slam, this)
        initPopupWindow()
        initListener()
    }

    /**
     * Slides a side panel in and holds enterAnimationFlag until the animation's duration has
     * passed. A target whose tag is null or false is made visible; a tag of true leaves its
     * visibility as it is.
     */
    private fun executeEnterAnimations(target: View?, animationId: Int) {
        val enterAnimations: Animation = AnimationUtils.loadAnimation(mContext, animationId)
        target?.startAnimation(enterAnimations)
        enterAnimationFlag = true
        if (target?.tag?.let { !(it as Boolean) } ?: true) {
            target?.visibility = View.VISIBLE
        }
        // The cleanup is timed to the animation's own duration, so the flag clears just as the
        // panel settles.
        target?.postDelayed(
                {
                    enterAnimationFlag = false
                    target.clearAnimation()
                },
                enterAnimations.duration
        )
    }

    /**
     * Mirror of executeEnterAnimations: the view stays visible while it animates and becomes GONE
     * only in the delayed callback after the duration.
     */
    private fun executeExitAnimations(target: View?, animationId: Int) {
        val exitAnimations: Animation = AnimationUtils.loadAnimation(mContext, animationId)
        target?.startAnimation(exitAnimations)
        exitAnimationFlag = true
        target?.postDelayed(
                {
                    exitAnimationFlag = false
                    target.visibility = View.GONE
                    target.clearAnimation()
                },
                exitAnimations.duration
        )
    }

    /**
     * Builds the protobuf for one touch step from normalized coordinates. For circles and icons,
     * the position is the midpoint of touchDownPoint and (rx, ry), and the radius is half their
     * distance in width units; other types use (rx, ry) with radius 1. Example in a 1000x500 view
     * with down (0.2, 0.2) and up (0.6, 0.5): cx 0.4, cy 0.3 × 500 / 1000 = 0.15, radius
     * sqrt(0.1825) / 2 ≈ 0.2136, centre (0.4, 0.35).
     */
    private fun genMarkNotify(
            rx: Float,
            ry: Float,
            action: Int,
            imgPath: String = textureName,
            textureWidth: Float = 0f,
            textureHeight: Float = 0f,
            rotation: Float = 0f
    ): Sync.CSync.SlamMarkNotify {
        // Only a down starts a new tag, so the moves and the up reuse it. For example, brushCount
        // 3 appends 3 to selfUserId and the counter becomes 4.
        if (action == MarkerInfo.MarkAction.ACTION_DOWN.ordinal) {
            tag = MainActivity.selfUserId + brushCount
            XLog.i(TAG, "brush tag:$tag")
            brushCount++
        }
        val markNotifyBuilder = Sync.CSync.SlamMarkNotify.newBuilder()
        val radius: Float = if (type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal || type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
            val cx = abs(touchDownPoint.x - rx)
            var cy = abs(touchDownPoint.y - ry)
            // Rescales the vertical gap into width units; in a 1000x500 view, a vertical gap of
            // 0.3 counts as 0.15.
            cy = cy * viewHeight / viewWidth
            var resultRadius = sqrt((cx * cx + cy * cy).toDouble()).toFloat()
            resultRadius /= 2
            // The floor keeps a tap without a drag from producing a zero-size circle or icon.
            if (resultRadius < 0.02) resultRadius = 0.02f
            markNotifyBuilder.posX = (touchDownPoint.x + rx) / 2
            markNotifyBuilder.posY = (touchDownPoint.y + ry) / 2
            resultRadius
        } else {
            markNotifyBuilder.posX = rx
            markNotifyBuilder.posY = ry
            1f
        }
        with(markNotifyBuilder) {
            textureIndex = 0
            this.radius = radius
            colour = mCurColor
            beControlUserId = beCtrlUserId
            this.action = action
            this.tag = this@SlamLayout.tag
            type = this@SlamLayout.type
            controlUserId = MainActivity.selfUserId
            this.imgPath = imgPath
            this.textureWidth = textureWidth
            this.textureHeight = textureHeight
            this.textureRotation = rotation
        }
        val markNotify = markNotifyBuilder.build()
        return markNotify
    }

    /**
     * Copies the protobuf fields one by one into the media engine's own SlamMarkNotify entity.
     * addSlam2dMark may then replace imgPath with a downloaded local path before calling
     * addMarker.
     */
    private fun generateMarker(notify: Sync.CSync.SlamMarkNotify): SlamMarkNotify {
        val process = SlamMarkNotify().apply {
            colour = notify.colour
            action = notify.action
            beControlledUserId = notify.beControlUserId
            controlUserId = notify.controlUserId
            border = notify.border
            imgPath = notify.imgPath
            markType = notify.type
            posX = notify.posX
            posY = notify.posY
            radius = notify.radius
            tag = notify.tag
            textureIndex = notify.textureIndex
            textureWidth = notify.textureWidth
            textureHeight = notify.textureHeight
            textureRotation = notify.textureRotation
        }
        return process
    }

    private fun hideChooseColorLayout() {
        if (findViewById<ConstraintLayout>(R.id.rl_color).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
        }
    }

    /**
     * Ignored while the panels are still sliding in, so a quick second toggle cannot start an exit
     * over a running enter.
     */
    private fun hideFloatCtrlView() {
        if (enterAnimationFlag) return
        executeExitAnimations(findViewById(R.id.cl_slam_left), R.anim.slide_left_fade_out)
        executeExitAnimations(findViewById(R.id.cl_slam_right), R.anim.slide_right_fade_out)
    }

    /**
     * Wires every toolbar control. The five colour buttons each pass one fixed ARGB value that
     * setColor recognises, so a new colour also needs a matching branch in setColor to update the
     * button icon.
     */
    private fun initListener() {
        findViewById<HiAlphaImageButton>(R.id.btn_choose_red).setOnClickListener {
            onColorChanged(0XFFEB5841.toInt())
        }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_blue).setOnClickListener {
            onColorChanged(0XFF47B3FF.toInt())
        }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_green).setOnClickListener {
            onColorChanged(0XFF6FDE8D.toInt())
        }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_yellow).setOnClickListener {
            onColorChanged(0XFFF9DE4A.toInt())
        }
        findViewById<HiAlphaImageButton>(R.id.btn_choose_purple).setOnClickListener {
            onColorChanged(0XFF736FDE.toInt())
        }
        // Fullscreen only slides the side panels out or in and swaps the button's icon and label;
        // marks and touch handling are unaffected.
        KeyUtil.preventRepeatedClick(btn_slam_fullscreen) {
            shrinkMenuIfNecessary()
            hideChooseColorLayout()
            isFullscreenMode = !isFullscreenMode
            if (isFullscreenMode) {
                hideFloatCtrlView()
            } else {
                showFloatCtrlView()
            }
            btn_slam_fullscreen.setImageResource(
                    if (isFullscreenMode) R.drawable.ic_slam_exitfullscreen_default
                    else R.drawable.ic_slam_fullscreen_default
            )
            btn_slam_fullscreen.setTvTitle(if (isFullscreenMode) R.string.label_unflod else R.string.label_flod)
        }
        btn_slam_color.setOnClickListener {
            if (findViewById<ConstraintLayout>(R.id.rl_color).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.VISIBLE
            }
        }
        // Undo and clear go through eventListener; this class keeps no list of marks.
        btn_slam_revoke.setOnClickListener {
            eventListener.removeMark()
            hideChooseColorLayout()
        }
        btn_slam_clear.setOnClickListener {
            eventListener.clearMark()
            hideChooseColorLayout()
        }
        // The toolbar close button and the guide's close button run the same code, so the session
        // can end while the scan guide still covers the toolbar.
        btn_slam_close.setOnClickListener {
            shrinkMenuIfNecessary()
            eventListener.onFree(controllingParty, beCtrlUserId)
        }
        btn_slam_screenshot.setOnClickListener {
            shrinkMenuIfNecessary()
            hideChooseColorLayout()
            eventListener.saveSlamScene(beCtrlUserId)
        }
        btn_guide_close.setOnClickListener {
            shrinkMenuIfNecessary()
            eventListener.onFree(controllingParty, beCtrlUserId)
        }
        // These four buttons are handled in onClick, which changes type only while the
        // text/picture editor is hidden.
        btn_slam_text.setOnClickListener(this)
        btn_slam_operation.setOnClickListener(this)
        btn_slam_picture.setOnClickListener(this)
        btn_slam_box.setOnClickListener(this)

        KeyUtil.preventRepeatedClick(btn_slam_operation, this)
        // Picks from expanded_menu come back through processNewOperation.
        expanded_menu.setExpandedItemClick(this)
    }

    /**
     * Builds the icon picker once: a ViewPager of asset images with a tab strip for the categories
     * from loadTabImageItems. Picking an item closes the popup and stores the asset's file name in
     * textureName for outgoing messages. It also decodes the asset into selectIcon for the preview
     * and the box button.
     */
    private fun initPopupWindow() {
        val customerView = LayoutInflater.from(mContext).inflate(R.layout.popup_window, this, false)
        val viewPager = customerView.findViewById<ViewPager>(R.id.view_pager)
        val tabPagerAdapter = TabPagerAdapter()
        tabPagerAdapter.addAll(loadTabImageItems())
        viewPager.adapter = tabPagerAdapter
        val tabLayout = customerView.findViewById<RecyclerTabLayout>(R.id.recycler_tab_layout)
        tabLayout.setUpWithAdapter(TabIconTextAdapter(viewPager))
        tabPagerAdapter.setItemClickListener(object : TabPagerAdapter.ItemClickListener {
            override fun onItemClick(tab: Int, position: Int) {
                popupWindow?.dismiss()
                val image = tabPagerAdapter.getAssetImagePath(tab, position)
                textureName = FileUtils.getFileName(image)
                XLog.i(TAG, "select icon: %s", image)
                // The URI prefix is stripped so only the path inside the assets folder reaches the
                // loader.
                selectIcon = BitmapUtils.getAssetsBitmapFile(context, image.substringAfter("file:///android_asset/"))
                // If decoding yields null, the box button keeps its old background and onDraw
                // shows no icon preview.
                selectIcon?.let {
                    XLog.i(TAG, "select icon width:${selectIcon?.width} height:${selectIcon?.height}")
                    val bitmapDrawable = BitmapDrawable(this@SlamLayout.resources, selectIcon)
                    btn_slam_box.background = bitmapDrawable
                }
            }

        })
        popupWindow = SmartPopupWindow.Builder.build(customerView).createPopupWindow()
        // Not focusable, so the popup does not take key focus from the window behind it.
        popupWindow?.isFocusable = false
        popupWindow?.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_slam_popup_window))
    }

    /**
     * The order of this list sets the tab index that onItemClick receives.
     */
    private fun loadTabImageItems(): Array<ImageItem> {
        val items: MutableList<ImageItem> = mutableListOf<ImageItem>()
        items.add(0, ImageItem(mContext.getString(R.string.label_slam_tab_base), R.drawable.ic_slam_base))
        items.add(1, ImageItem(mContext.getString(R.string.label_slam_tab_power), R.drawable.ic_slam_power))
        return items.toTypedArray()
    }

    /**
     * Closes the palette, stores the colour and refreshes the toolbar for the current type.
     */
    private fun onColorChanged(color: Int) {
        findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
        setColor(color)
        updateTopLayout(type)
    }

    private fun popupWindowShow() {
        popupWindow!!.width = DeviceUtil.dip2px(300f)
        popupWindow!!.height = DeviceUtil.dip2px(140f)
        // Shifts the popup by half the left panel's width from its anchor.
        var offset: Int = findViewById<ConstraintLayout>(R.id.cl_slam_left).width / 2
        popupWindow!!.showAtAnchorView(
                findViewById<ConstraintLayout>(R.id.cl_slam_left),
                4,
                2,
                offset,
                0,
                true
        )
    }

    /**
     * Tapping the operation button first restores type from the tool remembered in its tag. After
     * text, picture or icon use, this resumes the last arrow, circle or brush. The first tap only
     * reveals arrow_hint; later taps open or close the expanded menu.
     */
    private fun processCommonOperation() {
        if (btn_slam_operation.tag != null) {
            when (btn_slam_operation.tag) {
                ARROW_OPERATION -> {
                    type = MarkerInfo.MarkType.MARK_ARROW.ordinal
                }
                CIRCLE_OPERATION -> {
                    type = MarkerInfo.MarkType.MARK_CIRCLE.ordinal
                }
                BRUSH_OPERATION -> {
                    type = MarkerInfo.MarkType.MARK_BRUSH.ordinal
                }
            }
        }
        if (arrow_hint.visibility != View.VISIBLE) {
            arrow_hint.visibility = View.VISIBLE
        } else {
            if (expanded_menu.isOpen) {
                shrinkToolbarMenu()
            } else {
                spreadToolbarMenu()
            }
        }
    }

    /**
     * Hides the scan guide for tracking states 1 and 3; state 3 shows no success toast.
     */
    fun processGuideAnim(state: Int) {
        // Acts only while the guide is showing, so further success states are ignored once it is
        // gone.
        if (findViewById<ConstraintLayout>(R.id.lay_guide).visibility == View.VISIBLE) {
            if (findViewById<LottieAnimationView>(R.id.guide_anim).visibility == View.VISIBLE) {
                // If the guide animation is visible but not running, nothing is hidden here; only
                // the pending runnable is removed below.
                if (findViewById<LottieAnimationView>(R.id.guide_anim).isAnimating) {
                    XLog.i(TAG, "tracking set anim")
                    findViewById<LottieAnimationView>(R.id.guide_anim).pauseAnimation()
                    findViewById<LottieAnimationView>(R.id.guide_anim).startAnimation(guideHideAnim)
                    // Teardown waits for guideHideAnim's duration so the fade-out finishes before
                    // the guide and main layout swap. The guide text is reset for the next time
                    // tracking is lost.
                    findViewById<LottieAnimationView>(R.id.guide_anim).postDelayed({
                        findViewById<LottieAnimationView>(R.id.guide_anim).clearAnimation()
                        findViewById<LottieAnimationView>(R.id.guide_anim).pauseAnimation()
                        findViewById<LottieAnimationView>(R.id.guide_anim).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.GONE
                        findViewById<TextView>(R.id.guide_tv).text = resources.getString(R.string.move_slowly)
                        findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.VISIBLE
                        updateTopLayout(type)
                        if (state != 3) {
                            ToastUtils.show(R.string.scan_success)
                        }
                    }, guideHideAnim.duration)
                }
            } else {
                findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.VISIBLE
            }
            // Cancels the delayed runnable posted when the guide was shown.
            mHandler.removeCallbacks(mRunnable)
        }
    }

    /**
     * Tracking state 2: puts the guide back over the toolbar and closes the icon popup. The
     * runnable is posted only when the guide was hidden, so repeated state-2 callbacks do not
     * queue it several times.
     */
    fun processResetGuideAnim() {
        if (findViewById<ConstraintLayout>(R.id.lay_guide).visibility != View.VISIBLE) {
            mHandler.postDelayed(mRunnable, waitTime)
        }
        findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.GONE
        if (popupWindow?.isShowing!!) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Stores any colour, but only the five palette values change the button icon. Other values,
     * for example from setColorIndex, leave the previous icon showing.
     */
    private fun setColor(color: Int) {
        mCurColor = color
        when (color) {
            0XFFEB5841.toInt() -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_red)
            }
            0XFF47B3FF.toInt() -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_blue)
            }
            0xFF6FDE8D.toInt() -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_green)
            }
            0xFFF9DE4A.toInt() -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_yellow)
            }
            0xFF736FDE.toInt() -> {
                findViewById<HiAlphaImageTextButton>(R.id.btn_slam_color).setBackgroundResource(R.drawable.icon_colouring_purple)
            }
            else -> {}
        }
    }

    /**
     * Ignored while the panels are still sliding out, matching the guard in hideFloatCtrlView.
     */
    private fun showFloatCtrlView() {
        if (exitAnimationFlag) return
        executeEnterAnimations(findViewById(R.id.cl_slam_left), R.anim.slide_left_fade_in)
        executeEnterAnimations(findViewById(R.id.cl_slam_right), R.anim.slide_right_fade_in)
    }

    private fun shrinkMenuIfNecessary() {
        if (expanded_menu.isOpen) {
            shrinkToolbarMenu()
        }
    }

    /**
     * arrow_hint turns to 180 degrees while the menu is open and back to 0 when it closes, over
     * 200 ms each way.
     */
    private fun shrinkToolbarMenu() {
        expanded_menu.shrink()
        arrow_hint.animate().rotation(0f).setDuration(200).start()
    }

    private fun spreadToolbarMenu() {
        expanded_menu.spread()
        arrow_hint.animate().rotation(180f).setDuration(200).start()
    }

    /**
     * Resets the operation button to the unselected icon of the tool in its tag; used when text,
     * picture or icon takes over. A null or unknown tag leaves the icon unchanged.
     */
    private fun updateOperationButtonUI() {
        if (btn_slam_operation.tag != null) {
            when (btn_slam_operation.tag) {
                ARROW_OPERATION -> {
                    findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_arrow_default)
                }
                CIRCLE_OPERATION -> {
                    findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_circle_default)
                }
                BRUSH_OPERATION -> {
                    findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_free_brush_default)
                }
            }
        }
    }

    /**
     * Syncs the toolbar icons and arrow_hint with the given type and passes type to the
     * DragLayout. Arrow, circle and brush show their selected icon and reset the others. Icon,
     * text and picture close the menu, hide arrow_hint and reset the operation button. The icon
     * branch leaves btn_slam_box untouched so the picked icon image stays as its background, and
     * unknown types change no icons.
     */
    private fun updateTopLayout(type: Int) {
        findViewById<DragLayout>(R.id.tv_tag).setType(type)
        if (type == -1) {
            arrow_hint.visibility = View.GONE
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_arrow_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkerInfo.MarkType.MARK_ARROW.ordinal) {
            arrow_hint.visibility = View.VISIBLE
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_arrow_selected)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal) {
            arrow_hint.visibility = View.VISIBLE
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_circle_selected)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
            shrinkMenuIfNecessary()
            arrow_hint.visibility = View.GONE
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
            updateOperationButtonUI()
        } else if (type == MarkerInfo.MarkType.MARK_BRUSH.ordinal) {
            arrow_hint.visibility = View.VISIBLE
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(R.drawable.ic_slam_free_brush_selected)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkerInfo.MarkType.MARK_TEXT.ordinal) {
            shrinkMenuIfNecessary()
            arrow_hint.visibility = View.GONE
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_selected)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_default)
            updateOperationButtonUI()
        } else if (type == MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
            shrinkMenuIfNecessary()
            arrow_hint.visibility = View.GONE
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_picture).setBackgroundResource(R.drawable.ic_slam_picture_selected)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_box).setBackgroundResource(R.drawable.ic_slam_box_default)
            findViewById<HiAlphaImageTextButton>(R.id.btn_slam_text).setBackgroundResource(R.drawable.ic_slam_text_default)
            updateOperationButtonUI()
        }
    }

    /**
     * add slam2d scene mark, only when this is our own slam
     */
    @SuppressLint("CheckResult")
    fun addSlam2dMark(notify: Sync.CSync.SlamMarkNotify) {
        if (!isMySlam) {
            return
        }
        // Text and picture marks carry a path to a saved image. It is downloaded to a local file
        // first, and the marker is added only when that completes, so these appear later than
        // other marks and not at all if the load fails.
        if (notify.type == MarkerInfo.MarkType.MARK_TEXT.ordinal ||
            notify.type == MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
            HiGlideApp.with(LeiaBoxUtils.getContext())
                    .load(notify.imgPath)
                    .downloadOnly(object : CustomTarget<File>() {
                        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                            val markNotify = generateMarker(notify)
                            markNotify.imgPath = resource.absolutePath
                            MediaEngineHolder.getInstance().addMarker(markNotify)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
        } else if (notify.type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
            // Icon paths are either absolute http(s) URLs, matched case-insensitively, or bare
            // names such as textureName. A bare name like x.png becomes slamIconUrl followed by
            // x.png.
            val loadUrl = if (notify.imgPath.startsWith("https://", true) ||
                    notify.imgPath.startsWith("http://", true)) {
                notify.imgPath
            } else {
                LeiaBoxUtils.getAccountManager().slamIconUrl + notify.imgPath
            }
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .load(loadUrl)
                .downloadOnly(object : CustomTarget<File>() {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        val markNotify = generateMarker(notify)
                        markNotify.imgPath = resource.absolutePath
                        MediaEngineHolder.getInstance().addMarker(markNotify)
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {
            // Arrows, circles and brush points need no texture and are added at once.
            val markNotify = generateMarker(notify)
            MediaEngineHolder.getInstance().addMarker(markNotify)
        }
    }

    /**
     * Clears engine markers only on the device that runs the SLAM session; elsewhere it does
     * nothing.
     */
    fun clearSlam2dMark() {
        if (!isMySlam) {
            return
        }
        MediaEngineHolder.getInstance().removeMarker("", true)
    }

    /**
     * Resets the layout to the arrow tool and hides the palette, menu and text/picture editor.
     * With exit true, the engine's tracking listener is cleared as well, so guide updates stop.
     */
    fun exit(exit: Boolean) {
        findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
        shrinkMenuIfNecessary()
        findViewById<DragLayout>(R.id.tv_tag).visibility = View.GONE
        type = MarkerInfo.MarkType.MARK_ARROW.ordinal
        updateTopLayout(type)
        mHandler.removeCallbacks(mRunnable)
        if (exit) MediaEngineHolder.getInstance().setTrackingStateListener(null)
    }

    /**
     * While the text/picture editor (tv_tag) is showing, tool buttons do not change type, which
     * keeps an unplaced text or image tied to its tool. The toolbar is still refreshed and the
     * palette closed.
     */
    override fun onClick(v: View?) {
        if (findViewById<DragLayout>(R.id.tv_tag).visibility != View.VISIBLE) {
            if (v == btn_slam_operation) {
                processCommonOperation()
            } else if (v == btn_slam_box) {
                // The box selects the icon tool even when the tap closes the popup, so the
                // previously picked selectIcon stays in use.
                type = MarkerInfo.MarkType.MARK_ICON.ordinal
                if (popupWindow?.isShowing!!) {
                    popupWindow?.dismiss()
                } else {
                    popupWindowShow()
                }
            } else if (v == btn_slam_text) {
                type = MarkerInfo.MarkType.MARK_TEXT.ordinal
            } else if (v == btn_slam_picture) {
                type = MarkerInfo.MarkType.MARK_IMAGE.ordinal
                // Photo choice is delegated to the listener; setImageFile shows a decoded image in
                // tv_tag for placing.
                eventListener.selectPhoto()
            }
        }
        updateTopLayout(type)
        hideChooseColorLayout()
    }

    /**
     * Draws a local preview only for circle and icon drags, in pixels, using the same midpoint and
     * half-distance rule as genMarkNotify. In a 1000x500 view with down (0.2, 0.2) and move (0.6,
     * 0.5): diffX 400, diffY 150, radius sqrt(182500) / 2 ≈ 213.6 at (400, 175). This equals the
     * sent radius 0.2136 times viewWidth.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (currentAction == MotionEvent.ACTION_MOVE) {
            val diffX = abs(touchDownPoint.x - touchMovePoint.x) * viewWidth
            val diffY = abs(touchDownPoint.y - touchMovePoint.y) * viewHeight
            val posX = ((touchDownPoint.x + touchMovePoint.x) / 2) * viewWidth
            val posY = ((touchDownPoint.y + touchMovePoint.y) / 2) * viewHeight
            var radius = sqrt((diffX * diffX + diffY * diffY)).toFloat()
            radius /= 2
            XLog.i(TAG, "onDraw: posX:$posX posY:$posY radius:$radius")
            if (type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal) {
                mPaint.color = mCurColor
                canvas.drawCircle(posX, posY, radius, mPaint)
            } else if (type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
                mRectF.left = posX - radius
                mRectF.top = posY - radius
                mRectF.right = posX + radius
                mRectF.bottom = posY + radius
                // The icon is stretched into the square around the midpoint; there is no preview
                // while selectIcon is null.
                selectIcon?.let { canvas.drawBitmap(it, null, mRectF, mPaint) }
            }
        }
    }

    /**
     * Caches the size used to normalize touches and to scale the preview back to pixels.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        viewWidth = width
        viewHeight = height
    }

    /**
     * Consumes every event. Positions are divided by the view size into 0..1. Arrow, circle and
     * icon send one message on up. Brush sends a down, throttled moves and an up. Text and picture
     * are committed on a later down. Each message goes to addSlam2dMark when this device runs
     * SLAM, otherwise to eventListener.addSlamMark.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val rawX = event.x
        val rawY = event.y
        // Touches outside the view are swallowed without updating state or redrawing, so a drag
        // that leaves the view keeps its last in-bounds move point.
        if (rawX < 0 || rawX > viewWidth || rawY < 0 || rawY > viewHeight) {
            return true
        }
        val realX = rawX / viewWidth
        val realY = rawY / viewHeight
        currentAction = event.action
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // Brush moves closer together than BRUSH_STEP are skipped. With the last point at
                // t = 1000 ms, moves at 1050 and 1100 are dropped and one at 1101 is sent.
                if (type == MarkerInfo.MarkType.MARK_BRUSH.ordinal) {
                    val now = System.currentTimeMillis()
                    if (now - lastBrushPointTime > BRUSH_STEP) {
                        val markNotify = genMarkNotify(realX, realY, MarkerInfo.MarkAction.ACTION_MOVE.ordinal)
                        if (isMySlam) {
                            addSlam2dMark(markNotify)
                        } else {
                            eventListener.addSlamMark(markNotify)
                        }
                        lastBrushPointTime = now
                    }
                }
                // Stored for every type so the onDraw preview follows the finger.
                touchMovePoint.x = realX
                touchMovePoint.y = realY
                XLog.i(TAG, "onTouchEvent currentAction:$currentAction")
            }

            MotionEvent.ACTION_UP -> {
                // Text and picture are placed on down instead, so up sends nothing for them; for
                // arrows, this up message alone places the mark at the release point.
                if (type != MarkerInfo.MarkType.MARK_TEXT.ordinal && type !=
                        MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
                    val markNotify = genMarkNotify(realX, realY, MarkerInfo.MarkAction.ACTION_UP.ordinal)
                    if (isMySlam) {
                        addSlam2dMark(markNotify)
                    } else {
                        eventListener.addSlamMark(markNotify)
                    }
                    XLog.i(TAG, "addSlamMark posX:${markNotify.posX} posY:${markNotify.posY} radius:" +
                            "${markNotify.radius}")
                }
            }
            MotionEvent.ACTION_DOWN -> {
                // A new touch closes the expanded menu first.
                shrinkMenuIfNecessary()
                if (type == MarkerInfo.MarkType.MARK_BRUSH.ordinal) {
                    // Starts a new stroke: genMarkNotify gives it a fresh tag, and the throttle
                    // clock starts here.
                    val markNotify = genMarkNotify(realX, realY, MarkerInfo.MarkAction.ACTION_DOWN.ordinal)
                    if (isMySlam) {
                        addSlam2dMark(markNotify)
                    } else {
                        eventListener.addSlamMark(markNotify)
                    }
                    lastBrushPointTime = System.currentTimeMillis()
                } else if (type == MarkerInfo.MarkType.MARK_TEXT.ordinal || type ==
                        MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
                    // A tap while the editor shows commits it. The keyboard is dismissed first.
                    // The editor's bitmap is then saved as a PNG and sent as a down mark centred
                    // on the editor.
                    if (findViewById<DragLayout>(R.id.tv_tag).visibility == View.VISIBLE) {
                        if (findViewById<DragLayout>(R.id.tv_tag).hasFocus()
                                && findViewById<DragLayout>(R.id.tv_tag).windowToken != null) {
                            val imm: InputMethodManager =
                                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as
                                            InputMethodManager
                            val keyboardHidden = imm.hideSoftInputFromWindow(findViewById<DragLayout>(R.id.tv_tag)
                                            .windowToken,
                                            InputMethodManager.HIDE_NOT_ALWAYS)
                            DeviceUtil.switchStatusBar(context as AppCompatActivity, true)
                            // If this tap only closed the keyboard, it is consumed without placing
                            // anything, so one more tap is needed to commit.
                            if (keyboardHidden) {
                                return true
                            }
                        }
                        findViewById<DragLayout>(R.id.tv_tag).clearFocus()
                        // The photo directory is created on demand, and the file is named after
                        // the current time in milliseconds.
                        val file = File(LeiaBoxUtils.getSettingManager().photoDir)
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        val fileName = LeiaBoxUtils.getSettingManager().photoDir +
                                File.separator + System.currentTimeMillis() + ".png"
                        BitmapUtils.saveBitmapToSDCardPNG(findViewById<DragLayout>
                                (R.id.tv_tag).bitmap, fileName)
                        // Editor centre in normalized coordinates, from its x/y offset plus half
                        // its size; a 200 px wide editor at x = 300 in a 1000 px view gives 0.4.
                        val realCenterX = (findViewById<DragLayout>(R.id.tv_tag).width * 0.5f +
                                findViewById<DragLayout>(R.id.tv_tag).x) / viewWidth
                        val realCenterY = ((findViewById<DragLayout>(R.id.tv_tag).height * 0.5f +
                                findViewById<DragLayout>(R.id.tv_tag).y) / viewHeight)
                        // Texture size is the inner view's size times the editor's scale, as a
                        // fraction of the view; 200 px at scaleX 1.5 in a 1000 px view gives 0.3.
                        // The editor's rotation is sent with it.
                        val textureWidth = findViewById<DragLayout>(R.id.tv_tag).scaleX *
                                findViewById<DragLayout>(R.id.tv_tag).currentView().width * 1.0f /
                                viewWidth
                        val textureHeight = findViewById<DragLayout>(R.id.tv_tag).scaleY *
                                findViewById<DragLayout>(R.id.tv_tag).currentView().height * 1.0f /
                                viewHeight
                        val markNotify = genMarkNotify(realCenterX, realCenterY,
                                MarkerInfo.MarkAction.ACTION_DOWN.ordinal, fileName, textureWidth, textureHeight,
                                findViewById<DragLayout>(R.id.tv_tag).rotation
                        )
                        if (isMySlam) {
                            addSlam2dMark(markNotify)
                        } else {
                            eventListener.addSlamMark(markNotify)
                        }
                        // Hiding the editor lets the tool buttons in onClick change type again.
                        findViewById<DragLayout>(R.id.tv_tag).visibility = View.GONE
                    } else if (findViewById<DragLayout>(R.id.tv_tag).visibility != View.VISIBLE &&
                            type == MarkerInfo.MarkType.MARK_TEXT.ordinal) {
                        findViewById<DragLayout>(R.id.tv_tag).visibility = View.VISIBLE
                        findViewById<DragLayout>(R.id.tv_tag).setTextColor(mCurColor)
                    }
                }
                // Recorded after the text and picture handling, so genMarkNotify there does not
                // read this point; circles and icons use it as the anchor on up.
                touchDownPoint.x = realX
                touchDownPoint.y = realY
            }
        }
        // Redraws after every handled event so the preview follows moves and clears after up.
        postInvalidate()
        return true
    }

    /**
     * Handles expanded-menu picks. It sets type, shows the selected icon, remembers the tool in
     * the operation button's tag for processCommonOperation, and closes the menu. Unknown ids are
     * ignored.
     */
    override fun processNewOperation(operationId: Int) {
        when (operationId) {
            R.id.arrow -> {
                type = MarkerInfo.MarkType.MARK_ARROW.ordinal
                findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(
                        R.drawable.ic_slam_arrow_selected
                )
                btn_slam_operation.tag = ARROW_OPERATION
                shrinkToolbarMenu()
            }
            R.id.circle -> {
                type = MarkerInfo.MarkType.MARK_CIRCLE.ordinal
                findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(
                        R.drawable.ic_slam_circle_selected
                )
                btn_slam_operation.tag = CIRCLE_OPERATION
                shrinkToolbarMenu()
            }
            R.id.brush -> {
                type = MarkerInfo.MarkType.MARK_BRUSH.ordinal
                findViewById<HiAlphaImageTextButton>(R.id.btn_slam_operation).setBackgroundResource(
                        R.drawable.ic_slam_free_brush_selected
                )
                btn_slam_operation.tag = BRUSH_OPERATION
                shrinkToolbarMenu()
            }
        }
    }

    /**
     * Undo on the SLAM-owning device: removes the engine markers of the user named in the revoke
     * message. Other devices ignore it.
     */
    fun removeSlam2dMark(notify: Sync.CSync.DrawRevokeNotify) {
        if (isMySlam) {
            MediaEngineHolder.getInstance().removeMarker(notify.controlUserId,false)
        }
    }

    fun setBeCtrlUserId(userId: String) {
        this.beCtrlUserId = userId
    }

    /**
     * The colour comes from PenColor by index; only values matching the five palette entries
     * update the button icon.
     */
    fun setColorIndex(index: Int) {
        setColor(PenColor.getColorByIndex(index))
    }

    fun setControllingParty(controllingParty: Boolean) {
        this.controllingParty = controllingParty
    }

    fun setEventListener(listener: SlamMarkEventListener) {
        this.eventListener = listener
    }

    /**
     * Decodes the picked image within 1280x720 bounds and shows it in the editor; the next down
     * with the picture tool saves and places it.
     */
    fun setImageFile(path: String) {
        val bitmap = BitmapUtils.decodeBitmapFromFilePath(path, 1280, 720)
        XLog.i(TAG, "decodeBitmapFromFilePath w-${bitmap.width} h-${bitmap.height}")
        findViewById<DragLayout>(R.id.tv_tag).setBitmap(bitmap)
        findViewById<DragLayout>(R.id.tv_tag).visibility = View.VISIBLE
    }

    /**
     * Starts a session. It resets the remembered tool to arrow. For its own SLAM, it registers the
     * tracking listener and shows the looping scan guide over the toolbar; otherwise it shows the
     * toolbar directly. processGuideAnim hides the guide once tracking reports state 1 or 3.
     */
    fun setIsMySlam(isMySlam: Boolean) {
        this.isMySlam = isMySlam
        XLog.i(TAG, "isMySlam: $isMySlam")
        findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.VISIBLE
        btn_slam_operation.tag = ARROW_OPERATION
        if (isMySlam) {
            MediaEngineHolder.getInstance().setTrackingStateListener(SlamTrackingStateListener(this))
            findViewById<ConstraintLayout>(R.id.lay_guide).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.lay_main).visibility = View.GONE
            if (popupWindow?.isShowing!!) {
                popupWindow?.dismiss()
            }
            findViewById<LottieAnimationView>(R.id.guide_anim).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.guide_anim).imageAssetsFolder = "slam_res/anim"
            findViewById<TextView>(R.id.guide_tv).text = resources.getString(R.string.slam_guide_init)
            findViewById<LottieAnimationView>(R.id.guide_anim).setAnimation("slam_res/anim/slam_initialization_mobile.json")
            findViewById<LottieAnimationView>(R.id.guide_anim).repeatCount = LottieDrawable.INFINITE
            findViewById<LottieAnimationView>(R.id.guide_anim).removeAllAnimatorListeners()
            findViewById<LottieAnimationView>(R.id.guide_anim).playAnimation()
            mHandler.postDelayed(mRunnable, waitTime)
        } else {
            updateTopLayout(type)
        }
    }

    /**
     * Holds the layout weakly so the engine's listener does not keep the view alive; once the view
     * is collected, callbacks do nothing. States 1 and 3 hide the guide, 2 shows it again, and
     * others are ignored. Each call is relaunched on the main dispatcher because it touches views.
     */
    class SlamTrackingStateListener(slamLayout: SlamLayout) : VSlamEngine.TrackingStateListener {
        private var weakReference: WeakReference<SlamLayout>? = WeakReference(slamLayout)
        override fun onTrackingState(trackingStatus: Int) {
            when (trackingStatus) {
                1, 3 -> {
                    weakReference?.let {
                        // Because let is inline, this return leaves onTrackingState itself.
                        val slamLayout = it.get() ?: return
                        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                            slamLayout.processGuideAnim(trackingStatus)
                        }
                    }
                }
                2 -> {
                    weakReference?.let {
                        val slamLayout = it.get() ?: return
                        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                            slamLayout.processResetGuideAnim()
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Callbacks to the host. addSlamMark carries marks when this device does not run SLAM; the
     * rest handle toolbar actions: undo, clear, photo pick, close and screenshot.
     */
    interface SlamMarkEventListener {
        fun addSlamMark(notify: Sync.CSync.SlamMarkNotify)
        fun removeMark()
        fun clearMark()
        fun selectPhoto()
        fun onFree(isHost: Boolean, beCtrlUserId: String)
        fun saveSlamScene(beCtrlUserId: String)
    }

}
