/*
 * Binds the topic_select_dialog layout: a LinearLayout root with a required TextView and a
 * required RecyclerView. Both inflate forms end in bind, which checks the two ids in turn and
 * either builds the binding or throws NullPointerException naming the first id not found. getRoot
 * returns the LinearLayout to use as the dialog's content.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drasarex.inspection_module.R;

public final class TopicSelectDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView topicTagConfirm;

  @NonNull
  public final RecyclerView topicTagRecycleView;

  private TopicSelectDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView topicTagConfirm, @NonNull RecyclerView topicTagRecycleView) {
    this.rootView = rootView;
    this.topicTagConfirm = topicTagConfirm;
    this.topicTagRecycleView = topicTagRecycleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicSelectDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopicSelectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams; the actual attach happens in addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.topic_select_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicSelectDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names the view that was not found.
    int id;
    missingId: {
      // The confirm view is looked up before the recycler view, so if both are absent the message
      // names topic_tag_confirm.
      id = R.id.topic_tag_confirm;
      TextView topicTagConfirm = rootView.findViewById(id);
      if (topicTagConfirm == null) {
        break missingId;
      }

      id = R.id.topic_tag_recycle_view;
      RecyclerView topicTagRecycleView = rootView.findViewById(id);
      if (topicTagRecycleView == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout at the top of the layout and throws ClassCastException for
      // any other root type.
      return new TopicSelectDialogBinding((LinearLayout) rootView, topicTagConfirm,
          topicTagRecycleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
