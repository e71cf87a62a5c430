/*
 * getItemOffsets reserves a header's height above the first row of each group and a divider's
 * height above the others; onDrawOver then paints those headers and dividers over the rows. When
 * sticky is on it finally paints one more header at the top of the list, named after the first
 * visible row that has a group name, and moves it up as the next group's first row reaches it. All
 * group names come from the listener, by position counted after the skipped header rows.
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
 * Group headers over a vertical list: a row whose group name differs from the row before starts a
 * group and gets a header with the name above it; other rows get a divider. With sticky on, the
 * header of the group at the top stays pinned. The first headerCount rows are left plain.
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {

    public interface GroupListener {
        /** The group name of the row, or null when the row starts no group */
        String getGroupName(int position);
    }

    private final GroupListener mListener;
    private final Paint mGroupPaint = new Paint();
    private final Paint mDividePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mGroupHeight = 80;
    private int mDivideHeight = 0;
    private int mTextSideMargin = 10;
    /**
     * Positions are shifted down by this count, so the listener sees 0 for the first row after the
     * skipped ones.
     */
    private int mHeaderCount = 0;
    private boolean mSticky = true;

    private StickyDecoration(GroupListener listener) {
        mListener = listener;
    }

    private String groupName(int realPosition) {
        // A negative position reports no group, so the row before the first counted row never
        // matches a name.
        return realPosition < 0 ? null : mListener.getGroupName(realPosition);
    }

    private boolean isFirstInGroup(int realPosition) {
        String name = groupName(realPosition);
        if (name == null) return false;
        // A row whose previous row has a null name starts a group whenever its own name is not
        // null.
        return realPosition == 0 || !TextUtils.equals(name, groupName(realPosition - 1));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view with no adapter position gives a negative value here as well and gets no offset.
        int realPosition = parent.getChildAdapterPosition(view) - mHeaderCount;
        if (realPosition < 0) return;
        outRect.top = isFirstInGroup(realPosition) ? mGroupHeight : mDivideHeight;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Drawn over the rows, so the pinned header covers the content scrolled beneath it.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        String stickyName = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int realPosition = parent.getChildAdapterPosition(child) - mHeaderCount;
            if (realPosition < 0) continue;
            // Ends up as the name of the first visible counted row whose name is not null; a null
            // name taken from the first child is replaced by later ones.
            if (i == 0 || stickyName == null) stickyName = groupName(realPosition);
            if (isFirstInGroup(realPosition)) {
                int bottom = child.getTop();
                drawHeader(c, left, bottom - mGroupHeight, right, bottom, groupName(realPosition));
            } else if (mDivideHeight > 0) {
                c.drawRect(left, child.getTop() - mDivideHeight, right, child.getTop(), mDividePaint);
            }
        }
        if (mSticky && stickyName != null && parent.getChildCount() > 0) {
            View first = parent.getChildAt(0);
            int realPosition = parent.getChildAdapterPosition(first) - mHeaderCount;
            if (realPosition >= 0) {
                // The pinned band normally spans from 0 to the group height at the top of the list
                // view.
                int bottom = mGroupHeight;
                // the next group's header pushes the pinned one up
                String next = realPosition + 1 < state.getItemCount() - mHeaderCount
                        ? groupName(realPosition + 1) : null;
                // When the next row starts another group and the first child's bottom is above the
                // band's height, the band's bottom follows that child; with height 80 and a child
                // bottom of 50 the band is drawn from -30 to 50.
                if (next != null && !TextUtils.equals(next, stickyName) && first.getBottom() < mGroupHeight) {
                    bottom = first.getBottom();
                }
                drawHeader(c, left, bottom - mGroupHeight, right, bottom, stickyName);
            }
        }
    }

    private void drawHeader(Canvas c, int left, int top, int right, int bottom, String name) {
        c.drawRect(left, top, right, bottom, mGroupPaint);
        // A null name paints the background alone.
        if (name == null) return;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(name, left + mTextSideMargin, baseline, mTextPaint);
    }

    /**
     * Each setter writes straight into the decoration made by init, and build returns that same
     * object.
     */
    public static class Builder {
        private final StickyDecoration mDecoration;

        private Builder(GroupListener listener) {
            mDecoration = new StickyDecoration(listener);
        }

        public static Builder init(GroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupBackground(int color) {
            mDecoration.mGroupPaint.setColor(color);
            return this;
        }

        public Builder setGroupHeight(int height) {
            mDecoration.mGroupHeight = height;
            return this;
        }

        public Builder setDivideColor(int color) {
            mDecoration.mDividePaint.setColor(color);
            return this;
        }

        public Builder setDivideHeight(int height) {
            mDecoration.mDivideHeight = height;
            return this;
        }

        public Builder setGroupTextColor(int color) {
            mDecoration.mTextPaint.setColor(color);
            return this;
        }

        public Builder setGroupTextSize(int size) {
            mDecoration.mTextPaint.setTextSize(size);
            return this;
        }

        public Builder setTextSideMargin(int margin) {
            mDecoration.mTextSideMargin = margin;
            return this;
        }

        public Builder setHeaderCount(int count) {
            mDecoration.mHeaderCount = count;
            return this;
        }

        public Builder setSticky(boolean sticky) {
            mDecoration.mSticky = sticky;
            return this;
        }

        public StickyDecoration build() {
            return mDecoration;
        }
    }
}
