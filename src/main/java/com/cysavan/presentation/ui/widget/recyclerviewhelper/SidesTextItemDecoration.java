/*
 * Reserves space above rows and paints beneath them: above the first row of each group a band with
 * that row's left and right texts, above the other rows an optional divider. Group names and texts
 * come from the listener by adapter position. The Builder writes paints and sizes straight into
 * one instance, so settings made after getItemDecoration still take effect. getItemOffsets and
 * onDraw share the footer and first-in-group tests, so the space reserved matches what is drawn.
 */
package com.cysavan.presentation.ui.widget.recyclerviewhelper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Group headers over a vertical list, each with a text at its left and one at its right (for
 * example a date and a year). A row whose group name differs from the row before starts a group;
 * the last footerCount rows are left plain.
 */
public class SidesTextItemDecoration extends RecyclerView.ItemDecoration {

    public interface BaseItemDecorationListener {
        String getGroupName(int position);

        String getLeftText(int position);

        String getRightText(int position);
    }

    private final BaseItemDecorationListener mListener;
    private final Paint mGroupPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    private final Paint mLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes in pixels; the divider height defaults to 0, which gives plain rows no space and no
     * divider.
     */
    private int mGroupHeight = 80;
    private int mDividerHeight = 0;
    private int mLeftTextPadding = 10;
    private int mRightTextPadding = 10;
    private int mFirstGroupTopPadding = 0;
    private int mFooterCount = 0;

    private SidesTextItemDecoration(BaseItemDecorationListener listener) {
        mListener = listener;
        mRightPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * A row with a null or empty group name starts no group; otherwise it starts one at position 0
     * or when its name differs from the row before, so names A, A, B give bands at 0 and 2.
     */
    private boolean isFirstInGroup(int position) {
        String name = mListener.getGroupName(position);
        if (TextUtils.isEmpty(name)) return false;
        return position == 0 || !TextUtils.equals(name, mListener.getGroupName(position - 1));
    }

    private boolean isFooter(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // No adapter, a view with no adapter position (-1) and the last mFooterCount rows all
        // count as footers; with 10 items and a footer count of 2, positions 8 and 9 stay plain.
        return adapter == null || position < 0 || position >= adapter.getItemCount() - mFooterCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (isFooter(parent, position)) return;
        if (isFirstInGroup(position)) {
            // The first row adds the first-group padding above its band.
            outRect.top = mGroupHeight + (position == 0 ? mFirstGroupTopPadding : 0);
        } else {
            // Other rows get room for the divider, zero by default.
            outRect.top = mDividerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isFooter(parent, position)) continue;
            // The band is drawn in the space above the child's top that getItemOffsets reserved;
            // the first-group padding lies above the band and is not painted.
            int bottom = child.getTop();
            if (isFirstInGroup(position)) {
                int top = bottom - mGroupHeight;
                c.drawRect(left, top, right, bottom, mGroupPaint);
                Paint.FontMetrics fm = mLeftPaint.getFontMetrics();
                // Centres the text in the band: ascent is negative, so subtracting half of ascent
                // plus descent moves the baseline down from the middle; both texts use the left
                // paint's metrics.
                float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2;
                c.drawText(mListener.getLeftText(position), left + mLeftTextPadding, baseline, mLeftPaint);
                // The right paint is right-aligned, so this x is where the right text ends.
                c.drawText(mListener.getRightText(position), right - mRightTextPadding, baseline, mRightPaint);
            } else if (mDividerHeight > 0) {
                c.drawRect(left, bottom - mDividerHeight, right, bottom, mDividerPaint);
            }
        }
    }

    /**
     * Each setter writes into the one decoration made in the constructor, and getItemDecoration
     * hands back that same object.
     */
    public static class Builder {
        private final SidesTextItemDecoration mDecoration;

        public Builder(BaseItemDecorationListener listener) {
            mDecoration = new SidesTextItemDecoration(listener);
        }

        public Builder setGroupColor(int color) {
            mDecoration.mGroupPaint.setColor(color);
            return this;
        }

        public Builder setGroupHeight(int height) {
            mDecoration.mGroupHeight = height;
            return this;
        }

        public Builder setDividerColor(int color) {
            mDecoration.mDividerPaint.setColor(color);
            return this;
        }

        public Builder setDividerHeight(int height) {
            mDecoration.mDividerHeight = height;
            return this;
        }

        public Builder setLeftTextColor(int color) {
            mDecoration.mLeftPaint.setColor(color);
            return this;
        }

        public Builder setLeftTextSize(int size) {
            mDecoration.mLeftPaint.setTextSize(size);
            return this;
        }

        public Builder setRightTextColor(int color) {
            mDecoration.mRightPaint.setColor(color);
            return this;
        }

        public Builder setRightTextSize(int size) {
            mDecoration.mRightPaint.setTextSize(size);
            return this;
        }

        public Builder setLeftTextPadding(int padding) {
            mDecoration.mLeftTextPadding = padding;
            return this;
        }

        public Builder setRightTextPadding(int padding) {
            mDecoration.mRightTextPadding = padding;
            return this;
        }

        public Builder setFirstGroupTopPadding(int padding) {
            mDecoration.mFirstGroupTopPadding = padding;
            return this;
        }

        public Builder setFooterCount(int count) {
            mDecoration.mFooterCount = count;
            return this;
        }

        public SidesTextItemDecoration getItemDecoration() {
            return mDecoration;
        }
    }
}
