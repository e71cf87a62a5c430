/*
 * Binds a layout whose root is itself a single TextView, so no id lookup is made. The inflate
 * overloads build the view and pass it to bind, which casts the root and stores it twice, as the
 * root and as the day text.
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

public final class CalendarDayLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView calendarDayText;

  private CalendarDayLayoutBinding(@NonNull TextView rootView, @NonNull TextView calendarDayText) {
    this.rootView = rootView;
    this.calendarDayText = calendarDayText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarDayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarDayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.calendar_day_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarDayLayoutBinding bind(@NonNull View rootView) {
    // An explicit null check replaces the missing-id path, and its message names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the text view itself, so both fields hold the same object, and a root that is
    // not a TextView throws ClassCastException.
    TextView calendarDayText = (TextView) rootView;

    return new CalendarDayLayoutBinding((TextView) rootView, calendarDayText);
  }
}
