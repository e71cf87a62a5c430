// Stand-in for FlowLayout's TagAdapter (com.zhy.view.flowlayout), which no registry serves: the tags
// of a TagFlowLayout and their selected look.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> data;
    private final Set<Integer> preSelected = new HashSet<>();
    TagFlowLayout owner;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }

    /**
     * Selects exactly these positions.
     */
    public void setSelectedList(Set<Integer> set) {
        preSelected.clear();
        if (set != null) {
            preSelected.addAll(set);
        }
        if (owner != null) {
            owner.changeAdapter();
        }
    }

    Set<Integer> getPreCheckedList() {
        return preSelected;
    }
}
