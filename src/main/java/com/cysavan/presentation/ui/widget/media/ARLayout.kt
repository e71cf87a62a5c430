/*
 * Hosts an AR annotation overlay. It shows a guide animation until a tracking callback reports
 * success, then shows a toolbar for picking a mark type and a colour. Touches are scaled to
 * fractions of the view size and turned into CSync.SlamMarkNotify protos by genMarkNotify.
 * addSlam2dMark downloads any image the mark needs and then hands a SlamMarkNotify to the
 * SlamMarkEventListener. The type field is the shared state: toolbar clicks, processNewOperation
 * and exit write it, while onTouchEvent, onDraw and genMarkNotify read it. setEventListener must
 * run before any button or mark path reaches the lateinit eventListener.
 */
package com.cysavan.presentation.ui.widget.media

import android.animation.ValueAnimator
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.miriren.common.entity.proto.Sync.CSync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.entity.SlamMarkNotify
import com.cysavan.mediaengine.vslam.MarkerInfo
import com.cysavan.mediaengine.vslam.VSlamEngine
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.adapter.TabIconTextAdapter
import com.cysavan.presentation.ui.adapter.TabPagerAdapter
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
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.android.synthetic.main.view_ar.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * init inflates R.layout.view_ar into this layout, so the synthetic child references used
 * throughout exist only after that call. The class is the click listener for four toolbar buttons
 * and receives ExpandedMenu picks through processNewOperation.
 */
class ARLayout(
    private val mContext: Context, attrs: AttributeSet
) : ConstraintLayout(
    mContext, attrs
), View.OnClickListener, ExpandedMenu.ExpandedItemClick {
    companion object {
        private const val TAG = "ARLayout"
        /**
         * Minimum gap in milliseconds between two brush MOVE marks. onTouchEvent drops moves that
         * arrive sooner, so a stroke sends at most about ten points per second.
         */
        private const val BRUSH_STEP = 100
        /**
         * These values are stored in btn_slam_operation.tag to remember which menu operation is
         * current. processCommonOperation and updateOperationButtonUI compare against them.
         */
        private const val ARROW_OPERATION = 0
        private const val CIRCLE_OPERATION = 1
        private const val BRUSH_OPERATION = 2
    }

    /**
     * When false, onTouchEvent ignores every touch. The timeout runnable also reads it to choose
     * between the scan_failed and reappear_failed toasts.
     */
    var needCreate = false
    /**
     * genMarkNotify appends brushCount to this prefix to form the tag shared by all points of one
     * gesture.
     */
    private var myUserId = ""
    private var popupWindow: SmartPopupWindow? = null
    /**
     * Holds the current pen colour as an ARGB int. It starts at the value the blue button passes,
     * and only setColor changes it. It is copied into every notify and into the circle preview
     * paint.
     */
    private var mCurColor = -12078081
    /**
     * Holds the mark type as a MarkerInfo.MarkType ordinal. updateTopLayout also accepts -1, for
     * which it resets every tool button to its default image.
     */
    private var type = MarkerInfo.MarkType.MARK_ARROW.ordinal
    /**
     * Holds the bitmap of the icon last picked in the popup, which onDraw uses as the live icon
     * preview. It stays null until a pick decodes successfully.
     */
    private var selectIcon: Bitmap? = null
    /**
     * This value is renewed only on an ACTION_DOWN notify, so the DOWN, MOVE and UP notifies of
     * one stroke carry the same tag.
     */
    private var tag = ""
    private val beCtrlUserId = ""
    private var isFullscreenMode: Boolean = false
    /**
     * Holds the file name of the chosen icon and is the default imgPath of each notify. For icon
     * marks, addSlam2dMark prefixes it with the account's icon URL.
     */
    private var textureName = ""
    /**
     * Touch positions are stored as fractions (0..1) of the view size. The down point anchors
     * circle and icon marks, and the move point is the moving corner that onDraw uses.
     */
    private var touchDownPoint = PointF()
    private var touchMovePoint = PointF()
    /**
     * Holds the last MotionEvent action. onDraw draws a preview only while this is ACTION_MOVE, so
     * the redraw after UP clears the preview.
     */
    private var currentAction = -1
    private var mRectF = RectF()
    /**
     * The view's size in pixels, captured in onLayout. It is used to scale touches down and to
     * scale them back up in onDraw, and stays zero until the first layout.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private val mPaint: Paint = Paint(Paint.DITHER_FLAG)
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view. Here it
     * carries only mRunnable.
     */
    private val mHandler = Handler()
    /**
     * Timeout of 20 s in milliseconds. mRunnable fires after this unless processGuideAnim or exit
     * removes it first.
     */
    private val waitTime: Long = 20000
    private var lastBrushPointTime = 0L
    private var brushCount = 0
    /**
     * Posted in init and by processResetGuideAnim, and removed by processGuideAnim and exit.
     */
    private val mRunnable = Runnable {
        if (needCreate) {
            ToastUtils.show(R.string.scan_failed)
        } else {
            ToastUtils.show(R.string.reappear_failed)
        }
    }
    private lateinit var eventListener: SlamMarkEventListener
    /**
     * Set while an enter slide runs. hideFloatCtrlView skips its exit slides meanwhile, and
     * exitAnimationFlag blocks showFloatCtrlView in the same way, so enter and exit slides never
     * overlap.
     */
    @Volatile
    private var enterAnimationFlag = false

    @Volatile
    private var exitAnimationFlag = false
    /**
     * This single instance is reused for every guide fade-out in processGuideAnim.
     */
    private lateinit var guideHideAnim: Animation

    init {
        // ViewGroups skip onDraw by default; this call is what lets the circle and icon previews
        // in onDraw appear.
        setWillNotDraw(false)
        // Stroke paint for the circle preview; its colour is replaced with mCurColor before each
        // draw.
        mPaint.apply {
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            color = Color.BLUE
            strokeWidth = 5f
        }
        guideHideAnim = AnimationUtils.loadAnimation(context, R.anim.slam_guide_hide)
        // Every synthetic child property used below reads the views added here, so nothing that
        // touches them may move above this line.
        LayoutInflater.from(context).inflate(R.layout.view_ar, this)
        // This must come before the isShowing check below, which dereferences popupWindow with !!.
        initPopupWindow()
        initListener()
        lay_guide.visibility = View.GONE
        lay_main.visibility = View.VISIBLE
        // Arrow is the starting operation, matching the initial value of type.
        btn_slam_operation.tag = ARROW_OPERATION
        // The layout starts in guide mode: the guide is shown and the main toolbar stays hidden
        // until processGuideAnim succeeds.
        lay_guide.visibility = View.VISIBLE
        lay_main.visibility = View.GONE
        if (popupWindow?.isShowing!!) {
            popupWindow?.dismiss()
        }
        guide_anim.visibility = View.VISIBLE
        guide_anim.imageAssetsFolder = "slam_res/anim"
        guide_tv.text = resources.getString(R.string.slam_guide_init)
        guide_anim.setAnimation("slam_res/anim/slam_initialization_mobile.json")
        // The guide loops until processGuideAnim pauses it.
        guide_anim.repeatCount = ValueAnimator.INFINITE
        guide_anim.removeAllAnimatorListeners()
        guide_anim.playAnimation()
        // Starts the scan timeout. If tracking never succeeds, a failure toast appears after
        // waitTime.
        mHandler.postDelayed(mRunnable, waitTime)
    }

    /**
     * 执行进入动画
     */
    private fun executeEnterAnimations(view: View?, animationId: Int) {
        // Starts animationId on the view and keeps enterAnimationFlag set for the animation's
        // duration. After that, a delayed block clears the flag and the animation. A view whose
        // tag is true is not made visible, though the animation still starts on it.
        val animation = AnimationUtils.loadAnimation(mContext, animationId)
        view?.startAnimation(animation)
        enterAnimationFlag = true
        if (view?.getTag() == null || !(view?.getTag() as Boolean)) {
            view?.setVisibility(View.VISIBLE)
        }
        view?.postDelayed({
            enterAnimationFlag = false
            view?.clearAnimation()
        }, animation.duration)
    }

    /**
     * The view is set GONE only after the animation's duration, so it stays visible while it
     * slides out. The flag guards showFloatCtrlView until then.
     */
    private fun executeExitAnimations(view: View?, animationId: Int) {
        val animation = AnimationUtils.loadAnimation(mContext, animationId)
        view?.startAnimation(animation)
        exitAnimationFlag = true
        view?.postDelayed({
            exitAnimationFlag = false
            view?.visibility = View.GONE
            view?.clearAnimation()
        }, animation.duration)
    }

    /**
     * Builds the proto for one touch point given as fractions of the view. An ACTION_DOWN starts a
     * new gesture: tag becomes myUserId plus brushCount, then the counter rises, so later MOVE and
     * UP points reuse that tag. Circle and icon marks are centred between touchDownPoint and (rx,
     * ry), with a radius of half that distance. Other types use the point itself with radius 1.
     */
    private fun genMarkNotify(
        rx: Float,
        ry: Float,
        action: Int,
        imgPath: String = textureName,
        textureWidth: Float = 0F,
        textureHeight: Float = 0F,
        rotation: Float = 0F
    ): CSync.SlamMarkNotify {
        if (action == MarkerInfo.MarkAction.ACTION_DOWN.ordinal) {
            tag = myUserId + brushCount
            XLog.i(TAG, "brush tag:$tag")
            brushCount++
        }
        return CSync.SlamMarkNotify.newBuilder().apply {
            var radius = 1f
            if (this@ARLayout.type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal || this@ARLayout.type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
                val abs = abs(touchDownPoint.x - rx)
                // The y gap is scaled by viewHeight/viewWidth, so the radius is in units of view
                // width. Example: in a 1000x500 view, down (0.2, 0.2) and point (0.5, 0.6) give
                // gaps 0.3 and 0.2. The distance is sqrt(0.13) ≈ 0.361, so the radius is ≈ 0.180
                // and the centre is (0.35, 0.4).
                val f1 =  abs(touchDownPoint.y - ry)*viewHeight/viewWidth
                val f2 = sqrt((abs*abs+f1*f1).toDouble());
                radius = f2.toFloat()/2;
                // A tap with no drag has distance 0; this floor keeps the radius from being zero.
                if(radius<0.02) {
                    radius = 0.02f;
                }
                setPosX((touchDownPoint.x+rx)/2)
                setPosY((touchDownPoint.y+ry)/2)
            } else {
                setPosX(rx)
                setPosY(ry)
            }
            textureIndex = 0
            this.radius = radius
            colour = mCurColor
            beControlUserId = beCtrlUserId
            this.action = action
            // Inside apply, a bare tag or type would name the builder's own field, so
            // this@ARLayout selects the view's values.
            tag = this@ARLayout.tag
            type = this@ARLayout.type
            controlUserId = MainActivity.selfUserId
            this.imgPath = imgPath
            this.textureWidth = textureWidth
            this.textureHeight = textureHeight
            this.textureRotation = rotation
        }.build()
    }

    /**
     * Copies each proto field into the engine's SlamMarkNotify. Callers may overwrite imgPath
     * afterwards with a downloaded local file.
     */
    private fun generateMarker(notify: CSync.SlamMarkNotify): SlamMarkNotify {
        return SlamMarkNotify().apply {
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
    }

    private fun hideChooseColorLayout() {
        if (rl_color.visibility == View.VISIBLE) {
            rl_color.visibility = View.GONE
        }
    }

    /**
     * Wires the toolbar. Each colour button passes a fixed ARGB value that setColor maps back to a
     * matching swatch image, so the two sets of values must stay in step.
     */
    private fun initListener() {
        btn_choose_red.setOnClickListener { onColorChanged(-1353663) }
        btn_choose_blue.setOnClickListener { onColorChanged(-12078081) }
        btn_choose_green.setOnClickListener { onColorChanged(-9445747) }
        btn_choose_yellow.setOnClickListener { onColorChanged(-401846) }
        btn_choose_purple.setOnClickListener { onColorChanged(-9211938) }
        // Fullscreen hides both side panels with exit slides; leaving it slides them back in. The
        // icon and title follow the new state, and the menu and colour panel are closed first.
        KeyUtil.preventRepeatedClick(btn_slam_fullscreen) {
            shrinkMenuIfNecessary()
            hideChooseColorLayout()
            isFullscreenMode = !isFullscreenMode
            if (isFullscreenMode) {
                hideFloatCtrlView()
            } else {
                showFloatCtrlView()
            }
            btn_slam_fullscreen.setImageResource(if (isFullscreenMode) R.drawable.ic_slam_exitfullscreen_default else R.drawable.ic_slam_fullscreen_default)
            btn_slam_fullscreen.setTvTitle(if (isFullscreenMode) R.string.label_unflod else R.string.label_flod)
        }
        btn_slam_color.setOnClickListener {
            if (rl_color.isVisible) {
                rl_color.visibility = View.GONE
            } else {
                rl_color.visibility = View.VISIBLE
            }
        }
        // Undo and clear are forwarded to the owner through the listener; the view keeps no list
        // of marks.
        btn_slam_revoke.setOnClickListener {
            eventListener.removeMark()
            hideChooseColorLayout()
        }
        btn_slam_clear.setOnClickListener {
            eventListener.clearMark()
            hideChooseColorLayout()
        }
        btn_slam_close.setOnClickListener {
            shrinkMenuIfNecessary()
            eventListener.onFree()
        }
        btn_slam_screenshot.setOnClickListener {
            shrinkMenuIfNecessary()
            hideChooseColorLayout()
            eventListener.saveSlamScene()
        }
        // These four buttons go through onClick, which ignores tool changes while tv_tag is
        // visible.
        btn_slam_text.setOnClickListener(this)
        btn_slam_operation.setOnClickListener(this)
        btn_slam_picture.setOnClickListener(this)
        btn_slam_box.setOnClickListener(this)
        KeyUtil.preventRepeatedClick(btn_slam_operation, this)
        // Item picks in the expanded menu come back through processNewOperation.
        expanded_menu.setExpandedItemClick(this)
    }

    /**
     * Builds the icon picker: a ViewPager of tabs from loadTabImageItems, with a tab strip bound
     * to it. Picking an item dismisses the popup, records the file name as textureName, decodes
     * the asset into selectIcon and shows it as the box button's background.
     */
    private fun initPopupWindow() {
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_window, this, false)
        val viewPager = popupView.findViewById<ViewPager>(R.id.view_pager)
        val pagerAdapter = TabPagerAdapter()
        pagerAdapter.addAll(loadTabImageItems())
        viewPager.adapter = pagerAdapter

        val recyclerTabLayout = popupView.findViewById<RecyclerTabLayout>(R.id.recycler_tab_layout)
        recyclerTabLayout.setUpWithAdapter(TabIconTextAdapter(viewPager))

        pagerAdapter.setItemClickListener(object : TabPagerAdapter.ItemClickListener {
            override fun onItemClick(tab: Int, position: Int) {
                popupWindow?.dismiss()
                val imgPath = pagerAdapter.getAssetImagePath(tab, position)
                textureName = FileUtils.getFileName(imgPath)
                XLog.i(TAG, "select icon: %s", imgPath)
                // The adapter yields an asset URL. Stripping the asset prefix leaves the relative
                // path that is passed to getAssetsBitmapFile.
                selectIcon = BitmapUtils.getAssetsBitmapFile(
                    context, imgPath.substringAfter("file:///android_asset/")
                )
                // If decoding yields null, the box button keeps its old background while
                // textureName has already changed.
                selectIcon?.let {
                    XLog.i(TAG, "select icon width:${it.width} height:${it.height}")
                    val bg = BitmapDrawable(resources, it)
                    btn_slam_box.background = bg
                }
            }
        })

        popupWindow = SmartPopupWindow.Builder.build(popupView).createPopupWindow()
        popupWindow?.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_slam_popup_window))
    }

    /**
     * Supplies exactly two tabs, each with a label and an icon.
     */
    private fun loadTabImageItems(): Array<ImageItem> {
        return arrayOf(
            ImageItem(mContext.getString(R.string.label_slam_tab_base), R.drawable.ic_slam_base),
            ImageItem(mContext.getString(R.string.label_slam_tab_power), R.drawable.ic_slam_power)
        )
    }

    /**
     * Closes the colour panel, stores the colour and repaints the toolbar for the current type.
     */
    private fun onColorChanged(color: Int) {
        rl_color.visibility = View.GONE
        setColor(color)
        updateTopLayout(type)
    }

    /**
     * Sizes the picker to 300x140 dp and anchors it to the left panel, shifted by half that
     * panel's width.
     */
    private fun popupWindowShow() {
        popupWindow!!.width = DeviceUtil.dip2px(300F)
        popupWindow!!.height = DeviceUtil.dip2px(140F)
        val width = cl_slam_left.width / 2
        popupWindow!!.showAtAnchorView(cl_slam_left, 4, 2, width, 0, true)
    }

    /**
     * type is restored from the button's tag first, so pressing the operation button after icon,
     * text or image returns to the last menu operation. If arrow_hint is hidden, the press only
     * reveals it; later presses toggle the menu open or shut.
     */
    private fun processCommonOperation() {
        // The operation button's tag selects the current mark type. processNewOperation keeps both
        // in sync.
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
        if (!arrow_hint.isVisible) {
            arrow_hint.isVisible = true
        } else {
            if (!expanded_menu.isOpen) {
                spreadToolbarMenu()
            } else {
                shrinkToolbarMenu()
            }

        }
    }

    /**
     * Called for tracking states 1 and 3. If the guide animation is playing, it is paused and
     * faded out with guideHideAnim. After that animation's duration, the guide is hidden, the
     * toolbar is shown and repainted, and a success toast appears for any state except 3. If the
     * animation view is already hidden, the guide closes at once. If it is visible but not
     * animating, nothing changes. In every case the timeout is cancelled, but only while the guide
     * is visible.
     */
    internal fun processGuideAnim(state: Int) {
        if (lay_guide.isVisible) {
            if (guide_anim.isVisible) {
                if (guide_anim.isAnimating) {
                    XLog.i(TAG, "tracking set anim")
                    guide_anim.pauseAnimation()
                    guide_anim.startAnimation(guideHideAnim)
                    guide_anim.postDelayed({
                        guide_anim.clearAnimation()
                        guide_anim.pauseAnimation()
                        guide_anim.isVisible = false
                        lay_guide.isVisible = false
                        guide_tv.text = resources.getString(R.string.move_slowly)
                        lay_main.visibility = View.VISIBLE
                        updateTopLayout(type)
                        if (state != 3) {
                            ToastUtils.show(R.string.scan_success)
                        }
                    }, guideHideAnim.duration)
                }
            } else {
                lay_guide.isVisible = false
                lay_main.visibility = View.VISIBLE
            }
            mHandler.removeCallbacks(mRunnable)
        }
    }

    /**
     * Returns to guide mode. The timeout is re-posted only when the guide was hidden, so repeated
     * calls do not stack several timeouts, and the picker is dismissed.
     */
    internal fun processResetGuideAnim() {
        if (!lay_guide.isVisible) {
            mHandler.postDelayed(mRunnable, waitTime)
        }
        lay_guide.isVisible = true
        lay_main.visibility = View.GONE
        if (popupWindow?.isShowing!!) {
            popupWindow?.dismiss()
        }
    }

    /**
     * An unknown value is still stored in mCurColor but leaves the swatch image unchanged.
     */
    private fun setColor(color: Int) {
        mCurColor = color
        when (color) {
            -401846 -> {
                btn_slam_color.setBackgroundResource(R.drawable.icon_colouring_yellow)
            }
            -9445747 -> {
                btn_slam_color.setBackgroundResource(R.drawable.icon_colouring_green)
            }
            -9211938 -> {
                btn_slam_color.setBackgroundResource(R.drawable.icon_colouring_purple)
            }
            -12078081 -> {
                btn_slam_color.setBackgroundResource(R.drawable.icon_colouring_blue)
            }
            -1353663 -> {
                btn_slam_color.setBackgroundResource(R.drawable.icon_colouring_red)
            }
        }
    }

    /**
     * Skipped while an exit slide is running; see enterAnimationFlag.
     */
    private fun showFloatCtrlView() {
        if (!exitAnimationFlag) {
            executeEnterAnimations(cl_slam_left, R.anim.slide_left_fade_in)
            executeEnterAnimations(cl_slam_right, R.anim.slide_right_fade_in)
        }
    }

    private fun shrinkMenuIfNecessary() {
        if (expanded_menu.isOpen) {
            shrinkToolbarMenu()
        }
    }

    /**
     * The arrow hint is rotated back to 0° over 200 ms to mirror the closed menu;
     * spreadToolbarMenu turns it to 180°.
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
     * Shows the unselected image of whichever operation the tag holds. This is used when icon,
     * text or image becomes the active tool.
     */
    private fun updateOperationButtonUI() {
        if (btn_slam_operation.tag != null) {
            when (btn_slam_operation.tag) {
                ARROW_OPERATION -> {
                    btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_arrow_default)
                }
                CIRCLE_OPERATION -> {
                    btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_circle_default)
                }
                BRUSH_OPERATION -> {
                    btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_free_brush_default)
                }
            }
        }
    }

    /**
     * Repaints the toolbar for the given type: the active tool gets its selected image and the
     * others their defaults. arrow_hint is shown only for arrow, circle and brush. The icon branch
     * leaves btn_slam_box untouched, so the picked icon set as its background in initPopupWindow
     * stays. Every other branch resets the box button to its default image.
     */
    private fun updateTopLayout(type: Int) {
        tv_tag.setType(type)
        if (type == -1) {
            arrow_hint.visibility = View.GONE
            btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_arrow_default)
            btn_slam_box.setBackgroundResource(R.drawable.ic_slam_box_default)
            btn_slam_text.setBackgroundResource(R.drawable.ic_slam_text_default)
            btn_slam_picture.setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkerInfo.MarkType.MARK_ARROW.ordinal) {
            arrow_hint.visibility = View.VISIBLE
            btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_arrow_selected)
            btn_slam_box.setBackgroundResource(R.drawable.ic_slam_box_default)
            btn_slam_text.setBackgroundResource(R.drawable.ic_slam_text_default)
            btn_slam_picture.setBackgroundResource(R.drawable.ic_slam_picture_default)

        } else if (type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal) {
            arrow_hint.visibility = View.VISIBLE
            btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_circle_selected)
            btn_slam_text.setBackgroundResource(R.drawable.ic_slam_text_default)
            btn_slam_box.setBackgroundResource(R.drawable.ic_slam_box_default)
            btn_slam_picture.setBackgroundResource(R.drawable.ic_slam_picture_default)

        } else if (type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
            shrinkMenuIfNecessary()
            arrow_hint.visibility = View.GONE
            btn_slam_text.setBackgroundResource(R.drawable.ic_slam_text_default)
            btn_slam_picture.setBackgroundResource(R.drawable.ic_slam_picture_default)
            updateOperationButtonUI()
        } else if (type == MarkerInfo.MarkType.MARK_BRUSH.ordinal) {
            arrow_hint.visibility = View.VISIBLE
            btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_free_brush_selected)
            btn_slam_text.setBackgroundResource(R.drawable.ic_slam_text_default)
            btn_slam_box.setBackgroundResource(R.drawable.ic_slam_box_default)
            btn_slam_picture.setBackgroundResource(R.drawable.ic_slam_picture_default)
        } else if (type == MarkerInfo.MarkType.MARK_TEXT.ordinal) {
            shrinkMenuIfNecessary()
            arrow_hint.visibility = View.GONE
            btn_slam_text.setBackgroundResource(R.drawable.ic_slam_text_selected)
            btn_slam_box.setBackgroundResource(R.drawable.ic_slam_box_default)
            btn_slam_picture.setBackgroundResource(R.drawable.ic_slam_picture_default)
            updateOperationButtonUI()
        } else if (type == MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
            shrinkMenuIfNecessary()
            arrow_hint.visibility = View.GONE
            btn_slam_picture.setBackgroundResource(R.drawable.ic_slam_picture_selected)
            btn_slam_box.setBackgroundResource(R.drawable.ic_slam_box_default)
            btn_slam_text.setBackgroundResource(R.drawable.ic_slam_text_default)
            updateOperationButtonUI()
        }
    }

    /**
     * Every mark passes through here. Text and image marks download notify.imgPath; icon marks
     * download the account's icon URL plus the file name. In both cases the listener gets the
     * marker only when the download finishes, with imgPath replaced by the local file. Other types
     * reach the listener at once, so an image mark can arrive after a later arrow or circle mark.
     */
    @SuppressLint("CheckResult")
    fun addSlam2dMark(notify: CSync.SlamMarkNotify) {
        if (notify.type == MarkerInfo.MarkType.MARK_TEXT.ordinal || notify.type == MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
            HiGlideApp.with(LeiaBoxUtils.getContext()).load(notify.imgPath).downloadOnly(object : CustomTarget<File>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                    // 实现了抽象类之后必须的方法 不用实现
                }

                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    val marker = generateMarker(notify)
                    marker.imgPath = resource.absolutePath
                    eventListener.addSlamMark(marker)
                }
            })
        } else if (notify.type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
            val remoteImgPath = LeiaBoxUtils.getAccountManager().slamIconUrl + notify.imgPath
            HiGlideApp.with(LeiaBoxUtils.getContext()).load(remoteImgPath).downloadOnly(object : CustomTarget<File>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                    // 实现了抽象类之后必须的方法 不用实现
                }

                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    val marker = generateMarker(notify)
                    marker.imgPath = resource.absolutePath
                    eventListener.addSlamMark(marker)
                }
            })
        } else {
            val marker = generateMarker(notify)
            eventListener.addSlamMark(marker)
        }
    }

    fun destroyBanner() {
        banner.destroy()
    }

    /**
     * Resets the view to the arrow tool: closes the colour panel and the menu, hides tv_tag,
     * repaints the toolbar and cancels the timeout. The operation button's tag is left as it was.
     */
    fun exit() {
        rl_color.visibility = View.GONE
        shrinkMenuIfNecessary()
        tv_tag.visibility = View.GONE
        type = MarkerInfo.MarkType.MARK_ARROW.ordinal
        updateTopLayout(type)
        mHandler.removeCallbacks(mRunnable)
    }

    /**
     * Skipped while an enter slide is running; see enterAnimationFlag.
     */
    fun hideFloatCtrlView() {
        if (!enterAnimationFlag) {
            executeExitAnimations(cl_slam_left, R.anim.slide_left_fade_out)
            executeExitAnimations(cl_slam_right, R.anim.slide_right_fade_out)
        }
    }

    /**
     * Each page loads imgList[position]. The cast gives the synthetic banner view its String
     * adapter type.
     */
    fun initBanner(imgList: List<String>) {
        (banner as com.youth.banner.Banner<String, BannerImageAdapter<String>>).setAdapter(object : BannerImageAdapter<String>(imgList) {
            override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
                HiGlideApp.with(holder.itemView).load(imgList[position]).into(holder.imageView)
            }
        })
        banner.setIndicator(CircleIndicator(context))
    }

    /**
     * While tv_tag is visible, tool switches are ignored, so a pending text or image has to be
     * placed first. Even then, the toolbar is repainted and the colour panel closed on each click.
     * The box button sets the icon type and toggles the picker. The picture button sets the image
     * type and asks the listener for a photo.
     */
    override fun onClick(v: View?) {
        if (tv_tag.visibility != View.VISIBLE) {
            if (v === btn_slam_operation) {
                processCommonOperation()
            } else if (v === btn_slam_box) {
                type = MarkerInfo.MarkType.MARK_ICON.ordinal
                if (popupWindow?.isShowing!!) {
                    popupWindow?.dismiss()
                } else {
                    popupWindowShow()
                }
            } else if (v === btn_slam_text) {
                type = MarkerInfo.MarkType.MARK_TEXT.ordinal
            } else if (v === btn_slam_picture) {
                type = MarkerInfo.MarkType.MARK_IMAGE.ordinal
                eventListener.selectPhoto()
            }
        }
        updateTopLayout(type)
        hideChooseColorLayout()
    }

    /**
     * Draws the live preview during a drag, in pixels: the centre is midway between the down and
     * move points and the radius is half their distance. Circle strokes in the current colour;
     * icon stretches selectIcon into the square around the centre. Example: in a 1000x500 view,
     * down (0.2, 0.2) and move (0.5, 0.6) give gaps of 300 and 200 px. That yields a radius ≈ 180
     * px at (350, 200), matching the 0.180 width-unit radius that genMarkNotify sends.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (currentAction == MotionEvent.ACTION_MOVE) {
            val abs1 = (abs(touchDownPoint.x - touchMovePoint.x)) * viewWidth
            val abs2 = (abs(touchDownPoint.y - touchMovePoint.y)) * viewHeight
            val posX = (touchDownPoint.x + touchMovePoint.x) / 2 * viewWidth
            val posY = (touchDownPoint.y + touchMovePoint.y) / 2 * viewHeight
            val radius = sqrt((abs1 * abs1 + abs2 * abs2).toDouble()).toFloat() / 2
            XLog.i(TAG, "onDraw: posX:$posX posY:$posY radius:$radius")

            if (type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal) {
                mPaint.color = mCurColor
                canvas.drawCircle(posX, posY, radius, mPaint)
            } else if (type == MarkerInfo.MarkType.MARK_ICON.ordinal) {
                mRectF.left = (posX - radius)
                mRectF.top = (posY - radius)
                mRectF.right = (posX + radius)
                mRectF.bottom = (posY + radius)
                selectIcon?.let { bm ->
                    canvas.drawBitmap(bm, null, mRectF, mPaint)
                }
            }
        }
    }

    /**
     * Records the size after each layout pass, so the scaling in onTouchEvent and onDraw follows
     * the current size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height
    }

    /**
     * Consumes every event. Touches are ignored unless needCreate is set, and any point outside
     * the view is dropped, including an UP there. Accepted coordinates become fractions of the
     * view size.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        if (!needCreate) {
            return true
        }

        val x = event.x
        val y = event.y

        if (x < 0 || x > viewWidth || y < 0 || y > viewHeight) {
            return true
        }

        val xUnit = x / viewWidth
        val yUnit = y / viewHeight

        // Set before the switch so that onDraw, triggered by the postInvalidate below, sees this
        // action.
        currentAction = event.action
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                shrinkMenuIfNecessary()
                // A brush DOWN sends its own notify, which starts a new tag, and starts the
                // throttle clock for the MOVE points.
                if (type == MarkerInfo.MarkType.MARK_BRUSH.ordinal) {
                    addSlam2dMark(genMarkNotify(xUnit, yUnit, MarkerInfo.MarkAction.ACTION_DOWN.ordinal))
                    lastBrushPointTime = System.currentTimeMillis()
                } else if (type == MarkerInfo.MarkType.MARK_TEXT.ordinal || type == MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
                    if (tv_tag.visibility == View.VISIBLE) {
                        if (tv_tag.hasFocus() && tv_tag.windowToken != null) {
                            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            if (imm.hideSoftInputFromWindow(tv_tag.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)) {
                                return true
                            }
                        }
                        tv_tag.clearFocus()
                        val dir = LeiaBoxUtils.getSettingManager().photoDir
                        val dirFile = File(dir)
                        if (!dirFile.exists()) {
                            dirFile.mkdirs()
                        }
                        val path = LeiaBoxUtils.getSettingManager().photoDir + "${File.separator}" + System.currentTimeMillis() + ".png"
                        BitmapUtils.saveBitmapToSDCardPNG(tv_tag.bitmap, path)
                        // Example: a 200x100 tv_tag at x 400, y 200 in a 1000x500 view gives rx
                        // (100 + 400) / 1000 = 0.5 and ry (50 + 200) / 500 = 0.5.
                        val rx = (tv_tag.width * 0.5f + tv_tag.x) / viewWidth
                        val ry = (tv_tag.height * 0.5f + tv_tag.y) / viewHeight
                        // The size comes from the inner view times tv_tag's scale, not from
                        // tv_tag's own width and height.
                        val textureWidth = tv_tag.scaleX * tv_tag.currentView().width * 1.0f / viewWidth
                        val textureHeight = tv_tag.scaleY * tv_tag.currentView().height * 1.0f / viewHeight
                        addSlam2dMark(genMarkNotify(rx, ry, MarkerInfo.MarkAction.ACTION_DOWN.ordinal, path, textureWidth, textureHeight, tv_tag.rotation))
                        tv_tag.visibility = View.GONE
                    } else {
                        if (tv_tag.visibility != View.VISIBLE) {
                            if (type == MarkerInfo.MarkType.MARK_TEXT.ordinal) {
                                tv_tag.visibility = View.VISIBLE
                                tv_tag.setTextColor(mCurColor)
                            }
                        }
                    }
                }
                // Recorded for every type; circle and icon use it as the drag anchor for both the
                // preview and the UP notify.
                touchDownPoint.x = xUnit
                touchDownPoint.y = yUnit

            }
            // Arrow, circle, brush and icon send an UP notify here. Arrow, circle and icon marks
            // are sent only at this point, with circle and icon sized from the down point.
            MotionEvent.ACTION_UP -> {
                if ((type == MarkerInfo.MarkType.MARK_TEXT.ordinal) || type == MarkerInfo.MarkType.MARK_IMAGE.ordinal) {
                    // 在down时处理
                } else {
                    val notify = genMarkNotify(xUnit, yUnit, MarkerInfo.MarkAction.ACTION_UP.ordinal)
                    addSlam2dMark(notify)
                    XLog.i(TAG, "addSlamMark posX:${notify.posX} posY:${notify.posY} radius:${notify.radius}")
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (type == MarkerInfo.MarkType.MARK_BRUSH.ordinal) {
                    val currTime = System.currentTimeMillis()
                    // Moves within BRUSH_STEP of the last sent point are skipped, but
                    // touchMovePoint still updates.
                    if (currTime - lastBrushPointTime > BRUSH_STEP) {
                        addSlam2dMark(genMarkNotify(xUnit, yUnit, MarkerInfo.MarkAction.ACTION_MOVE.ordinal))
                        lastBrushPointTime = currTime
                    }
                }
                touchMovePoint.x = xUnit
                touchMovePoint.y = yUnit
                XLog.i(TAG, "onTouchEvent currentAction:$currentAction")
            }
        }
        // onDraw
        postInvalidate()
        return true
    }

    /**
     * A menu pick sets type, the selected image and the tag together, then closes the menu; ids
     * other than the three operations are ignored.
     */
    override fun processNewOperation(operation: Int) {
        when (operation) {
            R.id.arrow -> {
                type = MarkerInfo.MarkType.MARK_ARROW.ordinal
                btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_arrow_selected)
                btn_slam_operation.tag = ARROW_OPERATION
                shrinkToolbarMenu()
            }
            R.id.circle -> {
                type = MarkerInfo.MarkType.MARK_CIRCLE.ordinal
                btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_circle_selected)
                btn_slam_operation.tag = CIRCLE_OPERATION
                shrinkToolbarMenu()
            }
            R.id.brush -> {
                type = MarkerInfo.MarkType.MARK_BRUSH.ordinal
                btn_slam_operation.setBackgroundResource(R.drawable.ic_slam_free_brush_selected)
                btn_slam_operation.tag = BRUSH_OPERATION
                shrinkToolbarMenu()
            }

        }
    }

    /**
     * Maps a palette index through PenColor and applies it like a colour button.
     */
    fun setColorIndex(index: Int) {
        setColor(PenColor.getColorByIndex(index))
    }

    fun setEventListener(listener: SlamMarkEventListener) {
        eventListener = listener
    }

    /**
     * Decodes the file with bounds of 1280 and 720 and shows it in tv_tag; the next tap in image
     * mode then places it.
     */
    fun setImageFile(path: String) {
        val bitmap = BitmapUtils.decodeBitmapFromFilePath(path, 1280, 720)
        XLog.i(TAG, "decodeBitmapFromFilePath w-${bitmap.width} h-${bitmap.height}")
        tv_tag.setBitmap(bitmap)
        tv_tag.visibility = View.VISIBLE
    }

    /**
     * Callbacks through which the view hands marks and toolbar commands to its owner.
     */
    interface SlamMarkEventListener {
        fun addSlamMark(notify: SlamMarkNotify)
        fun clearMark()
        fun removeMark()
        fun onFree()
        fun saveSlamScene()
        fun selectPhoto()
    }

    /**
     * Holds the layout weakly, so the engine does not keep a released view alive. Work is posted
     * to the main thread because view calls must run there. States 1 and 3 complete the guide,
     * state 2 restores it, and other values are ignored.
     */
    class SlamTrackingStateListener(arLayout: ARLayout) : VSlamEngine.TrackingStateListener {
        private val weakReference = WeakReference(arLayout)
        override fun onTrackingState(state: Int) {
            when (state) {
                1, 3 -> {
                    weakReference.get()?.let { layout ->
                        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                            layout.processGuideAnim(state)
                        }
                    }
                }
                2 -> {
                    weakReference.get()?.let { layout ->
                        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                            layout.processResetGuideAnim()
                        }
                    }
                }
            }
        }

    }
}
