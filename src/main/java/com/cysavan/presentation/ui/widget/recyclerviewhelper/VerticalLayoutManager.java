package com.cysavan.presentation.ui.widget.recyclerviewhelper;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that survives the adapter's data changing under a layout pass
 * (the "Inconsistency detected" crash), by skipping that pass.
 */
public class VerticalLayoutManager extends LinearLayoutManager {

    public VerticalLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With predictive animations off, the pre-layout pass they need is skipped.
        return false;
    }
}
