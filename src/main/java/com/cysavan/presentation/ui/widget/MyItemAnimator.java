package com.cysavan.presentation.ui.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates adds, removes and moves but not changes, so an updated video or avatar item does not
 * flash.
 */
public class MyItemAnimator extends DefaultItemAnimator {

    public MyItemAnimator() {
        // Changed items are rebound in place instead of cross-fading the old and new holders.
        setSupportsChangeAnimations(false);
    }
}
