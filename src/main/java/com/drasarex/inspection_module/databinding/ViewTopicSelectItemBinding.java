/*
 * Binds a layout whose root is a single TextView and exposes it twice: as the root, and as
 * itemTopicSelectText. inflate loads R.layout.view_topic_select_item, attaches it when asked, and
 * passes it to bind. bind rejects null and casts the root, so no child lookup happens and no
 * missing-view error is possible.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drasarex.inspection_module.R;

public final class ViewTopicSelectItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same object as rootView, because the root view itself carries this text.
   */
  @NonNull
  public final TextView itemTopicSelectText;

  private ViewTopicSelectItemBinding(@NonNull TextView rootView,
      @NonNull TextView itemTopicSelectText) {
    this.rootView = rootView;
    this.itemTopicSelectText = itemTopicSelectText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTopicSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTopicSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated TextView as the returned root; when attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.view_topic_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTopicSelectItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No findViewById is needed, since the root is the text view; a different root type throws
    // ClassCastException here.
    TextView itemTopicSelectText = (TextView) rootView;

    // Both constructor arguments are the same cast view.
    return new ViewTopicSelectItemBinding((TextView) rootView, itemTopicSelectText);
  }
}
