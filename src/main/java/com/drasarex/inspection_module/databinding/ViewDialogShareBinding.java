/*
 * Binds the view_dialog_share layout: a LinearLayout root holding ten required TextViews. Either
 * inflate form inflates the tree and passes it to bind, which looks the ids up one after another
 * and stops at the first one missing. If all ten are found it builds an immutable holder whose
 * fields stay fixed for its lifetime; otherwise it throws NullPointerException carrying that id's
 * resource name. getRoot returns the LinearLayout for use as a dialog's content, and every other
 * view is read straight from the public fields.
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

public final class ViewDialogShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound as a TextView even though its name suggests a line; the element with this id must be a
   * TextView or a subclass, or bind throws ClassCastException before any binding exists.
   */
  @NonNull
  public final TextView commDialogDividerLine;

  @NonNull
  public final TextView itemInspectDialogCancel;

  @NonNull
  public final TextView itemInspectDialogConfirm;

  @NonNull
  public final TextView itemInspectDialogTitle;

  @NonNull
  public final TextView itemInspectShareDuration;

  @NonNull
  public final TextView itemInspectShareDurationText;

  @NonNull
  public final TextView itemInspectShareMark;

  @NonNull
  public final TextView itemInspectShareMarkText;

  @NonNull
  public final TextView itemInspectShareText;

  @NonNull
  public final TextView itemInspectShareTime;

  /**
   * Private, so an instance exists only after bind has found every view; the parameter order must
   * match both the field list and the argument order in bind.
   */
  private ViewDialogShareBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commDialogDividerLine, @NonNull TextView itemInspectDialogCancel,
      @NonNull TextView itemInspectDialogConfirm, @NonNull TextView itemInspectDialogTitle,
      @NonNull TextView itemInspectShareDuration, @NonNull TextView itemInspectShareDurationText,
      @NonNull TextView itemInspectShareMark, @NonNull TextView itemInspectShareMarkText,
      @NonNull TextView itemInspectShareText, @NonNull TextView itemInspectShareTime) {
    this.rootView = rootView;
    this.commDialogDividerLine = commDialogDividerLine;
    this.itemInspectDialogCancel = itemInspectDialogCancel;
    this.itemInspectDialogConfirm = itemInspectDialogConfirm;
    this.itemInspectDialogTitle = itemInspectDialogTitle;
    this.itemInspectShareDuration = itemInspectShareDuration;
    this.itemInspectShareDurationText = itemInspectShareDurationText;
    this.itemInspectShareMark = itemInspectShareMark;
    this.itemInspectShareMarkText = itemInspectShareMarkText;
    this.itemInspectShareText = itemInspectShareText;
    this.itemInspectShareTime = itemInspectShareTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root parent-derived LayoutParams while
    // still returning the dialog's own top view; when attachToParent is true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.view_dialog_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing id throws while the root is already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ViewDialogShareBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names the view that was not found.
    int id;
    missingId: {
      // Ids are checked in alphabetical order: first comm_dialog_divider_line, then the
      // item_inspect_dialog ids, then the item_inspect_share ids. When several are missing, only
      // the first in that order is reported.
      id = R.id.comm_dialog_divider_line;
      TextView commDialogDividerLine = rootView.findViewById(id);
      if (commDialogDividerLine == null) {
        break missingId;
      }

      id = R.id.item_inspect_dialog_cancel;
      TextView itemInspectDialogCancel = rootView.findViewById(id);
      if (itemInspectDialogCancel == null) {
        break missingId;
      }

      id = R.id.item_inspect_dialog_confirm;
      TextView itemInspectDialogConfirm = rootView.findViewById(id);
      if (itemInspectDialogConfirm == null) {
        break missingId;
      }

      id = R.id.item_inspect_dialog_title;
      TextView itemInspectDialogTitle = rootView.findViewById(id);
      if (itemInspectDialogTitle == null) {
        break missingId;
      }

      id = R.id.item_inspect_share_duration;
      TextView itemInspectShareDuration = rootView.findViewById(id);
      if (itemInspectShareDuration == null) {
        break missingId;
      }

      id = R.id.item_inspect_share_duration_text;
      TextView itemInspectShareDurationText = rootView.findViewById(id);
      if (itemInspectShareDurationText == null) {
        break missingId;
      }

      id = R.id.item_inspect_share_mark;
      TextView itemInspectShareMark = rootView.findViewById(id);
      if (itemInspectShareMark == null) {
        break missingId;
      }

      id = R.id.item_inspect_share_mark_text;
      TextView itemInspectShareMarkText = rootView.findViewById(id);
      if (itemInspectShareMarkText == null) {
        break missingId;
      }

      id = R.id.item_inspect_share_text;
      TextView itemInspectShareText = rootView.findViewById(id);
      if (itemInspectShareText == null) {
        break missingId;
      }

      id = R.id.item_inspect_share_time;
      TextView itemInspectShareTime = rootView.findViewById(id);
      if (itemInspectShareTime == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The cast requires the layout's top element to
      // be a LinearLayout and throws ClassCastException otherwise.
      return new ViewDialogShareBinding((LinearLayout) rootView, commDialogDividerLine,
          itemInspectDialogCancel, itemInspectDialogConfirm, itemInspectDialogTitle,
          itemInspectShareDuration, itemInspectShareDurationText, itemInspectShareMark,
          itemInspectShareMarkText, itemInspectShareText, itemInspectShareTime);
    }
    // Resolves the numeric id to its package:type/entry name through the root view's resources.
    // Example: a missing item_inspect_share_time gives a message ending in
    // ":id/item_inspect_share_time".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, keeping bind's @NonNull contract; a caller that can
    // tolerate an absent view has to catch this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
