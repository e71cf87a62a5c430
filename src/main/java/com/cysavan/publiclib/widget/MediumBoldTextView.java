/*
 * Thickens text by drawing each glyph both filled and outlined with a thin stroke. The stroke is
 * set on the view's own Paint just before every draw.
 */
package com.cysavan.publiclib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn half-way between regular and bold, by stroking the glyphs thinly.
 */
public class MediumBoldTextView extends AppCompatTextView {

    /**
     * In pixels and not scaled by density, so the thickening looks lighter on denser screens.
     */
    private static final float STROKE_WIDTH = 0.8f;

    public MediumBoldTextView(Context context) {
        super(context);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setStrokeWidth(STROKE_WIDTH);
        // FILL_AND_STROKE adds half the stroke width outside each glyph's outline.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        super.onDraw(canvas);
    }
}
