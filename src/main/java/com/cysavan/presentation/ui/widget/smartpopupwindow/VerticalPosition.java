package com.cysavan.presentation.ui.widget.smartpopupwindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only int constants for where a popup sits vertically relative to its anchor.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface VerticalPosition {
    /**
     * The values are plain ints, and with source retention nothing checks them at run time.
     */
    int CENTER = 0;
    int ABOVE = 1;
    int BELOW = 2;
    int ALIGN_TOP = 3;
    int ALIGN_BOTTOM = 4;
}
