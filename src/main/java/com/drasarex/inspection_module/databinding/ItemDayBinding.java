/*
 * Binds the item_day layout, whose RelativeLayout root contains three required TextViews and one
 * LinearLayout. Either inflate path ends in bind, which checks the four ids in order and throws on
 * the first one absent, so a partly bound instance is never returned. getRoot gives back the
 * RelativeLayout itself.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drasarex.inspection_module.R;

public final class ItemDayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvDay;

  /**
   * Typed as LinearLayout, unlike the three TextView fields. The view carrying tv_day_layout must
   * be a LinearLayout or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout tvDayLayout;

  @NonNull
  public final TextView tvDayLeft;

  @NonNull
  public final TextView tvDayRight;

  private ItemDayBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvDay,
      @NonNull LinearLayout tvDayLayout, @NonNull TextView tvDayLeft, @NonNull TextView tvDayRight) {
    this.rootView = rootView;
    this.tvDay = tvDay;
    this.tvDayLayout = tvDayLayout;
    this.tvDayLeft = tvDayLeft;
    this.tvDayRight = tvDayRight;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies LayoutParams here; attaching is done by addView below, so the returned
    // root is the item's RelativeLayout and not parent, and parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names the view that was not found.
    int id;
    missingId: {
      // Checked in the order tv_day, tv_day_layout, tv_day_left, tv_day_right; if both side views
      // are missing, the error names tv_day_left.
      id = R.id.tv_day;
      TextView tvDay = rootView.findViewById(id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tv_day_layout;
      LinearLayout tvDayLayout = rootView.findViewById(id);
      if (tvDayLayout == null) {
        break missingId;
      }

      id = R.id.tv_day_left;
      TextView tvDayLeft = rootView.findViewById(id);
      if (tvDayLeft == null) {
        break missingId;
      }

      id = R.id.tv_day_right;
      TextView tvDayRight = rootView.findViewById(id);
      if (tvDayRight == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout as the layout's top element; any other root type throws
      // ClassCastException.
      return new ItemDayBinding((RelativeLayout) rootView, tvDay, tvDayLayout, tvDayLeft,
          tvDayRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
