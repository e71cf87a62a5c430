/*
 * Shows a list of ShowItem entries as clickable text chips in a RecyclerView and marks one as
 * selected by matching each item's topicTd against the stored selectTopId. Binding paints each row
 * as selected or unselected. A click stores the item's id, tells the optional listener and redraws
 * every row, so only rows sharing that id are highlighted. clearSelect resets the id to -1, while
 * setSelectTopId only stores a value that rows show on their next bind.
 */
package com.drasarex.inspection_module.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drasarex.inspection_module.R;

import java.util.List;

public class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ShowItem> list;
    /**
     * -1 means nothing is selected, though an item whose topicTd is -1 would also match it.
     */
    private long selectTopId = -1;
    private OnTopicSelectListener onTopicSelectListener;

    public void clearSelect() {
        selectTopId = -1;
        notifyDataSetChanged();
    }

    public interface OnTopicSelectListener {
        void onTopicSelect(long beforeTopicId, long topicId);
    }

    public FlowAdapter(Context context, List<ShowItem> list, long selectTopId, OnTopicSelectListener onTopicSelectListener) {
        this.list = list;
        this.context = context;
        this.selectTopId = selectTopId;
        this.onTopicSelectListener = onTopicSelectListener;
    }

    public void setSelectTopId(long selectTopId) {
        this.selectTopId = selectTopId;
    }



    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The cast holds because onCreateViewHolder only ever creates MyHolder instances.
        MyHolder myHolder = (MyHolder) holder;
        TextView source = myHolder.text;
        source.setBackgroundResource(R.drawable.selector_topic_select);
        source.setText(list.get(position).des);
        // The selected row gets the highlight text colour and the stroked background. Every other
        // row is reset explicitly because recycled holders keep the styling of the item they
        // showed before.
        if (selectTopId == list.get(position).topicTd) {
            myHolder.text.setTextColor(Color.parseColor("#4266F5"));
            myHolder.text.setBackgroundResource(R.drawable.bg_round_30_f5f6fc_stroke_1);
        } else {
            myHolder.text.setTextColor(Color.parseColor("#333333"));
            myHolder.text.setBackgroundResource(R.drawable.bg_round_30_33ccd3f1);
        }
        myHolder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTopId = list.get(position).topicTd;
                if (onTopicSelectListener != null) {
                    onTopicSelectListener.onTopicSelect(selectTopId, list.get(position).topicTd);
                }
                // Redraws all rows, not just two, because the position of the previously selected
                // row is not tracked.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(View.inflate(context, R.layout.flow_item, null));
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public MyHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.flow_text);
        }
    }
}
