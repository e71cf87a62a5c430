/*
 * Holds typed references to the views of the inspect_filter_dialog layout, so callers can reach
 * them without repeated lookups. A caller either inflates the layout through one of the two
 * inflate methods, both of which end in bind, or passes an already inflated tree to bind directly.
 * bind looks up all twenty-three required views by id in a fixed order and builds an instance only
 * when every one is found; otherwise it throws, naming the first absent id. Fields never change
 * after construction, and getRoot hands back the top ConstraintLayout to use as the dialog's
 * content.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.drasarex.inspection_module.R;
import com.drasarex.inspection_module.ui.widget.CalendarList;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * Every public field is final and is set once by the private constructor, so a view swapped into
 * the tree after bind is not seen through this object.
 */
public final class InspectFilterDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CalendarList calendarList;

  @NonNull
  public final RecyclerView dataContent;

  @NonNull
  public final LinearLayout fillContent;

  @NonNull
  public final LinearLayout indicator;

  @NonNull
  public final TextView inspectFilterClearAll;

  @NonNull
  public final TextView inspectFilterClearDate;

  @NonNull
  public final TextView inspectFilterConfirm;

  @NonNull
  public final TextView inspectFilterCurrentMonth;

  @NonNull
  public final TextView inspectFilterDivider;

  @NonNull
  public final TextView inspectFilterDividerLine;

  @NonNull
  public final TextView inspectFilterEndDate;

  @NonNull
  public final ScrollView inspectFilterScroll;

  @NonNull
  public final TextView inspectFilterStartDate;

  @NonNull
  public final TextView inspectFilterStatus;

  /**
   * The one field typed from the com.zhy flowlayout library; the view carrying this id in the
   * layout must be that TagFlowLayout class or a subclass.
   */
  @NonNull
  public final TagFlowLayout inspectFilterStatusSelectLayout;

  @NonNull
  public final TextView inspectFilterStatusSelectTips;

  @NonNull
  public final TextView inspectFilterTime;

  @NonNull
  public final TextView inspectFilterTopic;

  @NonNull
  public final ImageView inspectFilterTopicFilterClose;

  @NonNull
  public final RelativeLayout inspectFilterTopicSelectLayout;

  @NonNull
  public final TextView inspectFilterTopicSelectTips;

  @NonNull
  public final LinearLayout labelDays;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private so instances come only from bind, which has already checked each argument for null;
   * arguments are stored in the same order as the fields are declared.
   */
  private InspectFilterDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CalendarList calendarList, @NonNull RecyclerView dataContent,
      @NonNull LinearLayout fillContent, @NonNull LinearLayout indicator,
      @NonNull TextView inspectFilterClearAll, @NonNull TextView inspectFilterClearDate,
      @NonNull TextView inspectFilterConfirm, @NonNull TextView inspectFilterCurrentMonth,
      @NonNull TextView inspectFilterDivider, @NonNull TextView inspectFilterDividerLine,
      @NonNull TextView inspectFilterEndDate, @NonNull ScrollView inspectFilterScroll,
      @NonNull TextView inspectFilterStartDate, @NonNull TextView inspectFilterStatus,
      @NonNull TagFlowLayout inspectFilterStatusSelectLayout,
      @NonNull TextView inspectFilterStatusSelectTips, @NonNull TextView inspectFilterTime,
      @NonNull TextView inspectFilterTopic, @NonNull ImageView inspectFilterTopicFilterClose,
      @NonNull RelativeLayout inspectFilterTopicSelectLayout,
      @NonNull TextView inspectFilterTopicSelectTips, @NonNull LinearLayout labelDays,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.calendarList = calendarList;
    this.dataContent = dataContent;
    this.fillContent = fillContent;
    this.indicator = indicator;
    this.inspectFilterClearAll = inspectFilterClearAll;
    this.inspectFilterClearDate = inspectFilterClearDate;
    this.inspectFilterConfirm = inspectFilterConfirm;
    this.inspectFilterCurrentMonth = inspectFilterCurrentMonth;
    this.inspectFilterDivider = inspectFilterDivider;
    this.inspectFilterDividerLine = inspectFilterDividerLine;
    this.inspectFilterEndDate = inspectFilterEndDate;
    this.inspectFilterScroll = inspectFilterScroll;
    this.inspectFilterStartDate = inspectFilterStartDate;
    this.inspectFilterStatus = inspectFilterStatus;
    this.inspectFilterStatusSelectLayout = inspectFilterStatusSelectLayout;
    this.inspectFilterStatusSelectTips = inspectFilterStatusSelectTips;
    this.inspectFilterTime = inspectFilterTime;
    this.inspectFilterTopic = inspectFilterTopic;
    this.inspectFilterTopicFilterClose = inspectFilterTopicFilterClose;
    this.inspectFilterTopicSelectLayout = inspectFilterTopicSelectLayout;
    this.inspectFilterTopicSelectTips = inspectFilterTopicSelectTips;
    this.labelDays = labelDays;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InspectFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InspectFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but attachToParent false lets the inflater derive LayoutParams from parent
    // while still returning the layout's own top view; inflating with true would return parent
    // instead, and bind would then cast the wrong view.
    View root = inflater.inflate(R.layout.inspect_filter_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required id is missing the exception is thrown while the
    // root is already attached to parent.
    return bind(root);
  }

  @NonNull
  public static InspectFilterDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names the view that was not found.
    int id;
    missingId: {
      // Ids are checked in alphabetical order from calendarList to view_pager, so when several
      // views are missing the error reports only the first one in that order.
      id = R.id.calendarList;
      // findViewById is generic, so the assignment casts the result; a view with this id but
      // another class fails here with ClassCastException, not with the missing-view exception.
      CalendarList calendarList = rootView.findViewById(id);
      if (calendarList == null) {
        break missingId;
      }

      id = R.id.data_content;
      RecyclerView dataContent = rootView.findViewById(id);
      if (dataContent == null) {
        break missingId;
      }

      id = R.id.fill_content;
      LinearLayout fillContent = rootView.findViewById(id);
      if (fillContent == null) {
        break missingId;
      }

      id = R.id.indicator;
      LinearLayout indicator = rootView.findViewById(id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.inspect_filter_clear_all;
      TextView inspectFilterClearAll = rootView.findViewById(id);
      if (inspectFilterClearAll == null) {
        break missingId;
      }

      id = R.id.inspect_filter_clear_date;
      TextView inspectFilterClearDate = rootView.findViewById(id);
      if (inspectFilterClearDate == null) {
        break missingId;
      }

      id = R.id.inspect_filter_confirm;
      TextView inspectFilterConfirm = rootView.findViewById(id);
      if (inspectFilterConfirm == null) {
        break missingId;
      }

      id = R.id.inspect_filter_current_month;
      TextView inspectFilterCurrentMonth = rootView.findViewById(id);
      if (inspectFilterCurrentMonth == null) {
        break missingId;
      }

      id = R.id.inspect_filter_divider;
      TextView inspectFilterDivider = rootView.findViewById(id);
      if (inspectFilterDivider == null) {
        break missingId;
      }

      id = R.id.inspect_filter_divider_line;
      TextView inspectFilterDividerLine = rootView.findViewById(id);
      if (inspectFilterDividerLine == null) {
        break missingId;
      }

      id = R.id.inspect_filter_end_date;
      TextView inspectFilterEndDate = rootView.findViewById(id);
      if (inspectFilterEndDate == null) {
        break missingId;
      }

      id = R.id.inspect_filter_scroll;
      ScrollView inspectFilterScroll = rootView.findViewById(id);
      if (inspectFilterScroll == null) {
        break missingId;
      }

      id = R.id.inspect_filter_start_date;
      TextView inspectFilterStartDate = rootView.findViewById(id);
      if (inspectFilterStartDate == null) {
        break missingId;
      }

      id = R.id.inspect_filter_status;
      TextView inspectFilterStatus = rootView.findViewById(id);
      if (inspectFilterStatus == null) {
        break missingId;
      }

      id = R.id.inspect_filter_status_select_layout;
      TagFlowLayout inspectFilterStatusSelectLayout = rootView.findViewById(id);
      if (inspectFilterStatusSelectLayout == null) {
        break missingId;
      }

      id = R.id.inspect_filter_status_select_tips;
      TextView inspectFilterStatusSelectTips = rootView.findViewById(id);
      if (inspectFilterStatusSelectTips == null) {
        break missingId;
      }

      id = R.id.inspect_filter_time;
      TextView inspectFilterTime = rootView.findViewById(id);
      if (inspectFilterTime == null) {
        break missingId;
      }

      id = R.id.inspect_filter_topic;
      TextView inspectFilterTopic = rootView.findViewById(id);
      if (inspectFilterTopic == null) {
        break missingId;
      }

      id = R.id.inspect_filter_topic_filter_close;
      ImageView inspectFilterTopicFilterClose = rootView.findViewById(id);
      if (inspectFilterTopicFilterClose == null) {
        break missingId;
      }

      id = R.id.inspect_filter_topic_select_layout;
      RelativeLayout inspectFilterTopicSelectLayout = rootView.findViewById(id);
      if (inspectFilterTopicSelectLayout == null) {
        break missingId;
      }

      id = R.id.inspect_filter_topic_select_tips;
      TextView inspectFilterTopicSelectTips = rootView.findViewById(id);
      if (inspectFilterTopicSelectTips == null) {
        break missingId;
      }

      id = R.id.label_days;
      LinearLayout labelDays = rootView.findViewById(id);
      if (labelDays == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeed. The cast assumes the layout's top
      // element is a ConstraintLayout and throws ClassCastException for any other root type.
      return new InspectFilterDialogBinding((ConstraintLayout) rootView, calendarList, dataContent,
          fillContent, indicator, inspectFilterClearAll, inspectFilterClearDate,
          inspectFilterConfirm, inspectFilterCurrentMonth, inspectFilterDivider,
          inspectFilterDividerLine, inspectFilterEndDate, inspectFilterScroll, inspectFilterStartDate,
          inspectFilterStatus, inspectFilterStatusSelectLayout, inspectFilterStatusSelectTips,
          inspectFilterTime, inspectFilterTopic, inspectFilterTopicFilterClose,
          inspectFilterTopicSelectLayout, inspectFilterTopicSelectTips, labelDays, viewPager);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, using the root
    // view's resources. Example: a missing view_pager yields a message ending in ":id/view_pager".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null to honour the @NonNull return type, so a caller that can
    // live without a view has to catch this.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
