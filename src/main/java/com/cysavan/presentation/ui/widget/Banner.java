/*
 * Wraps a ViewPager and a row of indicator dots in a FrameLayout. setAdapter stores the page count
 * and builds a pager adapter that inflates one layout per page and lets the caller's Adapter fill
 * it with the real index. It also rebuilds one dot per page. The internal page listener reduces
 * pager positions modulo the count before colouring the dots and forwarding to the listener from
 * setOnPageChangeListener, so callers see indexes from 0 to count-1.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages inflated from one layout and filled by an adapter, with a row of dots for the current
 * page. With loop on, the last page is followed by the first.
 */
public class Banner extends FrameLayout {

    public interface Adapter {
        void fillBannerItem(View view, int position);
    }

    /**
     * In loop mode the pager reports count times this many pages, and the real page is the
     * position modulo count. Example: 3 pages give 3000 positions, and position 1501 shows page 1.
     */
    private static final int LOOP_FACTOR = 1000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private int mCount;
    private boolean mLoop;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(24);
        addView(mIndicator, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // mCount > 0 guards the modulo, which throws on zero.
                if (mPageChangeListener != null && mCount > 0) {
                    mPageChangeListener.onPageScrolled(position % mCount, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mCount == 0) return;
                updateIndicator(position % mCount);
                if (mPageChangeListener != null) mPageChangeListener.onPageSelected(position % mCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mPageChangeListener != null) mPageChangeListener.onPageScrollStateChanged(state);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(final int layoutRes, boolean loop, int count, final Adapter adapter) {
        mCount = count;
        // Looping needs at least two pages; with one page or none the pager has no loop.
        mLoop = loop && count > 1;
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mLoop ? mCount * LOOP_FACTOR : mCount;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
                // Each page is inflated fresh, and the view itself is returned as the key object
                // that isViewFromObject compares.
                adapter.fillBannerItem(view, position % mCount);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            // Each dot is 6dp square with 4dp on each side, which gives 14dp per page in the row.
            lp.leftMargin = lp.rightMargin = dp(4);
            mIndicator.addView(dot, lp);
        }
        // Starts mid-range without animation. mCount * 500 is a multiple of mCount, so the first
        // page shows with room to swipe either way.
        if (mLoop) mViewPager.setCurrentItem(mCount * LOOP_FACTOR / 2, false);
        // The zero check avoids a modulo by zero when no pages are set.
        updateIndicator(mCount == 0 ? 0 : mViewPager.getCurrentItem() % mCount);
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // A new oval is made for each dot on every call: white for the selected index and grey
            // for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? Color.WHITE : Color.GRAY);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void hideIndicator() {
        mIndicator.setVisibility(View.GONE);
    }

    public void showIndicator() {
        mIndicator.setVisibility(View.VISIBLE);
    }
}
