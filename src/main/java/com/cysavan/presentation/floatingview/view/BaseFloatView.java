/*
 * Lets a window-manager overlay be dragged by touch, treats a short touch as a tap, and snaps the
 * view to the nearer left or right screen edge after a drag. Subclasses inflate their content in
 * initLayout, which the constructor calls, and setParams must supply the window layout parameters
 * before any drag or anchor, since both write into them. During a drag, touches move the view
 * through updateViewPosition. On release, anchorToSide computes a distance and duration and posts
 * an AnchorAnimRunnable that steps the position every 16 ms. Each position written is also saved
 * as an "x|y" string through SettingShared, and isAnchoring blocks touches until the animation
 * ends.
 */
package com.cysavan.presentation.floatingview.view;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.miriren.common.utils.XLog;
import com.cysavan.presentation.floatingview.callback.FloatClickCallback;
import com.cysavan.publiclib.storage.SettingShared;
import com.cysavan.publiclib.utils.DensityUtil;
import com.cysavan.publiclib.utils.DoubleClickUtil;
import com.cysavan.publiclib.utils.LeiaBoxUtils;

public abstract class BaseFloatView extends FrameLayout {
    private static final String TAG = "BaseFloatView";
    private float xInView;
    private float yInView;
    /**
     * Raw screen position at ACTION_DOWN, compared with the latest raw position on release to tell
     * a tap from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInScreen;
    private float yInScreen;
    /**
     * Null until setParams is called, so updateViewPosition and anchorToSide throw
     * NullPointerException before then.
     */
    private WindowManager.LayoutParams mParams = null;
    private WindowManager windowManager = null;

    private int mTouchSlop;
    private FloatClickCallback mFloatClickCallback;
    /**
     * True from anchorToSide until the animation runnable clears it; onTouchEvent swallows every
     * event meanwhile.
     */
    private boolean isAnchoring = false;
    /**
     * Starts false and only setIsShowing changes it; while false, an unfinished anchor animation
     * stops on its first frame without moving the window.
     */
    private boolean isShowing = false;

    public BaseFloatView(Context context) {
        super(context);
        initView(context);
    }

    public abstract void initLayout(Context context);

    private void initView(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Runs inside the superclass constructor, so a subclass's field initializers have not yet
        // run when initLayout executes.
        initLayout(context);
    }

    /**
     * 更新悬浮窗位置
     */
    private void updateViewPosition() {


        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int x = dm.widthPixels;
        int y = dm.heightPixels;


        // Example: width 1080, rawX 900 and xInView 50 give x = 130; height 1920, rawY 1000 and
        // yInView 40 give y = 960.
        mParams.x = (int) (x - xInScreen - xInView);
        mParams.y = (int) (y - yInScreen+ yInView);
        XLog.d(TAG, "x:  " + mParams.x + "   y:  " + mParams.y);
        windowManager.updateViewLayout(this, mParams);
        // Saves the position on every accepted move, not only when the drag ends.
        SettingShared.setFloatLocation(LeiaBoxUtils.getContext(),mParams.x + "|" + mParams.y);

    }

    /**
     * 适配到窗口边缘
     */
    public void anchorToSide() {
        isAnchoring = true;
        Point outPoint = new Point();
        windowManager.getDefaultDisplay().getSize(outPoint);
        int width = outPoint.x;
        int height = outPoint.y;
        // Only which half of the display the centre lies in matters, since the first two branches
        // compute the same left target and the last two the same right target.
        int centerPoint = mParams.x + getWidth() / 2;
        int edgeMargin = DensityUtil.dp2px(getContext(), 5);
        int xAnchoringDis;
        int yAnchoringDis = 0;

        int topMargin = edgeMargin;
        // Example: width 1080, view width 100, x 300 and a 15 px margin give centre 350, at most
        // 540, so the view moves -285 to x = 15.
        if (centerPoint <= edgeMargin + getWidth() / 2) {
            xAnchoringDis = edgeMargin - mParams.x;
        } else if (centerPoint <= width / 2) {


            xAnchoringDis = -mParams.x + edgeMargin;
        } else if (centerPoint >= width - getWidth() / 2 - edgeMargin) {
            xAnchoringDis = width - mParams.x - getWidth() - edgeMargin;
        } else {
            xAnchoringDis = width - mParams.x - getWidth() - edgeMargin;
        }

        // Vertical movement happens only when the view sits above the top margin or its bottom
        // reaches within the margin of the display height; otherwise it stays 0.
        if (mParams.y < topMargin) {
            yAnchoringDis = topMargin - mParams.y;
        } else if (mParams.y + getHeight() + edgeMargin >= height) {
            yAnchoringDis = height - edgeMargin - mParams.y - getHeight();
        }
        XLog.d(TAG, "xDistance  " + xAnchoringDis + "   yDistance" + yAnchoringDis);
        int anchorTime = 0;
        // Duration follows the larger distance: 600 ms per full width, 900 ms per full height;
        // -285 of 1080 gives -158, made positive below. If both distances are 0, the duration is 0
        // and the runnable finishes on its first run.
        if (Math.abs(xAnchoringDis) > Math.abs(yAnchoringDis)) {
            anchorTime = (int) ((float) (xAnchoringDis) / width * 600);
        } else {
            anchorTime = (int) ((float) (yAnchoringDis) / height * 900);
        }


        AnchorAnimRunnable animRunnable = new AnchorAnimRunnable(Math.abs(anchorTime), xAnchoringDis, yAnchoringDis, System.currentTimeMillis());
        post(animRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An anchor animation in progress consumes the whole gesture, so a drag cannot fight the
        // animation.
        if (isAnchoring) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent v = this.getParent();
                if (v != null) {
                    v.requestDisallowInterceptTouchEvent(true);
                }
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                // Moves the window only once the pointer, in view coordinates, is more than the
                // touch slop from its down offset.
                if (Math.abs(event.getY() - yInView) > mTouchSlop || Math.abs(event.getX() - xInView) > mTouchSlop) {
                    updateViewPosition();

                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like release, so a cancelled gesture can still fire the callback
            // or snap to an edge.
            case MotionEvent.ACTION_CANCEL:
                ViewParent view = this.getParent();
                if (view != null) {
                    view.requestDisallowInterceptTouchEvent(true);
                }
                // A tap needs the release position within the touch slop of the down position on
                // both axes; anything farther is a drag.
                if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // The click is dropped when no callback is set or
                    // DoubleClickUtil.isDoubleClick(1500) returns true.
                    if (mFloatClickCallback != null && !DoubleClickUtil.isDoubleClick(1500))
                        mFloatClickCallback.onFloatClick();
                } else {
                    anchorToSide();
                }
                break;

        }
        // Returns true for every action, so this view consumes all touches it receives.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setFloatClickCallback(FloatClickCallback floatClickCallback) {
        mFloatClickCallback = floatClickCallback;
    }

    public void setParams(WindowManager.LayoutParams mParams) {
        this.mParams = mParams;
    }

    public class AnchorAnimRunnable implements Runnable {
        private final int animTime;
        private final long currentStartTime;
        private final Interpolator interpolator;
        private final int startX;
        private final int startY;
        private final int xDistance;
        private final int yDistance;

        public AnchorAnimRunnable(int animTime, int xDistance, int yDistance, long currentStartTime) {
            this.animTime = animTime;
            this.currentStartTime = currentStartTime;
            this.interpolator = new AccelerateDecelerateInterpolator();
            this.xDistance = xDistance;
            this.yDistance = yDistance;
            // The start is fixed here, so each frame is computed from this point, not from the
            // previous frame.
            this.startX = getParams(BaseFloatView.this).x;
            this.startY = getParams(BaseFloatView.this).y;
        }

        @Override
        public void run() {
            // Stops the animation and clears the anchoring flag if the view has left the
            // window.
            if (!isAttachedToWindow()) {
                setAnchoring(BaseFloatView.this, false);
                return;
            }
            // When time is up, the exact target is written if truncation left the view short; with
            // animTime 0 this branch runs at once.
            if (System.currentTimeMillis() >= currentStartTime + animTime) {
                if (getParams(BaseFloatView.this).x != startX + xDistance || getParams(BaseFloatView.this).y != startY + yDistance) {
                    getParams(BaseFloatView.this).x = startX + xDistance;
                    getParams(BaseFloatView.this).y = startY + yDistance;
                    getWindowManager(BaseFloatView.this).updateViewLayout(BaseFloatView.this, getParams(BaseFloatView.this));
                    SettingShared.setFloatLocation(LeiaBoxUtils.getContext(),getParams(BaseFloatView.this).x + "|" + getParams(BaseFloatView.this).y);
                }
                setAnchoring(BaseFloatView.this, false);
            } else {

                // Example: 79 of 158 ms gives 0.5, which the interpolator keeps at 0.5, so -285
                // becomes -142 after truncation toward zero.
                float delta = interpolator.getInterpolation((float) (System.currentTimeMillis() - currentStartTime) / animTime);
                int xMoveDistance = (int) (xDistance * delta);
                int yMoveDistance = (int) (yDistance * delta);
                XLog.d(TAG, "delta:  " + delta + "  xMoveDistance  " + xMoveDistance + "   yMoveDistance  " + yMoveDistance);
                getParams(BaseFloatView.this).x = startX + xMoveDistance;
                getParams(BaseFloatView.this).y = startY + yMoveDistance;
                // When the view is not marked as showing, the frame is computed but nothing is
                // laid out, and no further frames are posted, so the animation stops and
                // anchoring is cleared.
                if(!getIsShowing(BaseFloatView.this)){
                    setAnchoring(BaseFloatView.this, false);
                    return;
                }
                getWindowManager(BaseFloatView.this).updateViewLayout(BaseFloatView.this, getParams(BaseFloatView.this));
                SettingShared.setFloatLocation(LeiaBoxUtils.getContext(),getParams(BaseFloatView.this).x + "|" + getParams(BaseFloatView.this).y);
                // The chain ends only through a branch that clears the anchoring flag: detached,
                // finished, or not showing.
                postDelayed(this, 16);
            }
        }
    }

    /**
     * These static accessors let the inner runnable read and write the outer view's private state;
     * setAnchoring returns the value it stored.
     */
    public static WindowManager.LayoutParams getParams(BaseFloatView view) {

        return view.mParams;
    }

    public static WindowManager getWindowManager(BaseFloatView view) {
        return view.windowManager;
    }

    public static boolean setAnchoring(BaseFloatView view, boolean anchoring) {
        return view.isAnchoring = anchoring;
    }

    public static boolean getIsShowing(BaseFloatView view) {
        return view.isShowing;
    }

    public void setIsShowing( boolean isShowing) {
        this.isShowing = isShowing;
    }
}
