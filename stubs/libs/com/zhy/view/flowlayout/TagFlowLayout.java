// Stand-in for FlowLayout's TagFlowLayout (com.zhy.view.flowlayout), which no registry serves: a
// FlowLayout of the adapter's tags; a click toggles a tag's selection and reports the selected set.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter<?> adapter;
    private OnSelectListener onSelectListener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.owner = this;
        changeAdapter();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void changeAdapter() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.getPreCheckedList());
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = ((TagAdapter) adapter).getView(this, i, adapter.getItem(i));
            final int position = i;
            view.setOnClickListener(v -> toggle(position, v));
            addView(view);
            show(position, view);
        }
    }

    private void toggle(int position, View view) {
        if (!selected.remove(position)) {
            selected.add(position);
        }
        show(position, view);
        if (onSelectListener != null) {
            onSelectListener.onSelected(new HashSet<>(selected));
        }
    }

    private void show(int position, View view) {
        view.setSelected(selected.contains(position));
        if (selected.contains(position)) {
            adapter.onSelected(position, view);
        } else {
            adapter.unSelected(position, view);
        }
    }
}
