/*
 * Binds a dialog layout with a LinearLayout root and five TextViews: a divider line, a title, a
 * content text, and cancel and confirm actions. Both inflate overloads inflate the layout resource
 * and pass the root to bind. bind looks up the five views by id in a fixed order and constructs
 * the binding only after all of them are found. Any gap ends in a NullPointerException that
 * carries the resource name of the first missing id, so callers never get a binding with absent
 * views.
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

public final class InspDialogCommonBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to LinearLayout, so a root of another type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This divider is declared and looked up as a TextView, so the view with this id must be a
   * TextView or a subclass.
   */
  @NonNull
  public final TextView commDialogDividerLine;

  @NonNull
  public final TextView inspectCommDialogContent;

  @NonNull
  public final TextView inspectCommDialogTitle;

  @NonNull
  public final TextView inspectCommonDialogCancel;

  @NonNull
  public final TextView inspectCommonDialogConfirm;

  private InspDialogCommonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commDialogDividerLine, @NonNull TextView inspectCommDialogContent,
      @NonNull TextView inspectCommDialogTitle, @NonNull TextView inspectCommonDialogCancel,
      @NonNull TextView inspectCommonDialogConfirm) {
    this.rootView = rootView;
    this.commDialogDividerLine = commDialogDividerLine;
    this.inspectCommDialogContent = inspectCommDialogContent;
    this.inspectCommDialogTitle = inspectCommDialogTitle;
    this.inspectCommonDialogCancel = inspectCommonDialogCancel;
    this.inspectCommonDialogConfirm = inspectCommonDialogConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InspDialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and attaching is off, so the null parent is never touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InspDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off makes the inflater return the layout's own root rather than the
    // parent, and bind needs that root. Attaching afterwards with a null parent throws at addView.
    View root = inflater.inflate(R.layout.insp_dialog_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InspDialogCommonBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported by name.
    int id;
    // The order of lookups decides the error. For example, with both content and cancel missing,
    // id stops at inspect_comm_dialog_content and the message names content, even though title
    // comes before cancel.
    missingId: {
      id = R.id.comm_dialog_divider_line;
      TextView commDialogDividerLine = rootView.findViewById(id);
      if (commDialogDividerLine == null) {
        break missingId;
      }

      id = R.id.inspect_comm_dialog_content;
      TextView inspectCommDialogContent = rootView.findViewById(id);
      if (inspectCommDialogContent == null) {
        break missingId;
      }

      id = R.id.inspect_comm_dialog_title;
      TextView inspectCommDialogTitle = rootView.findViewById(id);
      if (inspectCommDialogTitle == null) {
        break missingId;
      }

      id = R.id.inspect_common_dialog_cancel;
      TextView inspectCommonDialogCancel = rootView.findViewById(id);
      if (inspectCommonDialogCancel == null) {
        break missingId;
      }

      id = R.id.inspect_common_dialog_confirm;
      TextView inspectCommonDialogConfirm = rootView.findViewById(id);
      if (inspectCommonDialogConfirm == null) {
        break missingId;
      }

      return new InspDialogCommonBinding((LinearLayout) rootView, commDialogDividerLine,
          inspectCommDialogContent, inspectCommDialogTitle, inspectCommonDialogCancel,
          inspectCommonDialogConfirm);
    }
    // Only a break reaches this line, so id is the id that failed, and it is expanded to its full
    // resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
