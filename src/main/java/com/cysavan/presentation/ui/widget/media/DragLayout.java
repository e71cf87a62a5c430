/*
 * Floating overlay that shows either editable text or an image, selected by slamType, and lets the
 * user drag it or, from its bottom-right corner, scale and rotate it. onInterceptTouchEvent
 * chooses the mode when a touch goes down and then takes the rest of the gesture. onTouchEvent
 * applies each move either as a shift of the layout bounds or through angle, which scales and
 * rotates about the view's centre. The delete and rotate handles are scaled inversely so their
 * on-screen size holds. Making the view visible resets its position, scale and rotation.
 */
package com.cysavan.presentation.ui.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;
import com.cysavan.mediaengine.vslam.MarkerInfo;
import com.cysavan.publiclib.utils.image.BitmapUtils;

public class DragLayout extends FrameLayout {
    private final String TAG = getClass().getSimpleName();
    private DragEditText mEditText;
    private DragImageView mImageView;
    private float downX, downY;
    private AppCompatImageView imgDelete, imgRotate;
    /**
     * Cached from the parent on the first move and never refreshed. It is 0 until then.
     */
    private int parentWidth, parentHeight;

    public enum EditType {
        /**
         * 缩放和旋转
         */
        SCALE_ROTATION,
        /**
         * 平移
         */
        TRANSLATION
    }

    /**
     * Chosen again at each touch down in onInterceptTouchEvent and read on every move.
     */
    private EditType currentType = EditType.TRANSLATION;
    /**
     * Raw screen coordinates of the previous event, updated after each move, so every offset is a
     * delta from one event to the next.
     */
    private float lastX;// 记录触摸的位置
    private float lastY;
    /**
     * A MarkType ordinal. MARK_TEXT selects the edit text in currentView and getBitmap, and any
     * other value selects the image.
     */
    private int slamType = MarkerInfo.MarkType.MARK_TEXT.ordinal();

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Hiding goes through the overridden setVisibility, which also hides both content views.
     */
    private void onDeleteClick(View v) {
        setVisibility(GONE);
        XLog.i(TAG,"img delete onClick");
    }

    private void init() {
        XLog.i(TAG,"init");
        // The inflated layout is attached as this frame's single child.
        View view = inflate(getContext(), R.layout.view_drag, null);
        mEditText = view.findViewById(R.id.ed_drag);
        mImageView = view.findViewById(R.id.img_drag);
        imgRotate = view.findViewById(R.id.img_edit_rotate);
        imgDelete = view.findViewById(R.id.img_edit_delete);
        imgDelete.setOnClickListener(this::onDeleteClick);
        addView(view);
    }

    /**
     * 右下角旋转
     *
     * @param cen   中心点
     * @param x1    旋转起始点
     * @param y1
     * @param x2    手指移动的点
     * @param y2
     */
    public void angle(PointF cen, float x1, float y1, float x2, float y2) {
        float cx = cen.x;
        float cy = cen.y;

        // Vectors from the centre to the start point (a) and to the current finger point (b).
        float ax = (x1 - cx);
        float ay = (y1 - cy);

        float bx = (x2 - cx);
        float by = (y2 - cy);

        // 两点之间的距离
        float distance_ab_x = x2 - x1;
        float distance_ab_y = y2 - y1;

        // r1 and r2 are the squared lengths of a and b; r3 is the squared distance between the two
        // points, which the law of cosines needs.
        float r1 = ax * ax + ay * ay;
        float r2 = bx * bx + by * by;
        float r3 = distance_ab_x * distance_ab_x + distance_ab_y * distance_ab_y;

        // Scale follows the change in distance from the centre. A start 100 px away with the
        // finger now 120 px away gives sqrt(14400 / 10000) = 1.2, so scale goes from 1.0 to 1.2.
        float newScale = getScaleX() * (float) (Math.sqrt(r2 / r1));

        // 放大后不能超过父布局的尺寸
        if (getWidth() * newScale > parentWidth || getHeight() * newScale > parentHeight) {
            return;
        }

        // 控件的缩小，达到一定值后将不会再变小
        if (newScale < 0.3f) {
            return;
        }

        setScaleX(newScale);
        setScaleY(newScale);

        // At a layout scale of 2 the handles get 0.5, which keeps them at their original size on
        // screen.
        float inverseScale = 1 / newScale;
        imgDelete.setScaleX(inverseScale);
        imgDelete.setScaleY(inverseScale);
        imgRotate.setScaleX(inverseScale);
        imgRotate.setScaleY(inverseScale);

        // 叉乘（判断顺时针、逆时针）
        //
        // x1 * y2 - x2 * y1;
        boolean sign = (x1 - cx) * (y2 - cy) - (y1 - cy) * (x2 - cx) > 0;
        // 根据余弦定理得到弧度和角度
        double dseta = (r1 + r2 - r3) / (2 * Math.sqrt(r1) * Math.sqrt(r2));

        //如果得到的值不在范围内，转化到范围内
        if (dseta > 1) {
            dseta = 1;
        }else
        if (dseta < -1) {
            dseta = -1;
        }

        double angle = Math.acos(dseta);
        float angleRatio = (float) (sign ? Math.toDegrees(angle) : -Math.toDegrees(angle));
        // Rotation adds up across moves because the start point advances on every event.
        setRotation(getRotation() + angleRatio);
    }


    /**
     * Also hides the edit text's caret, which setVisibility turns back on when the text overlay is
     * shown.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        mEditText.clearFocus();
        mEditText.setCursorVisible(false);
    }

    public View currentView() {
        if (slamType == MarkerInfo.MarkType.MARK_TEXT.ordinal()) {
            return mEditText;
        } else {
            return mImageView;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int actionEvent = ev.getAction();
        switch (actionEvent) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are truncated to whole pixels before they are stored in the
                // float fields.
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = (int) ev.getRawX() - downX;
                float moveY = (int) ev.getRawY() - downY;
                if (Math.abs(moveX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                        Math.abs(moveY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public Bitmap getBitmap() {
        if (slamType == MarkerInfo.MarkType.MARK_TEXT.ordinal()) {
            return BitmapUtils.getViewBitmap(mEditText);
        } else {
            // Only the image branch casts, and it relies on the drawable being a BitmapDrawable,
            // which setImageBitmap in setBitmap supplies.
            return ((BitmapDrawable) (mImageView.getDrawable())).getBitmap();
        }
    }

    /**
     * Centre point used by angle. It is set at touch down and recomputed in screen coordinates
     * before each scale or rotate move.
     */
    private PointF cen = new PointF();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 按下时记录位置并判断操作类型，之后的事件由自身处理
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getRawX();// 获取触摸事件触摸位置的原始X坐标
            lastY = event.getRawY();
            cen.x = getLeft() + (getWidth() * getScaleX()) / 2;
            cen.y = getTop() + (getHeight() * getScaleY()) / 2;
            XLog.i(TAG, "%f , %f , right %d , bottom %d , width %d , height %d", event.getX(), event.getY(), getRight(), getBottom(), getWidth(), getHeight());
            // Hit test for the bottom-right handle in local coordinates. With width 300 and height
            // 100, a touch at (250, 60) is 50 and 40 away, both under 80, so the gesture scales
            // and rotates.
            if (Math.abs(event.getX() - getWidth()) < 80 && Math.abs(event.getY() - getHeight()) < 80) {
                currentType = EditType.SCALE_ROTATION;
            } else {
                currentType = EditType.TRANSLATION;
            }
            // The down is passed to the children so taps still reach the text and delete button;
            // every later event except the release is intercepted and handled in onTouchEvent.
            return false;
        } else {
            return event.getAction() != MotionEvent.ACTION_UP;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The parent's size is read lazily, on the first move, because it is not known until
            // the parent has been laid out.
            if (parentWidth == 0) {
                ViewGroup parent = (ViewGroup) this.getParent();
                parentWidth = parent.getWidth();
                parentHeight = parent.getHeight();
            }
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            float offsetX = rawX - lastX;
            float offsetY = rawY - lastY;
            if (currentType == EditType.SCALE_ROTATION) {
                // 缩放和旋转
                int[] parentLoc = new int[2];
                ((View) getParent()).getLocationOnScreen(parentLoc);
                // The centre is in screen coordinates to match the raw touch points. The unscaled
                // half width is correct because scaling pivots about the view's centre by default.
                cen.x = parentLoc[0] + getTranslationX() + getLeft() + getWidth() / 2f;
                cen.y = parentLoc[1] + getTranslationY() + getTop() + getHeight() / 2f;
                angle(cen, lastX, lastY, event.getRawX(), event.getRawY());
            } else {
                // 平移
                // 控件的左边距小于0
                if ((getTranslationX() < -getLeft()) && offsetX < 0) {
                    offsetX = 0;
                }
                if ((getTranslationX() > parentWidth - getRight()) && offsetX > 0) {
                    offsetX = 0;
                }
                if ((getTranslationY() < -getTop()) && offsetY < 0) {
                    offsetY = 0;
                }
                if ((getTranslationY() > parentHeight - getBottom()) && offsetY > 0) {
                    offsetY = 0;
                }
                int left = (int) (getLeft() + offsetX);
                int right = (int) (getRight() + offsetX);
                int top = (int) (getTop() + offsetY);
                int bottom = (int) (getBottom() + offsetY);
                // The move shifts the layout bounds rather than the translation, so the edge
                // checks above see the new getLeft and getTop on the next move.
                layout(left, top, right, bottom);
            }

            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
        }

        // Every event that reaches this method is consumed, including the down when no child
        // handled it.
        return true;

    }

    public void setBitmap(Bitmap bitmap) {
        // Showing the overlay first resets its transforms for the current slamType, and then the
        // image is set.
        setVisibility(VISIBLE);
        mImageView.setImageBitmap(bitmap);
    }

    public void setTextColor(int color) {
        // Sets the colour of the edit text's background shape, not the colour of its glyphs.
        mEditText.setBgColor(color);
    }


    /**
     * setVisibility, currentView and getBitmap all read this value, so it must be set before the
     * overlay is shown.
     */
    public void setType(int type) {
        this.slamType = type;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (slamType == MarkerInfo.MarkType.MARK_TEXT.ordinal()) {
                // The text overlay is raised 260 px, while an image starts at its layout position.
                // Any other type gets only the shared resets below.
                setTranslationY(-260);
                mEditText.setVisibility(VISIBLE);
                mEditText.setCursorVisible(true);
            } else if (slamType == MarkerInfo.MarkType.MARK_IMAGE.ordinal()) {
                mImageView.setVisibility(VISIBLE);
                setTranslationY(0);
            }
            setTranslationX(0);
            setScaleX(1.0f);
            setScaleY(1.0f);
            setRotation(0.0f);
            imgRotate.setScaleX(1f);
            imgRotate.setScaleY(1f);
            imgDelete.setScaleX(1f);
            imgDelete.setScaleY(1f);
        } else {
            // Hiding always hides both content views, whatever the type.
            mEditText.setVisibility(GONE);
            mImageView.setVisibility(GONE);
        }

    }
}
