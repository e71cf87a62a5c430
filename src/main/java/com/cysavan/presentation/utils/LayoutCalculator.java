/*
 * Turns a tile count and slot position into a grid layout type, then turns that type and a
 * container size into pixel sizes for one tile and a RelativeLayout rule for placing it.
 * getLayoutTypeHeadDown and getLayoutTypeHeadUp pick the type. The two differ in which positions
 * get special types and in using halves or thirds for three or four tiles. getLayoutRect divides
 * the container width and height by 1, 2, 3 or 4 for that type. For side slots it also narrows the
 * returned parent width, so the tile can align to one edge of that slot. The class holds no state,
 * and every method is static and depends only on its arguments.
 */
package com.cysavan.presentation.utils;

import android.widget.RelativeLayout;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LayoutCalculator {

    /**
     * Layout type codes: each sets the fraction of the container one tile takes (full, half, third
     * or quarter), and the suffixed ones also set how the tile is placed within its slot.
     */
    public static final int TYPE_FULL = 0;
    public static final int TYPE_HALF = 1;
    public static final int TYPE_HALF_CENTER = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_THIRD_LEFT = 4;
    public static final int TYPE_THIRD_CENTER = 5;
    public static final int TYPE_THIRD_RIGHT = 6;
    public static final int TYPE_QUART = 7;
    public static final int TYPE_QUART_HALF_LEFT = 8;
    public static final int TYPE_QUART_HALF_RIGHT = 9;
    public static final int TYPE_QUART_LEFT = 10;
    public static final int TYPE_QUART_CENTER = 11;
    public static final int TYPE_QUART_RIGHT = 12;
    public static final int TYPE_QUART_FULL_CENTER = 13;

    @IntDef({TYPE_FULL, TYPE_HALF, TYPE_HALF_CENTER, TYPE_THIRD,
            TYPE_THIRD_LEFT, TYPE_THIRD_CENTER, TYPE_THIRD_RIGHT, TYPE_QUART,
            TYPE_QUART_LEFT, TYPE_QUART_CENTER, TYPE_QUART_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutType {
    }

    /**
     * Result of getLayoutRect: the size of the slot a tile's container should get, the tile's own
     * size, and a RelativeLayout rule verb for positioning the tile inside that slot.
     */
    public static class LayoutRect {
        /**
         * Slot width, which depending on the type is the full container width, the tile width, or
         * a narrower side-slot width.
         */
        public int parentWidth;
        /**
         * When built by getLayoutRect this equals videoHeight, not the container height passed in.
         */
        public int parentHeight;

        public int videoWidth;
        public int videoHeight;
        /**
         * A RelativeLayout rule constant such as CENTER_IN_PARENT or ALIGN_PARENT_RIGHT, not a
         * pixel value.
         */
        public int videoRectRule;

        public LayoutRect(int parentWidth, int parentHeight, int videoWidth, int videoHeight, int videoRectRule) {
            this.parentWidth = parentWidth;
            this.parentHeight = parentHeight;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoRectRule = videoRectRule;
        }
    }


    /**
     * Video geometry: passes isVideo as true, so TYPE_FULL gives a tile filling the whole
     * container.
     */
    public static LayoutCalculator.LayoutRect getLayoutRect(int parentWidth, int parentHeight, @LayoutCalculator.LayoutType int layoutType) {
        return getLayoutRect(parentWidth, parentHeight, layoutType, true);
    }

    /**
     * Same calculation with isVideo false; only TYPE_FULL changes, giving half the container in
     * each direction, e.g. 1200x800 becomes a 600x400 tile.
     */
    public static LayoutRect getSquareLayoutRect(int parentWidth, int parentHeight, int layoutType) {
        return getLayoutRect(parentWidth, parentHeight, layoutType, false);
    }

    /**
     * Sizes use integer division, so odd values truncate: a 1001-pixel width under a half type
     * gives 500. Each case sets videoWidth, videoHeight and videoRectRule, and some also overwrite
     * parentWidth with the slot width. HALF_CENTER, THIRD_CENTER and QUART_FULL_CENTER leave
     * parentWidth at the full container width, so their tile is centred across the whole row.
     * Codes with no case reach the default and fill the container.
     */
    public static LayoutRect getLayoutRect(int parentWidth, int parentHeight, @LayoutCalculator.LayoutType int layoutType, boolean isVideo) {
        int videoWidth;
        int videoHeight;
        int videoRectRule;
        switch (layoutType) {
            case LayoutCalculator.TYPE_FULL:
                if (!isVideo) {
                    // Halving parentWidth first also halves videoWidth, which is copied from it on
                    // the next step.
                    parentWidth = parentWidth / 2;
                }
                videoWidth = parentWidth;

                if (!isVideo) {
                    videoHeight = parentHeight / 2;
                } else {
                    videoHeight = parentHeight;
                }
                videoRectRule = RelativeLayout.CENTER_IN_PARENT;
                break;
            case LayoutCalculator.TYPE_HALF:
                videoWidth = parentWidth / 2;
                videoHeight = parentHeight / 2;
                // The slot is exactly as wide as the tile, so CENTER_IN_PARENT leaves no
                // horizontal slack.
                parentWidth = videoWidth;
                videoRectRule = RelativeLayout.CENTER_IN_PARENT;
                break;
            // Unlike TYPE_QUART, the slot keeps the full container width, so the quarter-size tile
            // is centred across the whole row.
            case LayoutCalculator.TYPE_QUART_FULL_CENTER:
                videoWidth = parentWidth / 4;
                videoHeight = parentHeight / 4;
                videoRectRule = RelativeLayout.CENTER_IN_PARENT;
                break;
            // Both codes produce the same geometry: a quarter-size tile in a slot exactly as wide
            // as it.
            case LayoutCalculator.TYPE_QUART:
            case LayoutCalculator.TYPE_QUART_CENTER:
                videoWidth = parentWidth / 4;
                videoHeight = parentHeight / 4;
                parentWidth = videoWidth;
                videoRectRule = RelativeLayout.CENTER_IN_PARENT;
                break;
            // The slot is half the width left over after the tile. A 1200x800 container gives a
            // 300x200 tile and a slot of (1200-300)/2 = 450, with the tile aligned to the slot's
            // right edge.
            case LayoutCalculator.TYPE_QUART_LEFT:
                videoWidth = parentWidth / 4;
                videoHeight = parentHeight / 4;
                parentWidth = (parentWidth - videoWidth) / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            // Mirrors TYPE_QUART_LEFT with the same 450-pixel slot for a 1200-wide container, but
            // aligns the tile to the slot's left edge.
            case LayoutCalculator.TYPE_QUART_RIGHT:
                videoWidth = parentWidth / 4;
                videoHeight = parentHeight / 4;
                parentWidth = (parentWidth - videoWidth) / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            // Keeps the full container width as the slot, centring a half-size tile across it.
            case LayoutCalculator.TYPE_HALF_CENTER:
                videoWidth = parentWidth / 2;
                videoHeight = parentHeight / 2;
                videoRectRule = RelativeLayout.CENTER_IN_PARENT;
                break;
            // The slot equals the tile width, as in TYPE_HALF and TYPE_QUART.
            case LayoutCalculator.TYPE_THIRD:
                videoWidth = parentWidth / 3;
                videoHeight = parentHeight / 3;
                parentWidth = videoWidth;
                videoRectRule = RelativeLayout.CENTER_IN_PARENT;
                break;
            case LayoutCalculator.TYPE_THIRD_CENTER:
                videoWidth = parentWidth / 3;
                videoHeight = parentHeight / 3;
                videoRectRule = RelativeLayout.CENTER_IN_PARENT;
                break;
            // A third-size tile in a half-width slot, aligned to the slot's right edge: 1200x900
            // gives a 400x300 tile in a 600-wide slot.
            case LayoutCalculator.TYPE_THIRD_LEFT:
                videoWidth = parentWidth / 3;
                videoHeight = parentHeight / 3;
                parentWidth = parentWidth / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            // Same sizes as TYPE_THIRD_LEFT, but aligned to the slot's left edge.
            case LayoutCalculator.TYPE_THIRD_RIGHT:
                videoWidth = parentWidth / 3;
                videoHeight = parentHeight / 3;
                parentWidth = parentWidth / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            // A quarter-size tile in a half-width slot, aligned right: 1200x800 gives a 300x200
            // tile in a 600-wide slot, whereas TYPE_QUART_LEFT would use a 450-wide slot.
            case LayoutCalculator.TYPE_QUART_HALF_LEFT:
                videoWidth = parentWidth / 4;
                videoHeight = parentHeight / 4;
                parentWidth = parentWidth / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            // Same sizes as TYPE_QUART_HALF_LEFT, aligned to the slot's left edge.
            case LayoutCalculator.TYPE_QUART_HALF_RIGHT:
                videoWidth = parentWidth / 4;
                videoHeight = parentHeight / 4;
                parentWidth = parentWidth / 2;
                videoRectRule = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            // Any code without a case, including out-of-range values, gives a tile that fills the
            // whole container.
            default:
                videoRectRule = RelativeLayout.CENTER_IN_PARENT;
                videoWidth = parentWidth;
                videoHeight = parentHeight;
        }
        // The parent height is reported as the video height
        return new LayoutRect(parentWidth, videoHeight, videoWidth, videoHeight, videoRectRule);
    }

    /**
     * Chooses the layout type for the tile at position among headsetCount tiles. Count 1 gets
     * full, 2 to 4 halves, 5 to 9 thirds, and 10 and above quarters. Only listed count and
     * position pairs get an edge-aligned or centred type; e.g. count 11 gives QUART_LEFT at 2,
     * QUART_CENTER at 5 and QUART_RIGHT at 8. All other positions get their band's plain type.
     * Counts of zero or below take the TYPE_HALF branch.
     */
    public static @LayoutCalculator.LayoutType
    int getLayoutTypeHeadDown(int headsetCount, int position) {
        if (headsetCount < 3) {
            if (headsetCount == 1) {
                return LayoutCalculator.TYPE_FULL;
            } else {
                return LayoutCalculator.TYPE_HALF;
            }
        } else {
            if (headsetCount <= 4) {
                // With three tiles, only position 1 keeps the full row width and centres its
                // half-size tile.
                if (headsetCount == 3) {
                    if (position == 1) {
                        return LayoutCalculator.TYPE_HALF_CENTER;
                    }
                }
                return LayoutCalculator.TYPE_HALF;
            } else if (headsetCount < 10) {
                if (headsetCount == 5) {
                    switch (position) {
                        case 1:
                            return LayoutCalculator.TYPE_THIRD_LEFT;
                        case 3:
                            return LayoutCalculator.TYPE_THIRD_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_THIRD;
                }

                // With seven tiles, position 2 gets a centred third in a full-width slot; other
                // positions pass the count-8 check and return TYPE_THIRD.
                if (headsetCount == 7) {
                    if (position == 2) {
                        return LayoutCalculator.TYPE_THIRD_CENTER;
                    }
                }
                if (headsetCount == 8) {
                    switch (position) {
                        case 2:
                            return LayoutCalculator.TYPE_THIRD_LEFT;
                        case 5:
                            return LayoutCalculator.TYPE_THIRD_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_THIRD;
                }
                // Counts 6 and 9, and the unmatched positions of 7, end here.
                return LayoutCalculator.TYPE_THIRD;
            } else {
                if (headsetCount == 10) {
                    switch (position) {
                        case 2:
                            return LayoutCalculator.TYPE_QUART_HALF_LEFT;
                        case 5:
                            return LayoutCalculator.TYPE_QUART_HALF_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_QUART;
                }

                // With eleven tiles, positions 2, 5 and 8 get quarter tiles in side or full-width
                // slots; every other position gets TYPE_QUART.
                if (headsetCount == 11) {
                    switch (position) {
                        case 2:
                            return LayoutCalculator.TYPE_QUART_LEFT;
                        case 5:
                            return LayoutCalculator.TYPE_QUART_CENTER;
                        case 8:
                            return LayoutCalculator.TYPE_QUART_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_QUART;
                }

                // With thirteen tiles, position 3 gets a centred quarter in a full-width slot;
                // other positions drop through the 14 and 15 checks to TYPE_QUART.
                if (headsetCount == 13) {
                    if (position == 3) {
                        return TYPE_QUART_FULL_CENTER;
                    }
                }

                if (headsetCount == 14) {
                    switch (position) {
                        case 3:
                            return LayoutCalculator.TYPE_QUART_HALF_LEFT;
                        case 7:
                            return LayoutCalculator.TYPE_QUART_HALF_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_QUART;
                }

                // With fifteen tiles, unmatched positions break out of the switch and reach the
                // final TYPE_QUART return, as do count 12 and every count above 15.
                if (headsetCount == 15) {
                    switch (position) {
                        case 3:
                            return LayoutCalculator.TYPE_QUART_LEFT;
                        case 7:
                            return LayoutCalculator.TYPE_QUART_CENTER;
                        case 11:
                            return LayoutCalculator.TYPE_QUART_RIGHT;
                        default:
                            break;
                    }
                }

                return LayoutCalculator.TYPE_QUART;
            }
        }

    }

    /**
     * Uses the same count bands as getLayoutTypeHeadDown, except that 3 and 4 tiles get thirds
     * instead of halves. The special slots also move: wherever a count has them, the first is
     * position 0. For example, count 5 gives THIRD_LEFT at 0 and THIRD_RIGHT at 3, and count 14
     * gives QUART_HALF_LEFT at 0 and QUART_HALF_RIGHT at 7.
     */
    public static @LayoutCalculator.LayoutType
    int getLayoutTypeHeadUp(int headsetCount, int position) {
        if (headsetCount < 3) {
            if (headsetCount == 1) {
                return LayoutCalculator.TYPE_FULL;
            } else {
                return LayoutCalculator.TYPE_HALF;
            }
        } else {
            if (headsetCount <= 4) {
                // With four tiles, position 0 gets a centred third in a full-width slot; with
                // three tiles, every position gets TYPE_THIRD.
                if (headsetCount == 4) {
                    if (position == 0) {
                        return LayoutCalculator.TYPE_THIRD_CENTER;
                    }
                }

                return LayoutCalculator.TYPE_THIRD;
            } else if (headsetCount < 10) {
                if (headsetCount == 5) {
                    switch (position) {
                        case 0:
                            return LayoutCalculator.TYPE_THIRD_LEFT;
                        case 3:
                            return LayoutCalculator.TYPE_THIRD_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_THIRD;
                }

                if (headsetCount == 7) {
                    if (position == 0) {
                        return LayoutCalculator.TYPE_THIRD_CENTER;
                    }
                }
                if (headsetCount == 8) {
                    switch (position) {
                        case 0:
                            return LayoutCalculator.TYPE_THIRD_LEFT;
                        case 5:
                            return LayoutCalculator.TYPE_THIRD_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_THIRD;
                }

                return LayoutCalculator.TYPE_THIRD;
            } else {
                if (headsetCount == 10) {
                    switch (position) {
                        case 0:
                            return LayoutCalculator.TYPE_QUART_HALF_LEFT;
                        case 5:
                            return LayoutCalculator.TYPE_QUART_HALF_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_QUART;
                }

                if (headsetCount == 11) {
                    switch (position) {
                        case 0:
                            return LayoutCalculator.TYPE_QUART_LEFT;
                        case 5:
                            return LayoutCalculator.TYPE_QUART_CENTER;
                        case 8:
                            return LayoutCalculator.TYPE_QUART_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_QUART;
                }

                if (headsetCount == 13) {
                    if (position == 0) {
                        return TYPE_QUART_FULL_CENTER;
                    }
                }

                if (headsetCount == 14) {
                    switch (position) {
                        case 0:
                            return LayoutCalculator.TYPE_QUART_HALF_LEFT;
                        case 7:
                            return LayoutCalculator.TYPE_QUART_HALF_RIGHT;
                        default:
                            break;
                    }
                    return LayoutCalculator.TYPE_QUART;
                }

                if (headsetCount == 15) {
                    switch (position) {
                        case 0:
                            return LayoutCalculator.TYPE_QUART_LEFT;
                        case 7:
                            return LayoutCalculator.TYPE_QUART_CENTER;
                        case 11:
                            return LayoutCalculator.TYPE_QUART_RIGHT;
                        default:
                            break;
                    }
                }

                // Count 12, counts above 15, and the unmatched positions of 13 and 15 end here.
                return LayoutCalculator.TYPE_QUART;
            }
        }
    }
}
