/*
 * Three-button menu (arrow, circle, brush) that fans the circle and brush out from the arrow and
 * folds them back with a 200 ms slide. On the first spread, initData records each button's
 * laid-out x and stacks the circle and brush on the arrow. spread shows every view and animates
 * translationX to 0. shrink animates the buttons back onto the arrow and hides the menu once the
 * animation time has passed. A click passes the button's id to the registered ExpandedItemClick.
 */
package com.cysavan.presentation.ui.widget.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton;

/**
 * 展开来的菜单布局
 */
public class ExpandedMenu extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "ExpandedMenu";
    private View rootLayout;
    private View view;
    private HiAlphaImageTextButton arrow;
    private HiAlphaImageTextButton circle;
    private HiAlphaImageTextButton brush;
    /**
     * Set true when spread is called and false at the start of shrink, not when an animation
     * finishes.
     */
    private boolean isOpen = false;
    private ExpandedItemClick expandedItemClick;
    /**
     * Laid-out x positions captured by initData, used as the target offsets in shrink.
     */
    private float arrowX;
    private float circleX;
    private float brushX;

    public interface ExpandedItemClick {
        void processNewOperation(int operation);
    }

    public ExpandedMenu(Context context) {
        this(context, null);
    }

    public ExpandedMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        setListener();
    }

    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.expanded_menu, this);
        rootLayout = view.findViewById(R.id.root);
        arrow = view.findViewById(R.id.arrow);
        circle = view.findViewById(R.id.circle);
        brush = view.findViewById(R.id.brush);
    }

    /**
     * Runs after the shrink slide so that the buttons are hidden only once they have stacked on
     * the arrow.
     */
    private void hideMenu() {
        circle.clearAnimation();
        brush.clearAnimation();
        rootLayout.setVisibility(GONE);
        arrow.setVisibility(GONE);
        circle.setVisibility(GONE);
        brush.setVisibility(GONE);
    }

    private void initData() {
        // All three fields start at 0, so the first call always captures positions. Later calls
        // return once circle and brush differ from the arrow. If the views are not yet laid out,
        // getX returns 0 and the capture repeats on the next spread.
        if (Math.abs(arrowX - circleX) > 0 && Math.abs(arrowX - brushX) > 0) {
            return;
        }
        arrowX = arrow.getX();
        circleX = circle.getX();
        brushX = brush.getX();

        // 收起状态下所有按钮都叠放在arrow的位置
        arrow.setX(arrowX);
        // setX works through translationX, so each button's translationX becomes arrowX minus its
        // left edge, and animating back to 0 returns it to its own place.
        circle.setX(arrowX);
        brush.setX(arrowX);
    }

    private void setListener() {
        arrow.setOnClickListener(this);
        circle.setOnClickListener(this);
        brush.setOnClickListener(this);
    }

    public void setExpandedItemClick(ExpandedItemClick expandedItemClick) {
        this.expandedItemClick = expandedItemClick;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void spread() {
        initData();

        rootLayout.setVisibility(VISIBLE);
        arrow.setVisibility(VISIBLE);
        circle.setVisibility(VISIBLE);
        brush.setVisibility(VISIBLE);

        isOpen = true;

        // A single target value animates from the current translationX, which is the arrow's spot
        // when collapsed, to the button's laid-out position.
        ObjectAnimator objectAnimatorCircle = ObjectAnimator.ofFloat(circle, "translationX", 0);
        ObjectAnimator objectAnimatorBrush = ObjectAnimator.ofFloat(brush, "translationX", 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(objectAnimatorCircle, objectAnimatorBrush);
        animatorSet.start();

    }


    public void shrink() {
        isOpen = false;

        // The target offset puts each button back at the arrow's x. For example, a circle laid out
        // 120 px right of the arrow moves to -120.
        ObjectAnimator objectAnimatorCircle = ObjectAnimator.ofFloat(circle, "translationX", arrowX - circleX);
        ObjectAnimator objectAnimatorBrush = ObjectAnimator.ofFloat(brush, "translationX", arrowX - brushX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(objectAnimatorCircle, objectAnimatorBrush);
        animatorSet.start();

        long delay = animatorSet.getDuration();
        // Hiding waits for the full animation duration so the slide is seen before the views
        // disappear.
        postDelayed(() -> hideMenu(), delay);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The clicked view's own id is passed on, and clicks are dropped when no listener is set.
        switch (v.getId()) {
            case R.id.arrow:
                if (expandedItemClick != null) {
                    expandedItemClick.processNewOperation(R.id.arrow);
                }
                break;
            case R.id.circle:
                if (expandedItemClick != null) {
                    expandedItemClick.processNewOperation(R.id.circle);
                }
                break;
            case R.id.brush:
                if (expandedItemClick != null) {
                    expandedItemClick.processNewOperation(R.id.brush);
                }
                break;
        }
    }
}
