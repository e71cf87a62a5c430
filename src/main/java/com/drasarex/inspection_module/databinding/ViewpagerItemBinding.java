/*
 * Binds a layout whose root is a RecyclerView and exposes it both as the root and as item. inflate
 * loads R.layout.viewpager_item, adds it to the parent only when attachToParent is true, and calls
 * bind. bind rejects null and casts the root, so both fields always refer to one object.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drasarex.inspection_module.R;

public final class ViewpagerItemBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Same instance as rootView; for example, setting an adapter on item also sets it on the root.
   */
  @NonNull
  public final RecyclerView item;

  private ViewpagerItemBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView item) {
    this.rootView = rootView;
    this.item = item;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewpagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewpagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the RecyclerView root itself, so the cast in bind works; attaching it
    // to the parent requires a non-null parent.
    View root = inflater.inflate(R.layout.viewpager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewpagerItemBinding bind(@NonNull View rootView) {
    // Checked explicitly, because the annotation alone does not prevent a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the list itself, so there is no child lookup; a root of another type throws
    // ClassCastException.
    RecyclerView item = (RecyclerView) rootView;

    return new ViewpagerItemBinding((RecyclerView) rootView, item);
  }
}
