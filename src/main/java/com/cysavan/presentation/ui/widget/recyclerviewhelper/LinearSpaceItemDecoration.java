/*
 * Gives every item of a list the same margins on each side, taken from the constructor, so two
 * neighbouring items are apart by the sum of their facing margins, for example bottom 8 plus top 8
 * gives 16.
 */
package com.cysavan.presentation.ui.widget.recyclerviewhelper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fixed space on each side of every item of a list
 */
public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft;
    private final int mRight;
    private final int mTop;
    private final int mBottom;

    public LinearSpaceItemDecoration(int left, int right, int top, int bottom) {
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom, while the constructor takes left, right, top,
        // bottom.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
