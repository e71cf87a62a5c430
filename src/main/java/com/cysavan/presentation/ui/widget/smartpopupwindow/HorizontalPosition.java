/*
 * Source-only int constants for horizontal position: CENTER, LEFT, RIGHT, ALIGN_LEFT and
 * ALIGN_RIGHT, numbered 0 to 4.
 */
package com.cysavan.presentation.ui.widget.smartpopupwindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HorizontalPosition {
    int CENTER = 0;
    int LEFT = 1;
    int RIGHT = 2;
    int ALIGN_LEFT = 3;
    int ALIGN_RIGHT = 4;
}
