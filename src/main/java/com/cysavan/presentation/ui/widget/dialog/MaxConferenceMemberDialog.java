package com.cysavan.presentation.ui.widget.dialog;

import android.content.Context;

import com.cysavan.miriren.R;

/**
 * Tells the user a conference is full (error 22009) and cannot be joined.
 */
public class MaxConferenceMemberDialog extends CommonTipsDialog {

    /**
     * Used by the fragment manager when it recreates this dialog.
     */
    public MaxConferenceMemberDialog() {
        // Title and content stay null here. A dialog recreated by the fragment manager comes
        // through this constructor and gets no text.
        super(null, null, null);
    }

    public MaxConferenceMemberDialog(Context context) {
        // Both strings are read from resources at construction, so this constructor needs a
        // non-null context.
        super(context, context.getString(R.string.max_conference_member_title),
                context.getString(R.string.max_conference_member_content));
    }
}
