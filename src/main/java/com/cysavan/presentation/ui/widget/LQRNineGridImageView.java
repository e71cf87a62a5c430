/*
 * Builds a group avatar from a list of items: setImagesData clears the inner frame, grows a cache
 * of image views through the adapter until it covers up to nine items, adds that many back and has
 * the adapter draw each item, then onLayout places them in a centred grid. Views are reused across
 * calls and the shown code only ever adds to the cache. The adapter must be set before the data,
 * or no views are made.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.cysavan.presentation.ui.adapter.LQRNineGridImageViewAdapter;
import com.cysavan.publiclib.widget.NiceImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A group avatar: up to nine images in a square grid (one fills it, two to four make 2x2, more
 * make 3x3), each drawn by the adapter.
 */
public class LQRNineGridImageView extends CardView {

    private static final int MAX_COUNT = 9;
    /**
     * Inner frame that holds the cells; the card itself holds only this frame.
     */
    private final FrameLayout mGrid;
    /**
     * Views kept between calls so a new data set reuses those already made.
     */
    private final List<NiceImageView> mImageViews = new ArrayList<>();
    private LQRNineGridImageViewAdapter<?> mAdapter;
    private List<?> mImagesData = new ArrayList<>();
    private int mGap;

    public LQRNineGridImageView(Context context) {
        this(context, null);
    }

    public LQRNineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap between cells is 1dp truncated to whole pixels, e.g. 3 at density 3.0.
        mGap = (int) getResources().getDisplayMetrics().density;
        mGrid = new FrameLayout(context);
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LQRNineGridImageViewAdapter<?> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(LQRNineGridImageViewAdapter<?> adapter) {
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public void setImagesData(List<?> data) {
        mImagesData = data == null ? new ArrayList<>() : data;
        // Items past the ninth are ignored.
        int count = Math.min(mImagesData.size(), MAX_COUNT);
        mGrid.removeAllViews();
        // Without an adapter no views are created, so the loop below adds nothing.
        while (mImageViews.size() < count && mAdapter != null) {
            mImageViews.add(mAdapter.generateImageView(getContext()));
        }
        for (int i = 0; i < count && i < mImageViews.size(); i++) {
            NiceImageView imageView = mImageViews.get(i);
            mGrid.addView(imageView);
            ((LQRNineGridImageViewAdapter<Object>) mAdapter).onDisplayImage(getContext(), imageView, mImagesData.get(i));
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = mGrid.getChildCount();
        if (count == 0) return;
        // Five items give 3 columns and rows = (5 + 2) / 3 = 2.
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        int size = Math.min(mGrid.getWidth(), mGrid.getHeight());
        // With a size of 100, a gap of 2 and 3 columns, cell = (100 - 4) / 3 = 32.
        int cell = (size - mGap * (columns - 1)) / columns;
        // Centres the rows vertically: 2 rows of 32 with one gap of 2 give (100 - 64 - 2) / 2 =
        // 17.
        int offsetY = (size - rows * cell - (rows - 1) * mGap) / 2;
        for (int i = 0; i < count; i++) {
            View child = mGrid.getChildAt(i);
            int row = i / columns;
            // The last row may be short and is centred on its own: with five items row 1 holds 2,
            // so offsetX = (100 - 64 - 2) / 2 = 17, while a full row gets (100 - 96 - 4) / 2 = 0.
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int offsetX = (size - inRow * cell - (inRow - 1) * mGap) / 2;
            int col = i - row * columns;
            int l = offsetX + col * (cell + mGap);
            int t = offsetY + row * (cell + mGap);
            // Children are measured here at the cell size, which only this pass computes.
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            child.layout(l, t, l + cell, t + cell);
        }
    }
}
