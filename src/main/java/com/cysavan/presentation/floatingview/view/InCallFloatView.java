/*
 * Floating overlay with BaseFloatView's drag, tap and edge-snap behaviour, whose content is
 * inflated from float_call_layout directly into this frame.
 */
package com.cysavan.presentation.floatingview.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.cysavan.miriren.R;

public class InCallFloatView extends BaseFloatView {

    private static final String TAG = "InCallFloatView";

    public InCallFloatView(Context context) {
        super(context);
    }

    @Override
    public void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.float_call_layout, this);
    }
}
