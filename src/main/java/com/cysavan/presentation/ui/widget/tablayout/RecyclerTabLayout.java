/*
 * Draws a horizontal tab strip for a ViewPager and keeps it in step with the pager.
 * setUpWithAdapter binds an Adapter, seeds its indicator position from the pager's current page
 * and registers a page listener. Each page selection stores the new position in the adapter,
 * rebinds all tabs, scrolls the strip to that tab and asks for a redraw. onDraw then finds the
 * selected tab's view and paints a 2 dp bar under it along the bottom edge, so the adapter's
 * indicator position is the state that the listener writes and the drawing reads.
 */
package com.cysavan.presentation.ui.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager, as a horizontal RecyclerView: the pager's page is underlined and
 * scrolled into view, and the adapter's tabs turn the pager.
 */
public class RecyclerTabLayout extends RecyclerView {

    /**
     * The tabs of a pager; {@link #getCurrentIndicatorPosition()} is the pager's page
     */
    public abstract static class Adapter<T extends ViewHolder> extends RecyclerView.Adapter<T> {
        /**
         * The layout reads this pager to seed the indicator and to attach its page listener.
         */
        protected final ViewPager mViewPager;
        /**
         * Adapter position of the underlined tab, written by the layout's page listener and read
         * by onDraw; it is 0 until set.
         */
        private int mIndicatorPosition;

        public Adapter(ViewPager viewPager) {
            mViewPager = viewPager;
        }

        public ViewPager getViewPager() {
            return mViewPager;
        }

        public int getCurrentIndicatorPosition() {
            return mIndicatorPosition;
        }

        public void setCurrentIndicatorPosition(int position) {
            mIndicatorPosition = position;
        }
    }

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private Adapter<?> mAdapter;

    public RecyclerTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this is cleared, and the indicator is painted in onDraw.
        setWillNotDraw(false);
        // 2 dp in pixels, truncated toward zero: at density 2.75 this gives 5 px.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(Color.rgb(0x3A, 0x7B, 0xF6));
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setUpWithAdapter(final Adapter<?> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
        // Seeds the indicator from the pager's current page, so the first draw underlines the
        // right tab before any page change.
        adapter.setCurrentIndicatorPosition(adapter.getViewPager().getCurrentItem());
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setCurrentIndicatorPosition(position);
                // Rebinds every tab so each holder can restyle itself against the new indicator
                // position.
                adapter.notifyDataSetChanged();
                smoothScrollToPosition(position);
                // The bar is drawn on this layout's own canvas, not by the tab views, so it needs
                // its own redraw.
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (mAdapter == null) return;
        LayoutManager manager = getLayoutManager();
        // findViewByPosition returns null while the selected tab is off screen, for example while
        // smoothScrollToPosition is still bringing it in, and then no bar is drawn.
        View selected = manager == null ? null : manager.findViewByPosition(mAdapter.getCurrentIndicatorPosition());
        if (selected != null) {
            // The bar spans the tab's left to right edge and fills the bottom mIndicatorHeight
            // pixels of this view.
            c.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
