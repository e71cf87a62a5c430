package com.cysavan.presentation.ui.widget.dialog;

import android.content.Context;

/**
 * The new-version prompt: the version as title, the release notes as content, an update button
 * and a later/quit button.
 */
public class UpdateTipDialog extends CommonDialog {

    /**
     * Used by the fragment manager when it recreates this dialog.
     */
    public UpdateTipDialog() {
        this(null, null, null, null, null);
    }

    public UpdateTipDialog(Context context, String version, String content, String confirmText, String cancelText) {
        // Null goes in the slot between the confirm and cancel texts, leaving just the update and
        // later/quit buttons.
        super(context, version, content, confirmText, null, cancelText);
    }
}
