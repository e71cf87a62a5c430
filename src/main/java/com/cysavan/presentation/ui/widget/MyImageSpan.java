package com.cysavan.presentation.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ImageSpan that centers its drawable on the text's vertical center and adds horizontal margins.
 */
public class MyImageSpan extends ImageSpan {
    private int marginLeft;
    private int marginRight;

    public MyImageSpan(Drawable d) {
        this(d, 0, 0);
    }

    public MyImageSpan(Drawable d, int marginLeft, int marginRight) {
        super(d);
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    /**
     * 绘制图片
     *
     * @param canvas  ImageSpan所在行画布
     * @param text    CharSequence
     * @param start   文字起始索引
     * @param end     文字结束索引
     * @param x       ImageSpan绘制起始x坐标,也即水平偏移量
     * @param top     ImageSpan所在行顶坐标
     * @param y       ImageSpan所在行baseline坐标
     * @param bottom  ImageSpan所在行底坐标
     * @param paint   画笔
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        Drawable drawable = getDrawable();
        // Save and restore keep the translation from affecting text drawn after the span.
        canvas.save();
        //将图片中心与文字中心对齐
        canvas.translate(x + marginLeft, y + fmPaint.descent - (fmPaint.descent -
                fmPaint.ascent) / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 设置ImageSpan的尺寸
     *
     * @param paint Paint画笔
     * @param text  CharSequence
     * @param start 文字起始索引
     * @param end   文字结束索引
     * @param fm    FontMetricsInt
     * @return 图片宽度+左右margin
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // fm is null when only the width is needed; otherwise the line height is grown to fit the
        // image around the text's center line.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int drHeight = rect.bottom - rect.top;//图片高度
            int centerY2 = fmPaint.ascent + (fmPaint.descent - fmPaint.ascent) / 2;//文字部分的中心线
            int top = centerY2 - (drHeight) / 2;
            int bottom = centerY2 + (drHeight) / 2;
            fm.ascent = top;
            fm.top = fm.ascent;
            fm.descent = bottom;
            fm.bottom = fm.descent;
        }
        // Uses bounds.right as the width, which equals the width only when bounds.left is 0.
        return marginLeft + rect.right + marginRight;
    }

}
