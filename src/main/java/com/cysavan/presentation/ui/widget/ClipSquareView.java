/*
 * Dims the whole view with a translucent black mask except for a centered square hole, and
 * outlines that hole in white. The hole's center, half-side and size are recomputed and stored on
 * every onDraw, so the getters only hold real values after a first draw. A registered listener is
 * called at the end of each onDraw, which is the point where those getters are current.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ClipSquareView extends View {

    private Paint paint = new Paint();
    private Paint borderPaint = new Paint();
    private Path path = new Path();
    private Path mPathXOR = new Path();
    private OnDrawListenerComplete listenerComplete;
    private double clipRatio = 1;
    /**
     * Stays -1 until the first onDraw, which overwrites any value set through the setters.
     */
    private int clipWidth = -1;
    private int clipHeight = -1;

    private int clipLeftMargin = 0;
    private int clipTopMargin = 0;
    private int clipBorderWidth = 2;

    private float circleCenterPX = 0;
    private float circleCenterPY = 0;

    private float radius = 0;

    public ClipSquareView(Context context) {
        super(context);
    }

    public ClipSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
        listenerComplete = listener;
    }

    public float getCircleCenterPX() {
        return circleCenterPX;
    }

    public float getCircleCenterPY() {
        return circleCenterPY;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public double getClipRatio() {
        return clipRatio;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        canvas.clipRect(0, 0, width, height);

        int min = Math.min(width, height);
        path.reset();

        // 设置挖空区域
        circleCenterPX = (float) width / 2;
        circleCenterPY = (float) height / 2;
        // The half-side is a third of the shorter view side, so the square spans two thirds of it;
        // for a 900x1200 view, min is 900 and radius 300, giving a square from (150,300) to
        // (750,900) around center (450,600).
        radius = min / 3f;

        path.addRect(circleCenterPX - radius, circleCenterPY - radius, circleCenterPX + radius, circleCenterPY + radius, Path.Direction.CCW);

        // 更新Path以排除path路径区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, clipPath with Region.Op.XOR is rejected, so a full-view rectangle is
            // XORed with the square to build a frame-shaped path that excludes the hole.
            mPathXOR.reset();
            mPathXOR.moveTo(0, 0);
            mPathXOR.lineTo(getWidth(), 0);
            mPathXOR.lineTo(getWidth(), getHeight());
            mPathXOR.lineTo(0, getHeight());
            mPathXOR.close();
            mPathXOR.op(path, Path.Op.XOR);
            canvas.clipPath(mPathXOR);
        } else {
            canvas.clipPath(path, Region.Op.XOR);
        }

        // 绘制半透明遮罩区域
        paint.setAlpha(0x66);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.save();
        canvas.restore();

        // 绘制方形边框
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(clipBorderWidth);
        canvas.drawRect(circleCenterPX - radius, circleCenterPY - radius, circleCenterPX + radius, circleCenterPY + radius, borderPaint);

        // The float side is truncated; a 1000-pixel shorter side gives radius 333.33 and a clip
        // size of 666.
        clipWidth = (int) (radius * 2);
        clipHeight = (int) (radius * 2);

        // Called synchronously after every draw, not just the first.
        if (listenerComplete != null) {
            listenerComplete.onDrawComplete();
        }

    }

    public void removeOnDrawCompleteListener() {
        listenerComplete = null;
    }

    public void setClipHeight(int clipHeight) {
        this.clipHeight = clipHeight;
    }

    public void setClipRatio(double clipRatio) {
        this.clipRatio = clipRatio;
    }

    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    public interface OnDrawListenerComplete {
        void onDrawComplete();
    }

}
