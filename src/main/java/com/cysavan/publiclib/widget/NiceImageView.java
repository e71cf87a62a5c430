/*
 * Draws either a picture or a text avatar inside a circle fitted to the view's smaller side. An
 * optional half-dark mask goes over it, and a ring border is drawn outside the clip. Text mode is
 * selected by a non-null mText. A text seed clears the drawable, while a non-null drawable or any
 * resource clears the text. The background colour comes from the seed's hash, so equal seeds get
 * equal colours.
 */
package com.cysavan.publiclib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cysavan.publiclib.utils.StringUtils;

/**
 * Round avatar. With no picture it shows a short text on a colour picked from a seed, so one
 * person always gets the same colour; a mask dims it, e.g. for members who are offline.
 */
public class NiceImageView extends AppCompatImageView {

    /**
     * Indexed by the seed's hash modulo its length; reordering or resizing it changes everyone's
     * colour.
     */
    private static final int[] COLORS = {
            0xFF5C8DF6, 0xFF4DB6AC, 0xFFF6A04D, 0xFFEF6B6B, 0xFF9575CD, 0xFF4FC3F7, 0xFF81C784
    };
    private static final int GRAY = 0xFFBDBDBD;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private String mText;
    private boolean mShowMask;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mMaskPaint.setColor(0x80000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels; the border starts transparent, so no ring shows until
        // setBorderColor is called.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    /**
     * Shows the name as a text avatar.
     */
    public void setTextSeed(String name) {
        setTextAndColorSeed(StringUtils.getAvatarShowString(name), name);
    }

    /**
     * Shows the name as a text avatar, in gray when gray is true.
     */
    public void setTextSeed(String name, boolean gray) {
        setTextSeed(name);
        // Must run after setTextSeed, which sets the palette colour; the gray then overrides it
        // until the next seed call.
        if (gray) mBackgroundPaint.setColor(GRAY);
    }

    public void setTextAndColorSeed(String text, String colorSeed) {
        // Clears any picture; mText is assigned afterwards, so the text survives.
        super.setImageDrawable(null);
        mText = text == null ? "" : text;
        // floorMod keeps the index in 0..6 even for negative hashes, e.g. a hash of -3 gives 4. A
        // null seed always gets the first colour.
        int seed = colorSeed == null ? 0 : colorSeed.hashCode();
        mBackgroundPaint.setColor(COLORS[Math.floorMod(seed, COLORS.length)]);
        invalidate();
    }

    public void showMask() {
        mShowMask = true;
        invalidate();
    }

    public void dismissMask() {
        mShowMask = false;
        invalidate();
    }

    /**
     * A picture replaces the text avatar.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // A null drawable leaves the text in place, so clearing the picture does not remove a text
        // avatar.
        if (drawable != null) mText = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        mText = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        if (mText != null) {
            canvas.drawCircle(cx, cy, radius, mBackgroundPaint);
            // Text longer than one character uses 0.7 of the radius instead of 0.9.
            mTextPaint.setTextSize(radius * (mText.length() > 1 ? 0.7f : 0.9f));
            // ascent is negative, so this centres the glyphs vertically on cy; an ascent of -28
            // and a descent of 8 give a baseline of cy + 10.
            float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mText, cx, baseline, mTextPaint);
        } else {
            super.onDraw(canvas);
        }
        if (mShowMask) {
            canvas.drawCircle(cx, cy, radius, mMaskPaint);
        }
        // The border is drawn after restore so the clip does not cut it. Its radius is pulled in
        // by half the stroke width so the ring's outer edge meets the circle.
        canvas.restore();
        canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2f, mBorderPaint);
    }
}
