/*
 * Binds a dialog layout with a LinearLayout root and three TextViews: confirm, content and title.
 * Both inflate overloads inflate the layout resource and delegate to bind. bind finds each text
 * view by id and builds the binding only when all three are present, and otherwise it throws a
 * NullPointerException that names the first id it could not find.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drasarex.inspection_module.R;

public final class DialogInspectTipsBinding implements ViewBinding {
  /**
   * bind casts the view it is given to LinearLayout, so the layout's root must be a LinearLayout
   * or a ClassCastException follows.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commDialogConfirm;

  @NonNull
  public final TextView commDialogContent;

  @NonNull
  public final TextView commDialogTitle;

  private DialogInspectTipsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commDialogConfirm, @NonNull TextView commDialogContent,
      @NonNull TextView commDialogTitle) {
    this.rootView = rootView;
    this.commDialogConfirm = commDialogConfirm;
    this.commDialogContent = commDialogContent;
    this.commDialogTitle = commDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInspectTipsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and attachToParent false, the parent is never used.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInspectTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout's own top view, and a parent given here
    // only shapes its layout params. A true attachToParent requires a non-null parent, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.dialog_inspect_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInspectTipsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported by name.
    int id;
    // Confirm is checked first, then content, then title, so when several are missing the message
    // names the earliest in this order.
    missingId: {
      id = R.id.comm_dialog_confirm;
      TextView commDialogConfirm = rootView.findViewById(id);
      if (commDialogConfirm == null) {
        break missingId;
      }

      id = R.id.comm_dialog_content;
      TextView commDialogContent = rootView.findViewById(id);
      if (commDialogContent == null) {
        break missingId;
      }

      id = R.id.comm_dialog_title;
      TextView commDialogTitle = rootView.findViewById(id);
      if (commDialogTitle == null) {
        break missingId;
      }

      return new DialogInspectTipsBinding((LinearLayout) rootView, commDialogConfirm,
          commDialogContent, commDialogTitle);
    }
    // The resource name is resolved only after a break, so id holds the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
