/*
 * Forwards only its two constructors to ViewPager and adds no behaviour of its own.
 */
package com.cysavan.publiclib.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the conference call screen.
 */
public class ControlSlidingViewPager extends ViewPager {

    public ControlSlidingViewPager(Context context) {
        super(context);
    }

    public ControlSlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
