/*
 * Wraps a layout whose root is a single TextView and that has no child references. Both inflate
 * overloads inflate R.layout.view_state_item, add it to the parent when asked, and pass it to
 * bind. bind rejects null, then casts the root to TextView.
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

public final class ViewStateItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ViewStateItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the layout's own root as the return value; attachment is done separately below,
    // and it requires a non-null parent.
    View root = inflater.inflate(R.layout.view_state_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStateItemBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced when the code runs, so this check makes a null root
    // fail with a named NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    return new ViewStateItemBinding((TextView) rootView);
  }
}
