/*
 * Binds a layout holding a TextView, two ImageViews, an EmptyRecyclerView and a BGARefreshLayout,
 * all under a ConstraintLayout root. The inflate overloads build the view tree and delegate to
 * bind, which finds each view by id in a fixed order and builds the binding only once all five are
 * found. The first lookup that returns null ends binding with a NullPointerException that carries
 * that id's resource name.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.drasarex.inspection_module.R;
import com.drasarex.inspection_module.ui.widget.EmptyRecyclerView;

public final class ActivityVideoRecordBinding implements ViewBinding {
  /**
   * getRoot returns this view, and bind casts the view it is given to ConstraintLayout, so a root
   * of any other type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyIv;

  @NonNull
  public final ImageView inspectListBack;

  @NonNull
  public final ImageView inspectListFilter;

  @NonNull
  public final EmptyRecyclerView inspectListRecyclerView;

  @NonNull
  public final BGARefreshLayout inspectListRefresh;

  private ActivityVideoRecordBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyIv,
      @NonNull ImageView inspectListBack, @NonNull ImageView inspectListFilter,
      @NonNull EmptyRecyclerView inspectListRecyclerView,
      @NonNull BGARefreshLayout inspectListRefresh) {
    this.rootView = rootView;
    this.emptyIv = emptyIv;
    this.inspectListBack = inspectListBack;
    this.inspectListFilter = inspectListFilter;
    this.inspectListRecyclerView = inspectListRecyclerView;
    this.inspectListRefresh = inspectListRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload has no parent and never attaches, so a null parent is fine here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflating, so bind always receives the inflated root and
    // never the parent. With attachToParent true, the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_video_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoRecordBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported by name.
    int id;
    // Lookups run in the order shown, so if both the back and filter images are missing, id stops
    // at inspect_list_back and the message names only that one.
    missingId: {
      id = R.id.empty_iv;
      TextView emptyIv = rootView.findViewById(id);
      if (emptyIv == null) {
        break missingId;
      }

      id = R.id.inspect_list_back;
      ImageView inspectListBack = rootView.findViewById(id);
      if (inspectListBack == null) {
        break missingId;
      }

      id = R.id.inspect_list_filter;
      ImageView inspectListFilter = rootView.findViewById(id);
      if (inspectListFilter == null) {
        break missingId;
      }

      id = R.id.inspect_list_recycler_view;
      EmptyRecyclerView inspectListRecyclerView = rootView.findViewById(id);
      if (inspectListRecyclerView == null) {
        break missingId;
      }

      id = R.id.inspect_list_refresh;
      BGARefreshLayout inspectListRefresh = rootView.findViewById(id);
      if (inspectListRefresh == null) {
        break missingId;
      }

      return new ActivityVideoRecordBinding((ConstraintLayout) rootView, emptyIv, inspectListBack,
          inspectListFilter, inspectListRecyclerView, inspectListRefresh);
    }
    // This line is reached only through a break, so id here is always the id that failed, turned
    // into its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
