/*
 * Looks up the views of the recording screen's layout once and keeps them in final fields. inflate
 * creates the layout and hands it to bind. bind finds each view by id, then either builds the
 * binding or throws an exception that names the first id it could not find. The root is cast to
 * ConstraintLayout, so the layout's root must be one.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drasarex.inspection_module.R;

/**
 * Holds the views of activity_inspection, the recording screen.
 */
public final class ActivityInspectionBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot as ViewBinding requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraCaptureTipsLeft;

  @NonNull
  public final ImageView mainBack;

  @NonNull
  public final ImageView mainList;

  @NonNull
  public final ImageView mainMark;

  @NonNull
  public final ImageView mainRecord;

  @NonNull
  public final TextView mainRecord45minTips;

  @NonNull
  public final TextView mainRecordSpeaking;

  @NonNull
  public final TextView mainRecordTime;

  @NonNull
  public final SurfaceView mainSurface;

  @NonNull
  public final ImageView mainSuspend;

  @NonNull
  public final TextView mainTopic;

  private ActivityInspectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraCaptureTipsLeft,
      @NonNull ImageView mainBack,
      @NonNull ImageView mainList,
      @NonNull ImageView mainMark,
      @NonNull ImageView mainRecord,
      @NonNull TextView mainRecord45minTips,
      @NonNull TextView mainRecordSpeaking,
      @NonNull TextView mainRecordTime,
      @NonNull SurfaceView mainSurface,
      @NonNull ImageView mainSuspend,
      @NonNull TextView mainTopic) {
    this.rootView = rootView;
    this.cameraCaptureTipsLeft = cameraCaptureTipsLeft;
    this.mainBack = mainBack;
    this.mainList = mainList;
    this.mainMark = mainMark;
    this.mainRecord = mainRecord;
    this.mainRecord45minTips = mainRecord45minTips;
    this.mainRecordSpeaking = mainRecordSpeaking;
    this.mainRecordTime = mainRecordTime;
    this.mainSurface = mainSurface;
    this.mainSuspend = mainSuspend;
    this.mainTopic = mainTopic;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInspectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater creates no LayoutParams for the root, so the root's
    // layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInspectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false lets the parent supply LayoutParams;
    // the view is then added by hand, and only when asked.
    View root = inflater.inflate(R.layout.activity_inspection, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInspectionBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so when a lookup fails it still holds that view's id for the
    // message below.
    int id;
    // Labeled block: each break skips the remaining lookups and the constructor, and falls through
    // to the throw.
    missingId: {
      // Lookups run in this order, so only the first missing id is reported; for example, if
      // main_list and main_topic are both absent, the message names main_list.
      id = R.id.camera_capture_tips_left;
      TextView cameraCaptureTipsLeft = rootView.findViewById(id);
      if (cameraCaptureTipsLeft == null) {
        break missingId;
      }

      id = R.id.main_back;
      ImageView mainBack = rootView.findViewById(id);
      if (mainBack == null) {
        break missingId;
      }

      id = R.id.main_list;
      ImageView mainList = rootView.findViewById(id);
      if (mainList == null) {
        break missingId;
      }

      id = R.id.main_mark;
      ImageView mainMark = rootView.findViewById(id);
      if (mainMark == null) {
        break missingId;
      }

      id = R.id.main_record;
      ImageView mainRecord = rootView.findViewById(id);
      if (mainRecord == null) {
        break missingId;
      }

      id = R.id.main_record_45min_tips;
      TextView mainRecord45minTips = rootView.findViewById(id);
      if (mainRecord45minTips == null) {
        break missingId;
      }

      id = R.id.main_record_speaking;
      TextView mainRecordSpeaking = rootView.findViewById(id);
      if (mainRecordSpeaking == null) {
        break missingId;
      }

      id = R.id.main_record_time;
      TextView mainRecordTime = rootView.findViewById(id);
      if (mainRecordTime == null) {
        break missingId;
      }

      id = R.id.main_surface;
      SurfaceView mainSurface = rootView.findViewById(id);
      if (mainSurface == null) {
        break missingId;
      }

      id = R.id.main_suspend;
      ImageView mainSuspend = rootView.findViewById(id);
      if (mainSuspend == null) {
        break missingId;
      }

      id = R.id.main_topic;
      TextView mainTopic = rootView.findViewById(id);
      if (mainTopic == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException, even when
      // every view was found.
      return new ActivityInspectionBinding((ConstraintLayout) rootView, cameraCaptureTipsLeft, mainBack, mainList, mainMark, mainRecord, mainRecord45minTips, mainRecordSpeaking, mainRecordTime, mainSurface, mainSuspend, mainTopic);
    }
    // getResourceName returns the full name, with package, type and entry, and that name becomes
    // part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
