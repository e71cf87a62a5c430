package com.cysavan.publiclib.widget.interpolator;

import android.view.animation.PathInterpolator;

/**
 * Material's standard curve: quick start, gentle end (cubic Bezier 0.4, 0, 0.2, 1).
 */
public class FastOutSlowInInterpolator extends PathInterpolator {

    public FastOutSlowInInterpolator() {
        // Only the two control points; the curve always runs from (0,0) to (1,1).
        super(0.4f, 0f, 0.2f, 1f);
    }
}
