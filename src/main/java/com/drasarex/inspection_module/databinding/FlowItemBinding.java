/*
 * Binds a layout made of a single TextView that is both the root and the text field. The inflate
 * overloads inflate it and hand it to bind, which only checks for null and casts, with no lookup
 * by id.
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

public final class FlowItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView flowText;

  private FlowItemBinding(@NonNull TextView rootView, @NonNull TextView flowText) {
    this.rootView = rootView;
    this.flowText = flowText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FlowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.flow_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlowItemBinding bind(@NonNull View rootView) {
    // A null root is rejected at once with a NullPointerException naming the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up pointing at the same view, and a root that is not a TextView fails this
    // cast with ClassCastException.
    TextView flowText = (TextView) rootView;

    return new FlowItemBinding((TextView) rootView, flowText);
  }
}
