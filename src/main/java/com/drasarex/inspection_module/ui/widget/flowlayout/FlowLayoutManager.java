/*
 * Places items left to right and wraps to a new line when the next item would pass the right
 * padding. Each layout pass rebuilds every view from the recycler, and after the first pass that
 * has items and a measured height it posts one report to the listener: how many items and lines
 * fit in the height, then the total number of lines.
 */
package com.drasarex.inspection_module.ui.widget.flowlayout;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays its items out left to right, wrapping into new lines. After the first layout with items it
 * tells its listener how many items and lines fit in its height, then how many lines all items
 * take.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    public interface ChildLayoutListener {
        void onLayout(int lineMaxItem, int lineSize);

        void end(int totalLine);
    }

    private ChildLayoutListener childLayoutListener;
    /**
     * Set after one report; only setChildLayoutListener clears it, which lets the next layout
     * report again.
     */
    private boolean reported;

    public void setChildLayoutListener(ChildLayoutListener childLayoutListener) {
        this.childLayoutListener = childLayoutListener;
        reported = false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = itemCount > 0 ? 1 : 0;
        int fitItems = 0;
        int fitLines = 0;
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            // Widths 120, 120, 120 in a 300 px row give x 0 and 120 on line one; the third needs
            // 360 > 300, so it wraps. The x > left test keeps an item wider than the row alone on
            // its own line instead of wrapping forever.
            if (x + w > right && x > left) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
                lines++;
            }
            layoutDecorated(view, x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
            // An item fits when its bottom stays within the bottom padding, and the first item
            // always counts, so fitItems is at least 1 when items exist.
            if (y + h <= bottom || fitItems == 0) {
                fitItems++;
                fitLines = lines;
            }
        }
        // Height 0 means the view is not yet measured, so the report waits for a later pass.
        if (childLayoutListener != null && itemCount > 0 && getHeight() > 0 && !reported) {
            reported = true;
            // told after this layout pass, since the listener may change the views
            ChildLayoutListener listener = childLayoutListener;
            int items = fitItems, fit = fitLines, total = lines;
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onLayout(items, fit);
                listener.end(total);
            });
        }
    }
}
