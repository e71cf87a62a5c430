/*
 * Holds typed references to the five text views of the common dialog layout, under a LinearLayout
 * root. Both inflate methods end in bind, which resolves each required child by id and throws at
 * the first one it cannot find, so a constructed instance never holds a null view field.
 */
package com.telrevo.basic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telrevo.basic.R;

public final class DialogCommonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commDialogCancel;

  @NonNull
  public final TextView commDialogConfirm;

  @NonNull
  public final TextView commDialogContent;

  @NonNull
  public final TextView commDialogDividerLine;

  @NonNull
  public final TextView commDialogTitle;

  private DialogCommonBinding(@NonNull LinearLayout rootView, @NonNull TextView commDialogCancel,
      @NonNull TextView commDialogConfirm, @NonNull TextView commDialogContent,
      @NonNull TextView commDialogDividerLine, @NonNull TextView commDialogTitle) {
    this.rootView = rootView;
    this.commDialogCancel = commDialogCancel;
    this.commDialogConfirm = commDialogConfirm;
    this.commDialogContent = commDialogContent;
    this.commDialogDividerLine = commDialogDividerLine;
    this.commDialogTitle = commDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and stays detached.
   */
  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params, and attaching is done
    // separately below; with attachToParent true and a null parent, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id in id before the null check, so a break out of this block keeps
    // the id of the first missing view. Views are checked in a fixed order: cancel, confirm,
    // content, divider line, title. A layout lacking comm_dialog_confirm passes cancel, then stops
    // and reports that resource name.
    missingId: {
      id = R.id.comm_dialog_cancel;
      TextView commDialogCancel = rootView.findViewById(id);
      if (commDialogCancel == null) {
        break missingId;
      }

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

      id = R.id.comm_dialog_divider_line;
      TextView commDialogDividerLine = rootView.findViewById(id);
      if (commDialogDividerLine == null) {
        break missingId;
      }

      id = R.id.comm_dialog_title;
      TextView commDialogTitle = rootView.findViewById(id);
      if (commDialogTitle == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a tree whose root is not a LinearLayout
      // throws ClassCastException.
      return new DialogCommonBinding((LinearLayout) rootView, commDialogCancel, commDialogConfirm,
          commDialogContent, commDialogDividerLine, commDialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
