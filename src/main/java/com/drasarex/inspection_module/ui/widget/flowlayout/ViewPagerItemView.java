/*
 * Builds one pager page: a recycler laid out by FlowLayoutManager with a 10 dp gap, and a
 * FlowAdapter holding the items and the selected topic id. invalidate swaps in a new adapter for
 * new items, while notifyDataChange keeps the items and only moves the selection.
 */
package com.drasarex.inspection_module.ui.widget.flowlayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.drasarex.inspection_module.databinding.ViewpagerItemBinding;
import com.drasarex.inspection_module.ui.widget.FlowAdapter;
import com.drasarex.inspection_module.ui.widget.ShowItem;

import java.util.List;

/**
 * One page of topic chips in the filter dialog.
 */
public class ViewPagerItemView {
    private final Context context;
    private final ViewpagerItemBinding binding;
    private final FlowLayoutManager layoutManager = new FlowLayoutManager();
    private FlowAdapter adapter;

    public ViewPagerItemView(Context context, List<ShowItem> items, long selectTopicId,
                             FlowAdapter.OnTopicSelectListener listener) {
        this.context = context;
        binding = ViewpagerItemBinding.inflate(LayoutInflater.from(context));
        binding.item.setLayoutManager(layoutManager);
        // 10 dp in pixels for this screen: 30 px at density 3.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        binding.item.addItemDecoration(new SpaceItemDecoration(space));
        invalidate(items, selectTopicId, listener);
    }

    public View getView() {
        return binding.getRoot();
    }

    /**
     * Setting a listener resets the manager's report, so it fires once more after the next layout.
     */
    public void setChildLayoutListener(FlowLayoutManager.ChildLayoutListener listener) {
        layoutManager.setChildLayoutListener(listener);
    }

    /**
     * Shows these items in place of the earlier ones.
     */
    public void invalidate(List<ShowItem> items, long selectTopicId, FlowAdapter.OnTopicSelectListener listener) {
        // A new adapter replaces the old one rather than updating it.
        adapter = new FlowAdapter(context, items, selectTopicId, listener);
        binding.item.setAdapter(adapter);
    }

    public void notifyDataChange(long selectTopicId) {
        // The adapter is set in the constructor, so this always has one; the item list stays the
        // same.
        adapter.setSelectTopId(selectTopicId);
        adapter.notifyDataSetChanged();
    }
}
