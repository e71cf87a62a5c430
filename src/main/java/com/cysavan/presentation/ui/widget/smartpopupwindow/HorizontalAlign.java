/*
 * Source-only int constants for horizontal alignment: left, centre and right, numbered 0 to 2.
 */
package com.cysavan.presentation.ui.widget.smartpopupwindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HorizontalAlign {
    int ALIGN_LEFT = 0;
    int ALIGN_CENTER = 1;
    int ALIGN_RIGHT = 2;
}
