/*
 * A FrameLayout that draws a ticket-like background behind its children. The background is a white
 * shape with half-disc notches cut into the left and right edges. The notches are filled with the
 * bg_conference colour, and a dashed line runs across the middle. The notch radius is half the
 * view height, so it scales with the view.
 */
package com.cysavan.presentation.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.cysavan.miriren.R

class SemicircleView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val shadowPaint = Paint()

  private val arcPaint = Paint()

  private val dashPaint = Paint()

  private val path = Path()

  /**
   * Dash and gap lengths are in dp and are converted to pixels in init.
   */
  private val dashWidth = 7f
  private val dashGap = 5f

  init {
    shadowPaint.color = Color.WHITE
    shadowPaint.style = Paint.Style.FILL
    shadowPaint.isAntiAlias = true
    shadowPaint.isDither = true

    arcPaint.color = ContextCompat.getColor(context, R.color.bg_conference)
    arcPaint.isAntiAlias = true
    arcPaint.isDither = true

    dashPaint.color = ContextCompat.getColor(context, R.color.dash_color)
    // The dashed line is 1dp thick.
    dashPaint.strokeWidth = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      1f,
      resources.displayMetrics
    )
    dashPaint.pathEffect = DashPathEffect(
      floatArrayOf(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dashWidth, resources.displayMetrics),
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dashGap, resources.displayMetrics)
      ), 0f
    )
    dashPaint.isAntiAlias = true
    // All drawing, including the dash effect, is done on a software layer.
    setLayerType(LAYER_TYPE_SOFTWARE, null)
  }

  /**
   * The float-bounds arcTo and drawArc overloads used below need API 21.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  override fun dispatchDraw(canvas: Canvas?) {
    // For example, a height of 80px gives r = 40, so each notch has radius 40 and the dash runs
    // from x = 80 to width − 80.
    val r = (height / 2).toFloat()
    // The path is cleared first, so each draw builds the outline afresh.
    path.reset()
    path.moveTo(0f, 0f)
    // A half circle centred on the left edge, drawn clockwise from top to bottom, bulges into the
    // view and forms the left notch.
    path.arcTo(-r, 0f, r, height.toFloat(), -90f, 180f, true)
    path.lineTo(width.toFloat(), height.toFloat())
    // The mirrored half circle centred on the right edge runs from bottom to top, closing the
    // outline with the right notch.
    path.arcTo(
      width.toFloat() - r,
      0f,
      width + r,
      height.toFloat(),
      90f,
      180f,
      true
    )
    path.lineTo(0f, 0f)
    canvas?.drawPath(path, shadowPaint)
    // The notches are then filled in the background colour, with useCenter true so each is a solid
    // half disc.
    canvas?.drawArc(
      -r,
      0f,
      r,
      height.toFloat(),
      -90f,
      180f,
      true,
      arcPaint
    )
    canvas?.drawArc(
      width.toFloat() - r,
      0f,
      width + r,
      height.toFloat(),
      90f,
      180f,
      true,
      arcPaint
    )
    canvas?.drawLine(
      2 * r, r,
      width.toFloat() - 2 * r, r, dashPaint
    )
    canvas?.save()
    // Children are drawn last, over the background.
    super.dispatchDraw(canvas)
  }
}
