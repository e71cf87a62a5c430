/*
 * Wraps a layout whose root is one TextView and exposes no other views. inflate loads
 * R.layout.view_topic_item, adds it to the parent only when attachToParent is true, and then calls
 * bind. bind throws for a null root and casts it to TextView.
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

public final class ViewTopicItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ViewTopicItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTopicItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTopicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the TextView root itself, which the cast in bind
    // depends on; attaching afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.view_topic_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTopicItemBinding bind(@NonNull View rootView) {
    // Explicit null check, because the annotation does not stop null from being passed in.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the root view is not a TextView.
    return new ViewTopicItemBinding((TextView) rootView);
  }
}
