/*
 * Implements a drawing overlay for a call screen. Local touch strokes are painted into an
 * off-screen bitmap and also sent to a listener as normalized coordinates, and strokes received
 * from elsewhere are painted into the same bitmap. onTouchEvent collects points into a
 * DrawDataWebNotify builder and redraws the whole stroke so far through drawOwnerOnePath each time
 * it records a point. When the finger lifts or the gesture is cancelled, it hands the built stroke
 * to GraffitiEventListener.onePath. onOnePath, onRevoke and onRemoveAll apply remote updates to
 * the shared buffer, and onDraw copies that buffer to the screen, while toolbar buttons pick
 * colour and brush size, toggle pop-up panels and animate the toolbar for fullscreen.
 */
package com.cysavan.presentation.ui.widget.media

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.dialog.GraffitiDialog
import com.cysavan.publiclib.entity.media.PenColor
import com.cysavan.publiclib.utils.CoordinateUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.KeyUtil

/**
 * Inflates view_incall_graffiti into itself, so every findViewById here finds a child of that
 * layout. The bitmap buffer exists only after the first onLayout; drawing calls made before then
 * only update paths, because mBufferCanvas is still null.
 */
class GraffitiLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context,
    attrs) {

  /**
   * Selects which pop-up panel setChooseMode toggles: Color toggles rl_color and Size toggles
   * rl_brush_size.
   */
  enum class ChooseMode {
    Color, Size
  }

  /**
   * Callbacks raised by the toolbar buttons and by finished local strokes. onErase comes from
   * btn_remove, onClear from btn_delete, and onTransferImage from btn_transfer_image.
   */
  interface GraffitiEventListener {
    fun onClear()
    fun onErase()
    fun onTransferImage()
    /**
     * Receives mCurMode; isHost is true when btn_free_graffiti is pressed and false when
     * btn_switch_scene is pressed.
     */
    fun onFree(mode: Int, isHost: Boolean)
    /**
     * Receives one finished local stroke with all its normalized points. It is called on
     * ACTION_UP, and on ACTION_CANCEL only if the stroke has at least one point.
     */
    fun onePath(notify: Sync.CSync.DrawDataWebNotify)
    fun onCaptureCurrentView()
  }

  companion object {
    const val EXIT_SAVE_FILENAME = "last_exit_save_filename.jpg"
    private const val TAG = "GraffitiLayout"
    /**
     * Smallest brush width in dp. The four size buttons pass 1, 3, 5 and 10 times this value,
     * which gives 2, 6, 10 and 20, the exact values setSizeSelected matches.
     */
    private const val DEFAULT_BRUSH_SIZE: Int = 2
    /**
     * Measured in dp and multiplied by dpi, so on a density of 3.0 a move must travel more than 15
     * px from the last recorded point before it is recorded.
     */
    private const val MIN_DISTANCE = 5.0f
  }

  /**
   * Set through setEventListener. Because it is lateinit, that call must happen before any button
   * click or touch that reaches the listener.
   */
  private lateinit var eventListener: GraffitiEventListener

  /**
   * Starts at the value the red button passes, so strokes are red until another colour is chosen.
   */
  private var mCurColor: Int = 0xFFEB5841.toInt()
  /**
   * Brush width in dp. Strokes use mBrushSize * dpi pixels, so size 6 on a density of 3.0 draws 18
   * px lines.
   */
  private var mBrushSize: Int = DEFAULT_BRUSH_SIZE
  /**
   * Paints local strokes and the strokes replayed by onRevoke. Received strokes use mOtherPaint,
   * so an incoming colour or width never changes the settings of a local stroke in progress.
   */
  private lateinit var mPaint: Paint
  private lateinit var mOtherPaint: Paint
  private lateinit var mBorderPaint: Paint
  /**
   * mPath is reset before each local redraw, while mOtherPath is reset after each received stroke
   * is drawn; in both cases every call starts from an empty path.
   */
  private var mPath: Path? = null
  private var mOtherPath: Path? = null
  /**
   * Off-screen buffer that keeps every stroke drawn so far. onLayout creates it, clearData wipes
   * it, and onDraw copies it to the screen.
   */
  private var mBufferCanvas: Canvas? = null
  private var mBufferBitmap: Bitmap? = null
  /**
   * Display density, used to turn dp widths and distances into pixels.
   */
  private var dpi: Float = 0.0f

  /**
   * Last recorded touch point in pixels. It is the origin for the minimum-distance check and is
   * zeroed after each stroke ends.
   */
  private var ox: Float = 0.0f
  private var oy: Float = 0.0f
  /**
   * Current view size in pixels. Outgoing points are divided by it and incoming points are
   * multiplied by it.
   */
  private var viewWidth: Int = 0
  private var viewHeight: Int = 0
  /**
   * Incremented for every recorded point and never reset. Because setNumber overwrites the
   * builder's value, a sent stroke carries the count of its last point.
   */
  private var myDrawNum: Int = 0

  /**
   * Accumulates the points of the stroke in progress. It is cleared on ACTION_UP and ACTION_CANCEL
   * so the next stroke starts empty.
   */
  private val drawNotify: Sync.CSync.DrawDataWebNotify.Builder
  private var controllingParty: Boolean = false

  // 1: frozen-frame drawing (border shown), 2: image transfer available
  private var mCurMode: Int = 1
  /**
   * True while an enter animation runs. hideFloatCtrlView does nothing while this flag is set, and
   * exitAnimationFlag blocks showFloatCtrlView in the same way.
   */
  @Volatile
  private var enterAnimationFlag: Boolean = false
  @Volatile
  private var exitAnimationFlag: Boolean = false

  /**
   * The layout must be inflated first, because initListener finds its buttons among the inflated
   * children.
   */
  init {
    LayoutInflater.from(context).inflate(R.layout.view_incall_graffiti, this)
    val resources = context.resources
    dpi = resources.displayMetrics.density

    initData()
    initListener()

    drawNotify = Sync.CSync.DrawDataWebNotify.newBuilder()
  }

  /**
   * Draws four lines along the view edges. Each line is centred on an edge, so part of its stroke
   * width falls outside the view and is clipped.
   */
  private fun drawFreezeBorder(canvas: Canvas) {
    canvas.drawLine(0f, 0f, viewWidth.toFloat(), 0f, mBorderPaint)
    canvas.drawLine(0f, 0f, 0f, viewHeight.toFloat(), mBorderPaint)
    canvas.drawLine(0f, viewHeight.toFloat(), viewWidth.toFloat(),
        viewHeight.toFloat(), mBorderPaint)
    canvas.drawLine(viewWidth.toFloat(), 0f, viewWidth.toFloat(),
        viewHeight.toFloat(), mBorderPaint)
  }

  /**
   * Rebuilds the whole local stroke from its normalized points and paints it into the buffer.
   * onTouchEvent calls this for every recorded point, so the same stroke is drawn again over its
   * earlier pixels as it grows.
   */
  private fun drawOwnerOnePath(drawData: Sync.CSync.DrawDataWebNotify) {
    if (mPath == null) {
      mPath = Path()
    }
    mPaint.color = drawData.colour
    mPaint.strokeWidth = drawData.width * dpi
    mPath?.reset()

    // If the X and Y counts differ or are zero, only the reset, empty path is drawn.
    if (drawData.posXCount == drawData.posYCount && drawData.posXCount > 0) {
      for (i in 0 until drawData.posXCount) {
        var x = drawData.getPosX(i) * viewWidth
        var y = drawData.getPosY(i) * viewHeight
        if (i == 0) {
          mPath?.moveTo(x, y)
          continue
        } else {
          var px = drawData.getPosX(i - 1) * viewWidth
          var py = drawData.getPosY(i - 1) * viewHeight

          // Each previous point becomes the control point, and the curve ends halfway to the
          // current point. For example, points (0,0), (10,0), (20,10) give moveTo(0,0),
          // quadTo(0,0,5,0), quadTo(10,0,15,5), so the curve stops at the last midpoint.
          mPath?.quadTo(px, py, (x + px) / 2, (y + py) / 2)
        }
      }
    }
    mPath?.let { mBufferCanvas?.drawPath(it, mPaint) }
  }

  /**
   * Paints one complete received stroke with mOtherPaint, using the same midpoint smoothing as
   * local strokes.
   */
  private fun drawReceiveOnePath(drawData: Sync.CSync.DrawDataWebNotify) {
    if (mOtherPath == null) {
      mOtherPath = Path()
    }
    mOtherPaint.color = drawData.colour
    mOtherPaint.strokeWidth = drawData.width * dpi

    if (drawData.posXCount == drawData.posYCount && drawData.posXCount > 0) {
      for (i in 0 until drawData.posXCount) {
        var x = drawData.getPosX(i) * viewWidth
        var y = drawData.getPosY(i) * viewHeight
        if (i == 0) {
          mOtherPath?.moveTo(x, y)
          continue
        } else {
          var px = drawData.getPosX(i - 1) * viewWidth
          var py = drawData.getPosY(i - 1) * viewHeight

          mOtherPath?.quadTo(px, py, (x + px) / 2, (y + py) / 2)
        }
      }
    }
    mOtherPath?.let { mBufferCanvas?.drawPath(it, mOtherPaint) }
    mOtherPath?.reset()
  }

  /**
   * Starts the animation and makes the view visible immediately. After the animation's duration,
   * it clears enterAnimationFlag and the animation.
   */
  private fun executeEnterAnimations(view: View?, animationId: Int) {
    val animation = AnimationUtils.loadAnimation(context,
        animationId)
    view?.startAnimation(animation)
    enterAnimationFlag = true
    // A tag of true leaves the view's visibility unchanged. A missing or false tag makes the view
    // visible; any non-Boolean tag makes this cast throw.
    val tag = view?.tag as Boolean?
    if ((tag == null || tag == false)) {
      view?.visibility = View.VISIBLE
    }
    view?.postDelayed(object : Runnable {
      override fun run() {
        enterAnimationFlag = false
        view.clearAnimation()
      }
    }, animation.duration)
  }

  /**
   * Keeps the view visible while the animation runs and sets it to GONE only when the delayed
   * runnable fires after the animation's duration.
   */
  private fun executeExitAnimations(view: View?, animationId: Int) {
    val animation = AnimationUtils.loadAnimation(context,
        animationId)
    view?.startAnimation(animation)
    exitAnimationFlag = true
    view?.postDelayed(object : Runnable {
      override fun run() {
        exitAnimationFlag = false
        view.visibility = View.GONE
        view.clearAnimation()
      }
    }, animation.duration)
  }

  /**
   * Hides the colour panel only when it is VISIBLE, so an INVISIBLE panel stays INVISIBLE.
   */
  private fun hideChooseColorLayout() {
    val rlLImpl = findViewById<ConstraintLayout>(R.id.rl_color)
    if (rlLImpl.visibility == View.VISIBLE) {
      findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
    }
  }

  private fun hideChooseSizeLayout() {
    val rlBrushSize = findViewById<ConstraintLayout>(R.id.rl_brush_size)
    if (rlBrushSize.visibility == View.VISIBLE) {
      findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility = View.GONE
    }
  }

  /**
   * Both stroke paints use round joins and caps, so wide strokes have rounded ends. Colour and
   * width are set per stroke by the draw and touch methods.
   */
  private fun initData() {
    mPaint = Paint(Paint.DITHER_FLAG).apply {
      isAntiAlias = true
      isDither = true
      style = Paint.Style.STROKE
      strokeJoin = Paint.Join.ROUND
      strokeCap = Paint.Cap.ROUND
    }

    mOtherPaint = Paint(Paint.DITHER_FLAG).apply {
      isAntiAlias = true
      isDither = true
      style = Paint.Style.STROKE
      strokeJoin = Paint.Join.ROUND
      strokeCap = Paint.Cap.ROUND

    }

    mBorderPaint = Paint(Paint.DITHER_FLAG).apply {
      color = ContextCompat.getColor(context, R.color.color_freeze_border)
      strokeWidth = context.resources.getDimension(
          R.dimen.freeze_border_size)
      isAntiAlias = true
    }
  }

  private fun initListener() {
    // Closes the size panel, toggles the colour panel, and then refreshes the size button icon.
    // The size panel has just been hidden, so the icon falls back to its default.
    findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View?) {
        hideChooseSizeLayout()
        setChooseMode(ChooseMode.Color)
        val btnFreezeSize = findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size)
        // Shows the size button as selected only while the size panel is visible. Every toolbar
        // action repeats this check so the icon matches the panel.
        btnFreezeSize.setBackgroundResource(if
            (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
            View.VISIBLE) R.drawable.icon_adjust_paint_size_selected else
          R.drawable.icon_adjust_paint_size_default)
      }
    })

    // Each colour button passes a value that setColor and setColorBtnSelected match to an icon. A
    // new colour needs a case in both methods.
    findViewById<HiAlphaImageButton>(R.id.btn_choose_red).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onColorChanged(0xFFEB5841.toInt())
      }
    })

    findViewById<HiAlphaImageButton>(R.id.btn_choose_blue).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onColorChanged(0xFF47B3FF.toInt())
      }
    })

    findViewById<HiAlphaImageButton>(R.id.btn_choose_green).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onColorChanged(0xFF6FDE8D.toInt())
      }
    })

    findViewById<HiAlphaImageButton>(R.id.btn_choose_yellow).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onColorChanged(0xFFF9DE4A.toInt())
      }
    })

    findViewById<HiAlphaImageButton>(R.id.btn_choose_purple).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onColorChanged(0xFF736FDE.toInt())
      }
    })

    findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View?) {
        hideChooseColorLayout()
        setChooseMode(ChooseMode.Size)
      }
    })

    // Choosing a size also toggles the size panel shut through onSizeChanged.
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size1).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onSizeChanged(DEFAULT_BRUSH_SIZE)
      }
    })

    findViewById<HiAlphaImageButton>(R.id.btn_choose_size2).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onSizeChanged(3 * DEFAULT_BRUSH_SIZE)
      }
    })

    findViewById<HiAlphaImageButton>(R.id.btn_choose_size3).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onSizeChanged(5 * DEFAULT_BRUSH_SIZE)
      }
    })

    findViewById<HiAlphaImageButton>(R.id.btn_choose_size4).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        onSizeChanged(10 * DEFAULT_BRUSH_SIZE)
      }
    })

    // Only raises the listener; the buffer changes later, when onRemoveAll or onRevoke is called.
    findViewById<HiAlphaImageTextButton>(R.id.btn_remove).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        eventListener.onErase()
        val btnFreezeSize = findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size)
        btnFreezeSize.setBackgroundResource(if
            (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
            View.VISIBLE) R.drawable.icon_adjust_paint_size_selected else
          R.drawable.icon_adjust_paint_size_default)
      }
    })

    findViewById<HiAlphaImageTextButton>(R.id.btn_delete).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        eventListener.onClear()
        val btnFreezeSize = findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size)
        btnFreezeSize.setBackgroundResource(if
            (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
            View.VISIBLE) R.drawable.icon_adjust_paint_size_selected else
          R.drawable.icon_adjust_paint_size_default)
      }
    })

    findViewById<HiAlphaImageTextButton>(R.id.btn_free_graffiti).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        eventListener.onFree(mCurMode, true)
        val btnFreezeSize = findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size)
        btnFreezeSize.setBackgroundResource(if
            (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
            View.VISIBLE) R.drawable.icon_adjust_paint_size_selected else
          R.drawable.icon_adjust_paint_size_default)
      }
    })

    findViewById<HiAlphaImageTextButton>(R.id.btn_transfer_image).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        eventListener.onTransferImage()
        val btnFreezeSize = findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size)
        btnFreezeSize.setBackgroundResource(if
            (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
            View.VISIBLE) R.drawable.icon_adjust_paint_size_selected else
          R.drawable.icon_adjust_paint_size_default)
      }
    })

    // Asks for confirmation before capturing. Both dialog buttons dismiss the dialog and call
    // switchStatusBar with true, but only confirm calls onCaptureCurrentView.
    findViewById<HiAlphaImageTextButton>(R.id.btn_save_roiview).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View?) {
        val saveRoiDialog = GraffitiDialog(context,
            this@GraffitiLayout.context.getString(R.string.save_graffiti_content_hint),
            this@GraffitiLayout.context.getString(android.R.string.cancel),
            this@GraffitiLayout.context.getString(android.R.string.ok))
        saveRoiDialog.setConfirmListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            saveRoiDialog.dismiss()
            eventListener.onCaptureCurrentView()
            // The cast requires this layout's context to be an Activity.
            DeviceUtil.switchStatusBar(context as Activity, true)
          }
        })
        saveRoiDialog.setCancelListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            saveRoiDialog.dismiss()
            DeviceUtil.switchStatusBar(context as Activity, true)
          }
        })
        saveRoiDialog.show()
      }
    })

    findViewById<HiAlphaImageButton>(R.id.btn_switch_scene).setOnClickListener(object :
        View.OnClickListener {
      override fun onClick(v: View) {
        eventListener.onFree(mCurMode, false)
        val btnFreezeSize = findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size)
        btnFreezeSize.setBackgroundResource(if
            (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
            View.VISIBLE) R.drawable.icon_adjust_paint_size_selected else
          R.drawable.icon_adjust_paint_size_default)
      }
    })

    // Toggles fullscreen: it closes both panels, animates the toolbar out or in, swaps the button
    // icon and label, and refreshes the size icon.
    KeyUtil.preventRepeatedClick(findViewById<HiAlphaImageTextButton>(R.id.btn_graffiti_fullscreen),
        object : View.OnClickListener {
          override fun onClick(v: View) {
            hideChooseColorLayout()
            hideChooseSizeLayout()

            isFullscreenMode = !isFullscreenMode
            if (isFullscreenMode) {
              hideFloatCtrlView()
            } else {
              showFloatCtrlView()
            }
            findViewById<HiAlphaImageTextButton>(R.id.btn_graffiti_fullscreen).setImageResource(
                if (isFullscreenMode) R.drawable.ic_slam_exitfullscreen_default
                else R.drawable.ic_slam_fullscreen_default)

            findViewById<HiAlphaImageTextButton>(R.id.btn_graffiti_fullscreen).setTvTitle(
              if (isFullscreenMode) R.string.label_unflod else R.string.label_flod)

            val btnFreezeSize = findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size)
            btnFreezeSize.setBackgroundResource(if
                (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
                View.VISIBLE) R.drawable.icon_adjust_paint_size_selected
                else R.drawable.icon_adjust_paint_size_default)
          }
        })
  }

  /**
   * Closes the colour panel with GONE, then stores the colour and updates the colour button icon.
   */
  private fun onColorChanged(color: Int) {
    findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
    setColor(color)
  }

  /**
   * Toggles the colour panel between VISIBLE and INVISIBLE, then redraws the colour button for
   * mCurColor.
   */
  private fun onColorClick() {
    findViewById<ConstraintLayout>(R.id.rl_color).visibility = if
        (findViewById<ConstraintLayout>(R.id.rl_color).visibility ==
        View.VISIBLE) View.INVISIBLE else View.VISIBLE
    setColorBtnSelected()
  }

  /**
   * One-argument private overload that is unrelated to View's onSizeChanged(w, h, oldw, oldh).
   * mBrushSize is set first so that onSizeClick highlights the new size while it toggles the panel
   * shut.
   */
  private fun onSizeChanged(size: Int) {
    mBrushSize = size
    onSizeClick()
    setSizeSelected(size)
  }

  /**
   * Toggles the size panel between VISIBLE and INVISIBLE, then syncs the size button icon and the
   * highlighted size with the new state.
   */
  private fun onSizeClick() {
    findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility = if
        (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
        View.VISIBLE) View.INVISIBLE else View.VISIBLE
    val btnFreezeSize = findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_size)
    btnFreezeSize.setBackgroundResource(if
        (findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility ==
        View.VISIBLE) R.drawable.icon_adjust_paint_size_selected else
      R.drawable.icon_adjust_paint_size_default)
    setSizeSelected(mBrushSize)
  }

  /**
   * Setting any background drawable clears the view group's skip-draw state, so onDraw runs and
   * paints the buffer and border.
   */
  private fun refreshBoard() {
    setBackgroundResource(android.R.color.transparent)
  }

  private fun setChooseMode(mode: ChooseMode) {
    when (mode) {
      ChooseMode.Color -> {
        onColorClick()
      }
      ChooseMode.Size -> {
        onSizeClick()
      }
    }
  }

  /**
   * Stores the colour and updates the colour button icon. A colour outside the five cases is still
   * stored, but the icon keeps its previous image.
   */
  private fun setColor(color: Int) {
    mCurColor = color
    when (color) {
      0xFFEB5841.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_red)
      }

      0xFF47B3FF.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_blue)
      }

      0xFF6FDE8D.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_green)
      }

      0xFFF9DE4A.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_yellow)
      }
      0xFF736FDE.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_purple)
      }
    }
  }

  /**
   * Reapplies the icon for mCurColor; a colour without a matching case leaves the icon unchanged.
   */
  private fun setColorBtnSelected() {
    when (mCurColor) {
      0xFFEB5841.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_red)
      }

      0xFF47B3FF.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_blue)
      }

      0xFF6FDE8D.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_green)
      }

      0xFFF9DE4A.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_yellow)
      }
      0xFF736FDE.toInt() -> {
        findViewById<HiAlphaImageTextButton>(R.id.btn_freeze_color).setBackgroundResource(
            R.drawable.icon_colouring_purple)
      }
    }
  }

  /**
   * Resets all four size icons to unselected, then highlights the one whose value matches. A size
   * other than 2, 6, 10 or 20 leaves none highlighted.
   */
  private fun setSizeSelected(size: Int) {
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size1).setImageResource(R.drawable.size_1)
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size2).setImageResource(R.drawable.size_2)
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size3).setImageResource(R.drawable.size_3)
    findViewById<HiAlphaImageButton>(R.id.btn_choose_size4).setImageResource(R.drawable.size_4)
    when (size) {
      2 -> {
        findViewById<HiAlphaImageButton>(R.id.btn_choose_size1).setImageResource(
            R.drawable.size_1_selected)
      }
      6 -> {
        findViewById<HiAlphaImageButton>(R.id.btn_choose_size2).setImageResource(
            R.drawable.size_2_selected)
      }
      10 -> {
        findViewById<HiAlphaImageButton>(R.id.btn_choose_size3).setImageResource(
            R.drawable.size_3_selected)
      }
      20 -> {
        findViewById<HiAlphaImageButton>(R.id.btn_choose_size4).setImageResource(
            R.drawable.size_4_selected)
      }
    }
  }

  /**
   * Shows the panel only from GONE; an INVISIBLE panel is left as it is.
   */
  private fun showChooseColorLayout() {
    val rlLImpl = findViewById<ConstraintLayout>(R.id.rl_color)
    if (rlLImpl.visibility == View.GONE) {
      findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.VISIBLE
    }
  }

  private fun showChooseSizeLayout() {
    val rlBrushSize = findViewById<ConstraintLayout>(R.id.rl_brush_size)
    if (rlBrushSize.visibility == View.GONE) {
      findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility = View.VISIBLE
    }
  }

  /**
   * The CLEAR mode sets every buffer pixel to transparent. Before the first layout there is no
   * buffer, so this does nothing.
   */
  fun clearData() {
    mBufferCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
  }

  /**
   * Hides the toolbar and both panels. The transfer button is hidden only in mode 2, since it is
   * already gone in other modes.
   */
  fun hideToolbar() {
    findViewById<ConstraintLayout>(R.id.cl_right_toolbar).visibility = View.GONE
    findViewById<ConstraintLayout>(R.id.rl_brush_size).visibility =
        View.GONE
    findViewById<ConstraintLayout>(R.id.rl_color).visibility =
        View.GONE
    if (mCurMode == 2) {
      findViewById<HiAlphaImageTextButton>(R.id.btn_transfer_image).visibility =
          View.GONE
    }
  }

  /**
   * Applies mCurMode to the transfer button and enables drawing through refreshBoard. Call it
   * after setCurrentMode, because that setter changes no views.
   */
  fun initLayoutConfig() {
    findViewById<HiAlphaImageTextButton>(R.id.btn_transfer_image).visibility =
        if (mCurMode == 2)
          View.VISIBLE
        else
          View.GONE
    refreshBoard()
  }

  /**
   * Copies the whole stroke buffer at the origin on every redraw and adds the border only in mode
   * 1.
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    mBufferBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    if (mCurMode == 1) {
      drawFreezeBorder(canvas)
    }
  }

  /**
   * The buffer is created once, at the first layout's size. Later layouts update viewWidth and
   * viewHeight but keep the same bitmap.
   */
  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    viewWidth = width
    viewHeight = height

    if (mBufferCanvas == null) {
      mBufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
      mBufferCanvas = Canvas(mBufferBitmap!!)
    }
  }

  /**
   * postInvalidate queues a redraw and may be called from outside the UI thread, as may the other
   * two remote-update methods.
   */
  fun onOnePath(notify: Sync.CSync.DrawDataWebNotify) {
    drawReceiveOnePath(notify)
    postInvalidate()
  }

  fun onRemoveAll() {
    clearData()
    postInvalidate()
  }

  /**
   * Replaces the buffer contents with the given strokes: it clears everything and replays each
   * stroke in list order with the local paint.
   */
  fun onRevoke(notify: Sync.CSync.DrawDataArrayNotify) {
    XLog.i(TAG, "onRefresh %d", notify.drawDatasCount)
    clearData()
    val drawDatas = notify.drawDatasList
    drawDatas?.forEach { drawOne ->
      drawOwnerOnePath(drawOne)
    }
    postInvalidate()
  }

  /**
   * Turns touches into a normalized stroke. DOWN sets the paint and origin, movement records
   * points and redraws, and UP or CANCEL sends the stroke and resets. The method returns true so
   * that later events of the gesture keep arriving, except on cancel.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    val x = event.x
    val y = event.y
    when (event.action) {
      // No point is recorded here. The first point is recorded only after the finger moves more
      // than the minimum distance away from this position.
      MotionEvent.ACTION_DOWN -> {
        ox = x
        oy = y
        mPaint.color = mCurColor
        mPaint.strokeWidth = mBrushSize * dpi
      }

      MotionEvent.ACTION_CANCEL -> {
        // On cancel the partial stroke, already drawn here, is sent as it is and the next stroke
        // starts empty.
        if (drawNotify.posXCount > 0) eventListener.onePath(drawNotify.build())
        drawNotify.clear()
        ox = 0f
        oy = 0f
        return false
      }

      // Sends whatever points were recorded, then clears the builder and origin so the next stroke
      // starts empty.
      MotionEvent.ACTION_UP -> {
        val drawData = drawNotify.build()
        eventListener.onePath(drawData)
        drawNotify.clear()
        ox = 0f
        oy = 0f
        performClick()
      }
      else -> {
        // Moves closer than MIN_DISTANCE * dpi are skipped to limit the number of points. Any
        // action value other than MOVE bypasses this check and is recorded.
        if (CoordinateUtils.MathUtil.getDistance(event.x, event.y, ox, oy) > MIN_DISTANCE * dpi || event.action != MotionEvent.ACTION_MOVE) {
          ox = event.x
          oy = event.y
          // Normalizes to the view size: a touch at (540, 960) in a 1080x1920 view is sent as
          // (0.5, 0.5) and drawn back at the receiver's own size.
          val xPos = (event.x.toDouble() / viewWidth).toFloat()
          val yPos = (event.y.toDouble() / viewHeight).toFloat()

          drawNotify.setControlUserId(LeiaBoxEngine.getInstance().callManager().selfUserId)
          drawNotify.setNumber(++myDrawNum)
          drawNotify.setColour(mCurColor)
          drawNotify.setWidth(mBrushSize)
          drawNotify.addPosX(xPos)
          drawNotify.addPosY(yPos)

          // Builds a snapshot of the stroke so far and redraws all of it locally; the builder
          // keeps accumulating points.
          val drawData = drawNotify.build()
          drawOwnerOnePath(drawData)
          postInvalidate()
        }
      }
    }

    return true
  }

  /**
   * Maps the index through PenColor and then applies it like a button choice, including the icon
   * update.
   */
  fun setColorIndex(index: Int) {
    setColor(PenColor.getColorByIndex(index))
  }

  /**
   * The free-graffiti button is shown only to the controlling side, while the switch-scene button
   * is shown in both cases.
   */
  fun setControllingParty(controlling: Boolean) {
    controllingParty = controlling
    if (controlling) {
      findViewById<HiAlphaImageTextButton>(R.id.btn_free_graffiti).visibility = View.VISIBLE
    } else {
      findViewById<HiAlphaImageTextButton>(R.id.btn_free_graffiti).visibility = View.GONE
    }
    findViewById<HiAlphaImageButton>(R.id.btn_switch_scene).visibility = View.VISIBLE
  }

  /**
   * Changes no views on its own. initLayoutConfig, showToolbar and hideToolbar read this value
   * later, and onDraw reads it on the next redraw.
   */
  fun setCurrentMode(mode: Int) {
    mCurMode = mode
  }

  fun setEventListener(listener: GraffitiEventListener) {
    eventListener = listener
  }

  /**
   * Shows the transfer button again only in mode 2, as the counterpart of hideToolbar.
   */
  fun showToolbar() {
    findViewById<ConstraintLayout>(R.id.cl_right_toolbar).visibility = View.VISIBLE
    if (mCurMode == 2) {
      findViewById<HiAlphaImageTextButton>(R.id.btn_transfer_image).visibility =
          View.VISIBLE
    }
  }

  /**
   * Does nothing while an enter animation runs. Otherwise it slides out the transfer button (in
   * mode 2) and the toolbar, which become GONE when their animations end.
   */
  private fun hideFloatCtrlView() {
    if (!enterAnimationFlag) {
      if (mCurMode == 2) {
        executeExitAnimations(findViewById<HiAlphaImageTextButton>(R.id.btn_transfer_image),
            R.anim.slide_left_fade_out)
      }
      executeExitAnimations(findViewById(R.id.cl_right_toolbar),
          R.anim.slide_right_fade_out)
    }
  }

  /**
   * Flipped by the fullscreen button before the show or hide call, so it changes even when a
   * running animation makes that call do nothing.
   */
  private var isFullscreenMode = false

  /**
   * Does nothing while an exit animation runs. Otherwise it slides in the transfer button (in mode
   * 2) and the toolbar.
   */
  private fun showFloatCtrlView() {
    if (!exitAnimationFlag) {
      if (mCurMode == 2) {
        executeEnterAnimations(findViewById<HiAlphaImageTextButton>(R.id.btn_transfer_image),
            R.anim.slide_left_fade_in)
      }
      executeEnterAnimations(findViewById(R.id.cl_right_toolbar),
          R.anim.slide_right_fade_in)
    }
  }
}
