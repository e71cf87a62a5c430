/*
 * A click handler that finishes the activity it was given and holds a reference to it for as long
 * as the listener lives.
 */
package com.cysavan.presentation.listener;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's back button: closes its activity
 */
public class NavigationFinishClickListener implements View.OnClickListener {
    private final Activity mActivity;

    public NavigationFinishClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
