/*
 * Draws one date cell of a calendar: a text label centred in the view, sometimes over a background
 * that marks the date as today, a single chosen day, or the start, inside or end of a chosen
 * range. Callers set dateText and dateStyle, and setting dateStyle triggers a redraw. onDraw picks
 * colours and bitmaps from the style, then draws the text last so it sits on top. The paints,
 * colours, bitmaps and rectangles are built once at construction and reused on every draw. When a
 * parent gives an AT_MOST bound, the cell measures itself to 40dp on that axis.
 */
package com.cysavan.presentation.ui.widget.calendar

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.cysavan.miriren.R

import kotlin.math.min

/**
 * 日历的每一个日期Item项
 */

class CalendarItemView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Decoded once per view instance in the field initialisers, so they are ready before init runs
     * and are shared by every onDraw call.
     */
    private val leftBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_calendar_left)
    private val sameBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_calendar_same_day)
    private val rightBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_calendar_right)

    /**
     * Scratch rectangles are reset on each draw instead of being allocated inside onDraw: srcRect
     * covers the whole bitmap, and dstRect is the square it is scaled into.
     */
    private val dstRect = RectF()
    private val srcRect = Rect()
    private var textPaint: TextPaint
    private var bgPaint: Paint
    private var normalTxtColor: Int = 0
    private var disableTextColor: Int = 0
    private var todayColor: Int = 0
    private var todayDisableColor: Int = 0
    private var middleBgColor: Int = 0
    /**
     * Distance from the vertical centre down to the text baseline, so drawing at centerY plus this
     * value centres the glyphs vertically.
     */
    private var baseLineOffset: Float = 0.toFloat()
    var textSize = 0f
    var dateText: String = ""
    var dateStyle: DateStyle = DateStyle.NORMAL
        set(dateStyle) {
            field = dateStyle
            invalidate()
        }

    constructor(context: Context) : this(context, null)

    init {
        // Converted from 16sp with the display metrics, so it follows the user's font scale; the
        // value is copied into textPaint below.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
        normalTxtColor = Color.parseColor("#333333")
        disableTextColor = Color.parseColor("#BABBBF")
        todayColor = Color.parseColor("#4266F5")
        todayDisableColor = Color.parseColor("#BFCBFA")
        middleBgColor = Color.parseColor("#E3E7FB")
        val typeface = Typeface.createFromAsset(context.assets, "fonts/DIN_Alternate_Bold.ttf")
        textPaint = TextPaint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            this.textSize = this@CalendarItemView.textSize
            this.typeface = typeface
        }
        bgPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL_AND_STROKE
        }
        // Must run after textPaint exists with its size and typeface set, because the offset comes
        // from that paint's font metrics.
        computeBaselineOffset()
    }

    private fun computeBaselineOffset() {
        val p = textPaint
        val fontMetrics = p.fontMetrics
        // Ascent is negative. With ascent -30 and descent 10 the text box is 40 high; half is 20,
        // minus 10 gives 10, so the baseline sits 10 below centre and the glyphs span centre-20 to
        // centre+20.
        baseLineOffset = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val centerX = (width / 2).toFloat()
        val centerY = (height / 2).toFloat()
        // Integer half of the shorter side, so the cap bitmaps are drawn as a centred square; a
        // 41x40 cell gives radius 20 and a 40x40 square.
        val radius = min(width, height) / 2

        // Each branch sets textPaint.color, which the final drawText depends on; range styles
        // paint their background first so the text lands on top.
        when (dateStyle) {
            DateStyle.TODAY -> { // Today
                textPaint.color = if (isEnabled) todayColor else todayDisableColor
            }
            DateStyle.NORMAL -> { // Normal
                textPaint.color = if (this.isEnabled) normalTxtColor else disableTextColor
            }
            DateStyle.FIRST_CHECK -> { // First checked date, left cap only
                textPaint.color = Color.WHITE
                srcRect.set(0, 0, leftBitmap.width, leftBitmap.height)
                dstRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
                canvas?.drawBitmap(leftBitmap, srcRect, dstRect, bgPaint)
            }
            DateStyle.CHECK_ONE_DAY -> {
                textPaint.color = Color.WHITE
                srcRect.set(0, 0, sameBitmap.width, sameBitmap.height)
                dstRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
                canvas?.drawBitmap(sameBitmap, srcRect, dstRect, bgPaint)
            }
            DateStyle.CHECK_END -> { // End of range: background on the left half, right cap
                bgPaint.color = middleBgColor
                // The band fills only the half toward the previous cell, then the right cap covers
                // the centre, so the range appears to join from the left.
                canvas?.drawRect(0f, 0f, (width / 2).toFloat(), height.toFloat(), bgPaint)

                textPaint.color = Color.WHITE
                srcRect.set(0, 0, rightBitmap.width, rightBitmap.height)
                dstRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
                canvas?.drawBitmap(rightBitmap, srcRect, dstRect, bgPaint)
            }
            DateStyle.CHECK_START -> { // Start of range: background on the right half, left cap
                bgPaint.color = middleBgColor
                // Mirror of the end case: the band covers the half toward the next cell, and the
                // left cap is drawn over the centre.
                canvas?.drawRect((width / 2).toFloat(), 0f, width.toFloat(), height.toFloat(), bgPaint)

                textPaint.color = Color.WHITE
                srcRect.set(0, 0, leftBitmap.width, leftBitmap.height)
                dstRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
                canvas?.drawBitmap(leftBitmap, srcRect, dstRect, bgPaint)
            }
            DateStyle.CHECK_CENTER -> { // Date between the start and end of the range, no radius
                textPaint.color = if (isEnabled) normalTxtColor else disableTextColor
                bgPaint.color = middleBgColor
                // Fills the whole cell, so neighbouring middle cells form one continuous band
                // between the start and end caps.
                canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)
            }
        }

        canvas?.drawText(dateText, centerX, centerY + baseLineOffset, textPaint)
    }

    /**
     * Defined in the calendar date display style
     */
    enum class DateStyle {
        NORMAL,
        TODAY,
        FIRST_CHECK,
        CHECK_ONE_DAY,
        CHECK_START,
        CHECK_END,
        CHECK_CENTER,
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // A 40dp size replaces any AT_MOST dimension, while EXACTLY and UNSPECIFIED dimensions
        // keep what super.onMeasure set; with both bounds AT_MOST the cell becomes a 40dp square.
        if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
            val itemSizeDefined = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
            setMeasuredDimension(itemSizeDefined, itemSizeDefined)
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            val itemSizeDefined = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
            setMeasuredDimension(itemSizeDefined, View.MeasureSpec.getSize(heightMeasureSpec))
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            val itemSizeDefined = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), itemSizeDefined)
        }
    }
}
