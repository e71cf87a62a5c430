/*
 * Binds one inspection-list row layout and holds typed references to its root LinearLayout and 21
 * child views, so callers do not repeat findViewById. Both inflate overloads inflate
 * R.layout.view_item_inspect_list, attach it to a parent when asked, and pass the root to bind.
 * bind is the only way to reach the private constructor. It looks up each child by id in a fixed
 * order, stops at the first one that is absent, and throws a NullPointerException naming that id's
 * resource. All fields are final and set once, so a binding stays tied to the views found when it
 * was bound.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drasarex.inspection_module.R;

public final class ViewItemInspectListBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It holds the bound view after bind casts it to LinearLayout, and that
   * cast runs only after every child lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public view field is non-null in any instance, because bind constructs a binding only
   * after all 21 lookups have returned a view.
   */
  @NonNull
  public final TextView itemInspectListCloseShare;

  @NonNull
  public final TextView itemInspectListDate;

  @NonNull
  public final ImageView itemInspectListDateIcon;

  @NonNull
  public final TextView itemInspectListDateText;

  @NonNull
  public final TextView itemInspectListDivider;

  @NonNull
  public final TextView itemInspectListMarkCount;

  @NonNull
  public final TextView itemInspectListMarkCountText;

  @NonNull
  public final ImageView itemInspectListMarkIcon;

  @NonNull
  public final ConstraintLayout itemInspectListMiddleLayout;

  @NonNull
  public final TextView itemInspectListShare;

  @NonNull
  public final LinearLayout itemInspectListShareLayout;

  @NonNull
  public final ImageView itemInspectListStatus;

  @NonNull
  public final TextView itemInspectListTime;

  @NonNull
  public final ImageView itemInspectListTimeIcon;

  @NonNull
  public final TextView itemInspectListTimeText;

  @NonNull
  public final TextView itemInspectListTitle;

  @NonNull
  public final TextView itemInspectListUpload;

  @NonNull
  public final ProgressBar itemInspectListUploadProgress;

  @NonNull
  public final TextView itemInspectListUploadState;

  @NonNull
  public final ImageView itemInspectListUploadStateIcon;

  @NonNull
  public final LinearLayout itemInspectListUploadStateLayout;

  /**
   * Stores the references without checking them, since bind has already rejected any lookup that
   * came back null.
   */
  private ViewItemInspectListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemInspectListCloseShare, @NonNull TextView itemInspectListDate,
      @NonNull ImageView itemInspectListDateIcon, @NonNull TextView itemInspectListDateText,
      @NonNull TextView itemInspectListDivider, @NonNull TextView itemInspectListMarkCount,
      @NonNull TextView itemInspectListMarkCountText, @NonNull ImageView itemInspectListMarkIcon,
      @NonNull ConstraintLayout itemInspectListMiddleLayout, @NonNull TextView itemInspectListShare,
      @NonNull LinearLayout itemInspectListShareLayout, @NonNull ImageView itemInspectListStatus,
      @NonNull TextView itemInspectListTime, @NonNull ImageView itemInspectListTimeIcon,
      @NonNull TextView itemInspectListTimeText, @NonNull TextView itemInspectListTitle,
      @NonNull TextView itemInspectListUpload, @NonNull ProgressBar itemInspectListUploadProgress,
      @NonNull TextView itemInspectListUploadState,
      @NonNull ImageView itemInspectListUploadStateIcon,
      @NonNull LinearLayout itemInspectListUploadStateLayout) {
    this.rootView = rootView;
    this.itemInspectListCloseShare = itemInspectListCloseShare;
    this.itemInspectListDate = itemInspectListDate;
    this.itemInspectListDateIcon = itemInspectListDateIcon;
    this.itemInspectListDateText = itemInspectListDateText;
    this.itemInspectListDivider = itemInspectListDivider;
    this.itemInspectListMarkCount = itemInspectListMarkCount;
    this.itemInspectListMarkCountText = itemInspectListMarkCountText;
    this.itemInspectListMarkIcon = itemInspectListMarkIcon;
    this.itemInspectListMiddleLayout = itemInspectListMiddleLayout;
    this.itemInspectListShare = itemInspectListShare;
    this.itemInspectListShareLayout = itemInspectListShareLayout;
    this.itemInspectListStatus = itemInspectListStatus;
    this.itemInspectListTime = itemInspectListTime;
    this.itemInspectListTimeIcon = itemInspectListTimeIcon;
    this.itemInspectListTimeText = itemInspectListTimeText;
    this.itemInspectListTitle = itemInspectListTitle;
    this.itemInspectListUpload = itemInspectListUpload;
    this.itemInspectListUploadProgress = itemInspectListUploadProgress;
    this.itemInspectListUploadState = itemInspectListUploadState;
    this.itemInspectListUploadStateIcon = itemInspectListUploadStateIcon;
    this.itemInspectListUploadStateLayout = itemInspectListUploadStateLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows the View returned by ViewBinding.getRoot to LinearLayout, so callers get the
    // concrete root type without casting.
    return rootView;
  }

  @NonNull
  public static ViewItemInspectListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToParent false means the root's layout parameters are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemInspectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater.inflate, so the returned view is the layout's own root
    // and not the parent; a non-null parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.view_item_inspect_list, parent, false);
    if (attachToParent) {
      // Callers that pass attachToParent true must also supply a non-null parent, because it is
      // dereferenced here.
      parent.addView(root);
    }
    // Binding runs after attachment, so a view missing from the layout throws only once the root
    // is already in the parent.
    return bind(root);
  }

  @NonNull
  public static ViewItemInspectListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A break from this labelled block skips the success return and leaves id holding the lookup
    // that failed; the return inside the block is the only normal exit.
    missingId: {
      // The lookup order decides which view is reported: if both the date and the title were
      // missing, the message would name the date id, because it is checked first.
      id = R.id.item_inspect_list_close_share;
      TextView itemInspectListCloseShare = rootView.findViewById(id);
      if (itemInspectListCloseShare == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_date;
      TextView itemInspectListDate = rootView.findViewById(id);
      if (itemInspectListDate == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_date_icon;
      ImageView itemInspectListDateIcon = rootView.findViewById(id);
      if (itemInspectListDateIcon == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_date_text;
      TextView itemInspectListDateText = rootView.findViewById(id);
      if (itemInspectListDateText == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_divider;
      TextView itemInspectListDivider = rootView.findViewById(id);
      if (itemInspectListDivider == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_mark_count;
      TextView itemInspectListMarkCount = rootView.findViewById(id);
      if (itemInspectListMarkCount == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_mark_count_text;
      TextView itemInspectListMarkCountText = rootView.findViewById(id);
      if (itemInspectListMarkCountText == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_mark_icon;
      ImageView itemInspectListMarkIcon = rootView.findViewById(id);
      if (itemInspectListMarkIcon == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_middle_layout;
      // findViewById infers ConstraintLayout from the assignment, so a view carrying this id with
      // a different type fails with ClassCastException instead of taking the missing-id path.
      ConstraintLayout itemInspectListMiddleLayout = rootView.findViewById(id);
      if (itemInspectListMiddleLayout == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_share;
      TextView itemInspectListShare = rootView.findViewById(id);
      if (itemInspectListShare == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_share_layout;
      LinearLayout itemInspectListShareLayout = rootView.findViewById(id);
      if (itemInspectListShareLayout == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_status;
      ImageView itemInspectListStatus = rootView.findViewById(id);
      if (itemInspectListStatus == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_time;
      TextView itemInspectListTime = rootView.findViewById(id);
      if (itemInspectListTime == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_time_icon;
      ImageView itemInspectListTimeIcon = rootView.findViewById(id);
      if (itemInspectListTimeIcon == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_time_text;
      TextView itemInspectListTimeText = rootView.findViewById(id);
      if (itemInspectListTimeText == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_title;
      TextView itemInspectListTitle = rootView.findViewById(id);
      if (itemInspectListTitle == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_upload;
      TextView itemInspectListUpload = rootView.findViewById(id);
      if (itemInspectListUpload == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_upload_progress;
      ProgressBar itemInspectListUploadProgress = rootView.findViewById(id);
      if (itemInspectListUploadProgress == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_upload_state;
      TextView itemInspectListUploadState = rootView.findViewById(id);
      if (itemInspectListUploadState == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_upload_state_icon;
      ImageView itemInspectListUploadStateIcon = rootView.findViewById(id);
      if (itemInspectListUploadStateIcon == null) {
        break missingId;
      }

      id = R.id.item_inspect_list_upload_state_layout;
      LinearLayout itemInspectListUploadStateLayout = rootView.findViewById(id);
      if (itemInspectListUploadStateLayout == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root is another view type, even
      // when every child was found.
      return new ViewItemInspectListBinding((LinearLayout) rootView, itemInspectListCloseShare,
          itemInspectListDate, itemInspectListDateIcon, itemInspectListDateText,
          itemInspectListDivider, itemInspectListMarkCount, itemInspectListMarkCountText,
          itemInspectListMarkIcon, itemInspectListMiddleLayout, itemInspectListShare,
          itemInspectListShareLayout, itemInspectListStatus, itemInspectListTime,
          itemInspectListTimeIcon, itemInspectListTimeText, itemInspectListTitle,
          itemInspectListUpload, itemInspectListUploadProgress, itemInspectListUploadState,
          itemInspectListUploadStateIcon, itemInspectListUploadStateLayout);
    }
    // Turns the numeric id into its full resource name, so the message names the view rather than
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
