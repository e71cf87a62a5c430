package com.cysavan.presentation.ui.widget;

import android.content.Context;

/**
 * The vertical list layout manager under the name the older screens import; see
 * {@link com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager}.
 */
public class VerticalLayoutManager extends com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager {

    public VerticalLayoutManager(Context context) {
        // Adds nothing; all behaviour comes from the recyclerviewhelper class.
        super(context);
    }
}
