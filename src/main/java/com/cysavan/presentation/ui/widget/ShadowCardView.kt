/*
 * Draws a rounded, filled card with a blurred drop shadow behind the children of a
 * ConstraintLayout. The constructors read the shadow and card attributes in initView. initView
 * also sets default padding and turns drawing on. On each onDraw, canvasPrepare sizes the
 * rectangle from the current padding and resets the paint, and then the card is drawn. The padding
 * is the only room the shadow has outside the card.
 */
package com.cysavan.presentation.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.DensityUtil

class ShadowCardView : ConstraintLayout {
    private var shadowOffsetX:Int = 0
    /**
     * Default shadow tint, replaced by the color_shadow attribute when that attribute is set.
     */
    @ColorInt
    private var shadowColor:Int = ContextCompat.getColor(context,R.color.shadow_color)
    private var shadowRadius = 10
    private var shadowOffsetY = 8
    /**
     * Corner radius; initView runs the default 8 through dp2px, so the stored value ends up in
     * pixels.
     */
    private var shadowRound = 8
    private val shadowTopSpace = 10f
    private val shadowLeftSpace = 10f
    private val shadowRightSpace = 10f
    private val shadowBottomSpace = 10f
    private val shadowPaint = Paint()
    private val rectF = RectF()
    @ColorInt
    private var shadowCardColor: Int = Color.WHITE


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    /**
     * 绘制图像准备
     */
    private fun canvasPrepare() {
        shadowPaint.color = shadowCardColor
        shadowPaint.style = Paint.Style.FILL
        shadowPaint.isAntiAlias = true
        shadowPaint.isDither = true
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        shadowPaint.setShadowLayer(shadowRadius.toFloat(), shadowOffsetX.toFloat(), shadowOffsetY.toFloat(), shadowColor)
        // This is the index-set form of RectF.set(left, top, right, bottom), so the card fills the
        // area inside the padding; 10 dp padding on a 200 dp wide view gives a 180 dp wide card.
        rectF[left, top, right] = bottom
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowCardView)
        shadowRound = typeArray.getDimensionPixelSize(5, DensityUtil.dp2px(context,shadowRound))
        shadowColor = typeArray.getColor(R.styleable.ShadowCardView_color_shadow, shadowColor)
        shadowCardColor = typeArray.getColor(R.styleable.ShadowCardView_color_shadow_card, shadowCardColor)
        shadowOffsetY = typeArray.getDimensionPixelSize(R.styleable.ShadowCardView_shadow_offset_y, shadowOffsetY)
        shadowOffsetX = typeArray.getDimensionPixelSize(R.styleable.ShadowCardView_shadow_offset_x, shadowOffsetX)
        shadowRadius = typeArray.getDimensionPixelSize(R.styleable.ShadowCardView_shadow_radius, DensityUtil.dp2px(context,shadowRadius))

        typeArray.recycle()
        // Only when no padding was given is 10 dp added on each side, leaving space for the blur
        // and offset; a caller who sets any padding must leave that room themselves.
        if (paddingLeft == 0 && paddingTop == 0 && paddingRight == 0 && paddingBottom == 0) {
            setPadding(
                DensityUtil.dp2px(context,shadowLeftSpace), DensityUtil.dp2px(context,shadowTopSpace), DensityUtil.dp2px(context,shadowRightSpace),
                DensityUtil.dp2px(context,shadowBottomSpace)
            )
        }
        // Puts the view in a software layer, where the paint's shadow layer is rendered for the
        // rounded rectangle.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // ViewGroups skip onDraw by default; without this the card would never be drawn.
        setWillNotDraw(false)
    }

    public override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvasPrepare()
        // Drawn in onDraw, so the card sits beneath the children, which are dispatched afterward.
        canvas?.drawRoundRect(rectF, shadowRound.toFloat(), shadowRound.toFloat(), shadowPaint)
        canvas?.save()
    }
}
