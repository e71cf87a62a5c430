/*
 * Resizes drawables. scaleImage returns a rescaled copy of a bitmap drawable.
 * setRadioButtonDrawableSize converts dp sizes and sets the bounds of one compound drawable of a
 * TextView. The LEFT to BOTTOM values follow the index order of getCompoundDrawables and pick both
 * the side read and the side kept.
 */
package com.cysavan.publiclib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView

class DrawableUtil {
    companion object {
        /**
         * 缩放图片
         *
         * @param image
         * @return
         */
        fun scaleImage(context: Context, image: Drawable?, sizeX: Int, sizeY: Int): Drawable? {
            var result = image
            // Only a BitmapDrawable is rescaled, and any other drawable or null comes back
            // unchanged. Passing false skips filtering, so scaling samples nearest pixels.
            if (image != null && image is BitmapDrawable) {
                val mBitmap = image.bitmap
                val mScaleBitmap = Bitmap.createScaledBitmap(mBitmap, sizeX, sizeY, false)
                result = BitmapDrawable(context.resources, mScaleBitmap)
            }
            return result
        }

        //单独设置RadioButton图片的大小
        fun setRadioButtonDrawableSize(
            view: TextView,
            width: Float,
            height: Float,
            location: Int
        ) {

            val widthValue = DensityUtil.dp2px(view.getContext(), width)
            val heigthValue = DensityUtil.dp2px(view.getContext(), height)
            val drawables = view.getCompoundDrawables()
            if (location == LEFT) {
                val drawableLeft = drawables[LEFT]
                if (drawableLeft != null) {
                    // setCompoundDrawables uses each drawable's bounds as set, so without these
                    // bounds the size would not change.
                    drawableLeft.setBounds(0, 0, widthValue, heigthValue)
                }
                // Only the chosen side is kept; the other three compound drawables are cleared to
                // null.
                view.setCompoundDrawables(drawables[LEFT], null, null, null)
            } else if (location == TOP) {
                val drawableTop = drawables[TOP]
                if (drawableTop != null) {
                    drawableTop.setBounds(0, 0, widthValue, heigthValue)
                }
                view.setCompoundDrawables(null, drawables[TOP], null, null)
            } else if (location == RIGHT) {
                val drawableRight = drawables[RIGHT]
                if (drawableRight != null) {
                    drawableRight.setBounds(0, 0, widthValue, heigthValue)
                }
                view.setCompoundDrawables(null, null, drawables[RIGHT], null)
            } else if (location == BOTTOM) {
                val drawableBottom = drawables[BOTTOM]
                if (drawableBottom != null) {
                    drawableBottom.setBounds(0, 0, widthValue, heigthValue)
                }
                view.setCompoundDrawables(null, null, null, drawables[BOTTOM])
            }
        }

        const val LEFT = 0
        const val TOP = 1
        const val RIGHT = 2
        /**
         * BOTTOM is private, so outside callers pass 3 directly. Any location outside 0 to 3
         * leaves the view unchanged.
         */
        private const val BOTTOM = 3

    }
}
