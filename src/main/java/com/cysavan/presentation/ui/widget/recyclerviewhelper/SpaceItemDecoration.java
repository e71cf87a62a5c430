package com.cysavan.presentation.ui.widget.recyclerviewhelper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even space around the items of a grid: half the space on each side of an item, so neighbours are
 * a whole space apart. With edge 1 the outer edges get the space too.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mEdge;

    public SpaceItemDecoration(int space, int edge) {
        mSpace = space;
        mEdge = edge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Integer halving. An odd space loses a pixel; for example, 9 gives 4 per side and 8
        // between neighbours.
        int half = mSpace / 2;
        outRect.set(half, half, half, half);
        if (mEdge == 1) {
            // Parent padding of half a space makes the outer edges a whole space; with clipping
            // off, items scroll through that padding. This runs for every item.
            parent.setPadding(half, half, half, half);
            parent.setClipToPadding(false);
        }
    }
}
