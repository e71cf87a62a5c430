/*
 * A PopupWindow that is focusable, wraps its content, has a transparent background and closes on
 * an outside touch. showAtAnchorView measures the content, turns the two position constants into
 * offsets from the anchor's bottom left and shows it as a drop-down. Both show paths first dim the
 * activity window to the builder's alpha, and the dismiss callback puts full alpha back before the
 * caller's listener runs. calculatePopWindowPos is a separate static helper that returns screen
 * coordinates for showAtLocation.
 */
package com.cysavan.presentation.ui.widget.smartpopupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.widget.PopupWindowCompat;

/**
 * A popup placed by its anchor: {@link VerticalPosition} and {@link HorizontalPosition} say where,
 * x and y move it further. It closes on an outside touch and can dim the screen behind it.
 */
public class SmartPopupWindow extends android.widget.PopupWindow {

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The alpha the activity window takes while the popup shows; at 1 or more setWindowAlpha does
     * nothing, on show or on dismiss.
     */
    private float mAlpha = 1f;
    private DismissListener mDismissListener;

    private SmartPopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // This restore step takes the platform's dismiss-listener slot; callers hook in through
        // setDismissListener instead.
        super.setOnDismissListener(() -> {
            setWindowAlpha(1f);
            if (mDismissListener != null) mDismissListener.onDismiss();
        });
    }

    public static class Builder {
        private final View mContentView;
        private float mAlpha = 1f;

        private Builder(View contentView) {
            mContentView = contentView;
        }

        public static Builder build(View contentView) {
            return new Builder(contentView);
        }

        /** The alpha of the screen behind while the popup shows */
        public Builder setAlpha(float alpha) {
            mAlpha = alpha;
            return this;
        }

        public SmartPopupWindow createPopupWindow() {
            SmartPopupWindow window = new SmartPopupWindow(mContentView);
            // Sets the alpha after construction, because the private constructor takes only the
            // content.
            window.mAlpha = mAlpha;
            return window;
        }
    }

    public void setDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    private Window activityWindow() {
        Context context = getContentView().getContext();
        // Unwraps wrapper contexts until an Activity turns up; a context not backed by one, such
        // as the application, gives null and so no dimming.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }

    private void setWindowAlpha(float alpha) {
        // With no dimming set, dismiss leaves the window alone as well.
        if (mAlpha >= 1f) return;
        Window window = activityWindow();
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public void showAtAnchorView(View anchor, int verticalPos, int horizontalPos) {
        showAtAnchorView(anchor, verticalPos, horizontalPos, 0, 0, true);
    }

    public void showAtAnchorView(View anchor, int verticalPos, int horizontalPos, boolean fitInScreen) {
        showAtAnchorView(anchor, verticalPos, horizontalPos, 0, 0, fitInScreen);
    }

    public void showAtAnchorView(View anchor, int verticalPos, int horizontalPos, int x, int y) {
        showAtAnchorView(anchor, verticalPos, horizontalPos, x, y, true);
    }

    /**
     * Shows the popup beside the anchor; x and y are offsets from the chosen place
     */
    public void showAtAnchorView(View anchor, int verticalPos, int horizontalPos, int x, int y, boolean fitInScreen) {
        // With clipping on, the platform keeps the window within the screen; false lets it extend
        // past the edges.
        setClippingEnabled(fitInScreen);
        View content = getContentView();
        // Measures exactly when a fixed size was set and without limits otherwise, so the width
        // and height below are the content's real size.
        content.measure(makeSpec(getWidth()), makeSpec(getHeight()));
        int width = getWidth() > 0 ? getWidth() : content.getMeasuredWidth();
        int height = getHeight() > 0 ? getHeight() : content.getMeasuredHeight();
        // offsets from the anchor's bottom left, where showAsDropDown puts the popup
        switch (verticalPos) {
            // The popup's bottom meets the anchor's top: anchor 100 and popup 300 tall give y
            // -400.
            case VerticalPosition.ABOVE:
                y -= anchor.getHeight() + height;
                break;
            // The popup's top is level with the anchor's top.
            case VerticalPosition.ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            // Centres on the anchor: anchor 100 and popup 300 give -200, so the popup spans -200
            // to 100 around the anchor's middle at -50.
            case VerticalPosition.CENTER:
                y -= anchor.getHeight() / 2 + height / 2;
                break;
            // The bottom edges are level.
            case VerticalPosition.ALIGN_BOTTOM:
                y -= height;
                break;
            // Any other value leaves the popup directly under the anchor.
            default:
                break;
        }
        switch (horizontalPos) {
            // The popup's right edge meets the anchor's left edge.
            case HorizontalPosition.LEFT:
                x -= width;
                break;
            // The popup starts at the anchor's right edge.
            case HorizontalPosition.RIGHT:
                x += anchor.getWidth();
                break;
            // Centres horizontally: anchor 200 and popup 120 wide add 40.
            case HorizontalPosition.CENTER:
                x += (anchor.getWidth() - width) / 2;
                break;
            // The right edges are level.
            case HorizontalPosition.ALIGN_RIGHT:
                x += anchor.getWidth() - width;
                break;
            // Any other value lines up the left edges.
            default:
                break;
        }
        // Dims before showing; the dismiss callback undoes it.
        setWindowAlpha(mAlpha);
        PopupWindowCompat.showAsDropDown(this, anchor, x, y, Gravity.NO_GRAVITY);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims on this show path as well, so every dismiss has something to restore.
        setWindowAlpha(mAlpha);
        super.showAtLocation(parent, gravity, x, y);
    }

    private static int makeSpec(int size) {
        // A positive size is measured exactly; the negative WRAP_CONTENT and MATCH_PARENT values
        // give an unconstrained measure.
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * The screen position for showAtLocation(Gravity.TOP | Gravity.START) that puts the content
     * below the anchor, or above it when there is no room below; lined up with the anchor by
     * align ({@link HorizontalAlign}).
     */
    public static int[] calculatePopWindowPos(View anchor, View contentView, int align) {
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        // Measures with no limits, so the width and height are the content's natural size.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();
        // Goes above when the room below the anchor is less than the content's height: screen
        // 1920, anchor top 1700 and height 100 leave 120, so content 300 tall is placed at y 1400.
        boolean above = screenHeight - anchorLoc[1] - anchor.getHeight() < height;
        int y = above ? anchorLoc[1] - height : anchorLoc[1] + anchor.getHeight();
        int x;
        switch (align) {
            case HorizontalAlign.ALIGN_CENTER:
                x = anchorLoc[0] + (anchor.getWidth() - width) / 2;
                break;
            case HorizontalAlign.ALIGN_RIGHT:
                x = anchorLoc[0] + anchor.getWidth() - width;
                break;
            // Any other align lines up the left edges.
            default:
                x = anchorLoc[0];
                break;
        }
        return new int[]{x, y};
    }
}
