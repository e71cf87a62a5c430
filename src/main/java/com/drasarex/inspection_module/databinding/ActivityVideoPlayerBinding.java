/*
 * Binds one screen layout holding a VideoView, a play ImageView, a SeekBar and two TextViews. Both
 * inflate overloads build the view tree from the layout resource and pass its root to bind. bind
 * looks up each view by id and gives them, with the root, to the private constructor. Because
 * every path ends in bind, a layout missing any of the five ids fails with a NullPointerException,
 * so a half-filled binding is never returned.
 */
package com.drasarex.inspection_module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drasarex.inspection_module.R;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  /**
   * getRoot returns this view, and bind casts the passed view to ConstraintLayout, so a root of
   * another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VideoView videoPlayer;

  @NonNull
  public final ImageView videoPlayerPlay;

  @NonNull
  public final SeekBar videoPlayerPlaySeekbar;

  @NonNull
  public final TextView videoPlayerPlayTimeCurrent;

  @NonNull
  public final TextView videoPlayerPlayTimeTotal;

  private ActivityVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull VideoView videoPlayer, @NonNull ImageView videoPlayerPlay,
      @NonNull SeekBar videoPlayerPlaySeekbar, @NonNull TextView videoPlayerPlayTimeCurrent,
      @NonNull TextView videoPlayerPlayTimeTotal) {
    this.rootView = rootView;
    this.videoPlayer = videoPlayer;
    this.videoPlayerPlay = videoPlayerPlay;
    this.videoPlayerPlaySeekbar = videoPlayerPlaySeekbar;
    this.videoPlayerPlayTimeCurrent = videoPlayerPlayTimeCurrent;
    this.videoPlayerPlayTimeTotal = videoPlayerPlayTimeTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes no parent and attachToParent false, so the null parent is never
    // dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root rather than the
    // parent, while a non-null parent still supplies layout params. A true attachToParent with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported by name.
    int id;
    // A null lookup breaks out of this labeled block and skips the constructor, leaving id at the
    // view that failed. For example, a missing seek bar leaves id at video_player_play_seekbar.
    missingId: {
      id = R.id.video_player;
      VideoView videoPlayer = rootView.findViewById(id);
      if (videoPlayer == null) {
        break missingId;
      }

      id = R.id.video_player_play;
      ImageView videoPlayerPlay = rootView.findViewById(id);
      if (videoPlayerPlay == null) {
        break missingId;
      }

      id = R.id.video_player_play_seekbar;
      SeekBar videoPlayerPlaySeekbar = rootView.findViewById(id);
      if (videoPlayerPlaySeekbar == null) {
        break missingId;
      }

      id = R.id.video_player_play_time_current;
      TextView videoPlayerPlayTimeCurrent = rootView.findViewById(id);
      if (videoPlayerPlayTimeCurrent == null) {
        break missingId;
      }

      id = R.id.video_player_play_time_total;
      TextView videoPlayerPlayTimeTotal = rootView.findViewById(id);
      if (videoPlayerPlayTimeTotal == null) {
        break missingId;
      }

      return new ActivityVideoPlayerBinding((ConstraintLayout) rootView, videoPlayer,
          videoPlayerPlay, videoPlayerPlaySeekbar, videoPlayerPlayTimeCurrent,
          videoPlayerPlayTimeTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
