/*
 * Maps a tile count to one of a few video layout codes, then turns a code and container size into
 * slot and tile sizes, always paired with the CENTER_VERTICAL RelativeLayout rule.
 * getLayoutTypeHeadDown picks the code from the count alone. The public getLayoutRect converts
 * that code by delegating to a private overload with isVideo set to true. Both steps write their
 * inputs and result to the log, and no state is kept between calls.
 */
package com.cysavan.presentation.utils;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;

import com.miriren.common.utils.XLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoLayoutCalculator {
    private static final String TAG = "VideoLayoutTAG";

    private static final int TYPE_FULL = 0;
    private static final int TYPE_HALF = 1;
    private static final int TYPE_HALF_CENTER_V = 2;
    private static final int TYPE_THIRD_CENTER_V = 3;
    private static final int TYPE_THIRD_LEFT = 4;
    private static final int TYPE_THIRD_CENTER = 5;
    private static final int TYPE_THIRD_RIGHT = 6;
    /**
     * The only public code, so callers outside the class can pass it directly; it yields a
     * half-width tile in a full-width, half-height slot.
     */
    public static final int TYPE_HALF_CENTER_H = 14;

    @IntDef({TYPE_FULL, TYPE_HALF, TYPE_HALF_CENTER_V, TYPE_THIRD_CENTER_V, TYPE_THIRD_LEFT, TYPE_THIRD_CENTER, TYPE_THIRD_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutType {
    }

    /**
     * Holds slot and tile sizes plus a RelativeLayout rule; unlike LayoutCalculator.LayoutRect,
     * parentHeight here is the computed slot height rather than the tile height.
     */
    public static class LayoutRect {
        public int parentWidth;
        public int parentHeight;

        public int videoWidth;
        public int videoHeight;
        public int videoRectRule;

        public LayoutRect(int parentWidth, int parentHeight, int videoWidth, int videoHeight, int videoRectRule) {
            this.parentWidth = parentWidth;
            this.parentHeight = parentHeight;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoRectRule = videoRectRule;
        }
    }


    public static VideoLayoutCalculator.LayoutRect getLayoutRect(int parentWidth, int parentHeight, @VideoLayoutCalculator.LayoutType int layoutType) {
        return getLayoutRect(parentWidth, parentHeight, layoutType, true);
    }

    @SuppressLint("SwitchIntDef")
    private static LayoutRect getLayoutRect(int parentWidth, int parentHeight, @VideoLayoutCalculator.LayoutType int layoutType, boolean isVideo) {
        int videoWidth;
        int videoHeight;

        switch (layoutType) {
            case VideoLayoutCalculator.TYPE_FULL:
                if(!isVideo){
                    parentWidth = parentWidth / 2;
                }
                videoWidth = parentWidth;

                if(!isVideo){
                    parentHeight = parentHeight / 2;
                }
                videoHeight = parentHeight;
                break;
            case VideoLayoutCalculator.TYPE_HALF_CENTER_H:
                videoWidth = parentWidth / 2;
                parentHeight = parentHeight / 2;
                videoHeight = parentHeight;
                break;
            case VideoLayoutCalculator.TYPE_HALF_CENTER_V:
                parentWidth = parentWidth / 2;
                videoWidth = parentWidth;
                videoHeight = parentHeight / 2;
                break;
            case VideoLayoutCalculator.TYPE_HALF:
                parentWidth = parentWidth / 2;
                parentHeight = parentHeight / 2;
                videoWidth = parentWidth;
                videoHeight = parentHeight;
                break;
            // The slot is half the container height while the tile is a third: 1200x800 gives a
            // 400x400 slot and a 400x266 tile, and CENTER_VERTICAL places the tile midway in that
            // slot's height.
            case VideoLayoutCalculator.TYPE_THIRD_CENTER_V:
                parentWidth = parentWidth / 3;
                videoWidth = parentWidth;
                videoHeight = parentHeight / 3;
                parentHeight = parentHeight / 2;
                break;
            // The tile fills a slot one third of the container wide and half of it high.
            case VideoLayoutCalculator.TYPE_THIRD_LEFT:
                parentWidth = parentWidth / 3;
                parentHeight = parentHeight / 2;
                videoWidth = parentWidth;
                videoHeight = parentHeight;
                break;
            // Gives the same half-width, half-height sizes as TYPE_HALF.
            case VideoLayoutCalculator.TYPE_THIRD_CENTER:
                parentWidth = parentWidth / 2;
                parentHeight = parentHeight / 2;
                videoWidth = parentWidth;
                videoHeight = parentHeight;
                break;
            default:
                videoWidth = parentWidth;
                videoHeight = parentHeight;
        }
        XLog.d(TAG, "getLayoutRect layoutType=%s, parentWidth=%s, parentHeight=%s, videoHeight=%s, videoWidth=%s",
                layoutType, parentWidth, parentHeight, videoHeight, videoWidth);
        // Every code returns the CENTER_VERTICAL rule, so this method sets no horizontal
        // placement.
        return new LayoutRect(parentWidth, parentHeight, videoWidth, videoHeight, RelativeLayout.CENTER_VERTICAL);
    }

    /**
     * Chooses by headsetCount alone: 1 gives TYPE_FULL, any other count of 2 or fewer gives
     * TYPE_HALF_CENTER_V, 3 to 4 gives TYPE_HALF, and 5 or more gives TYPE_THIRD_CENTER_V.
     * position appears only in the log line.
     */
    public static @VideoLayoutCalculator.LayoutType
    int getLayoutTypeHeadDown(int headsetCount, int position) {
        int type;
        if (headsetCount <= 2) {
            if (headsetCount == 1) {
                type = TYPE_FULL;
            } else {
                type = TYPE_HALF_CENTER_V;
            }
        } else if (headsetCount <= 4) {
            type = TYPE_HALF;
        } else {
            type = TYPE_THIRD_CENTER_V;
        }
        XLog.i(TAG, "getLayoutTypeHeadDown size=%s, position=%s, type=%s", headsetCount, position, type);
        return type;
    }
}
