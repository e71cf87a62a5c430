/*
 * Shows a list of Topic items: BaseQuickAdapter calls convert for each row, which puts the topic's
 * name into the item_topic_select_text view of the view_topic_select_item layout.
 */
package com.drasarex.inspection_module.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasarex.inspection_module.R;
import com.drasarex.inspection_module.bean.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopicSelectAdapter extends BaseQuickAdapter<Topic, BaseViewHolder> {
    public TopicSelectAdapter(int layoutResId, @Nullable List<Topic> data) {
        super(R.layout.view_topic_select_item, data);
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, Topic s) {
        baseViewHolder.setText(R.id.item_topic_select_text, s.getName());
    }
}
