package com.cysavan.publiclib.widget.interpolator;

import android.view.animation.PathInterpolator;

/**
 * Material's accelerate curve for leaving motion (cubic Bezier 0.4, 0, 1, 1).
 */
public class FastOutLinearInInterpolator extends PathInterpolator {

    public FastOutLinearInInterpolator() {
        // Only the two control points are passed; (0,0) and (1,1) are implied.
        super(0.4f, 0f, 1f, 1f);
    }
}
