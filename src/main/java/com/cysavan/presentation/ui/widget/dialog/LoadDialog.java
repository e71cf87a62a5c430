/*
 * Shows a non-cancellable loading dialog per context: show first dismisses any dialog recorded for
 * that context, builds a new one with a spinner and optional white text on a translucent black
 * panel, records it and shows it. dismiss removes the record and closes the dialog if it is still
 * showing. The map holds the context weakly as a key and the dialog through a weak reference.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The loading cover shown over an activity while a request runs: a spinner and an optional
 * message. One at a time per activity; back does not close it.
 */
public class LoadDialog extends Dialog {

    /**
     * Keyed by context so show and dismiss called with the same screen find the same dialog.
     */
    private static final WeakHashMap<Context, WeakReference<LoadDialog>> sDialogs = new WeakHashMap<>();

    private LoadDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // A null or empty message gives a spinner alone.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            layout.addView(text);
        }
        layout.setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // The window's own background is cleared so only the panel's colour shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String message) {
        // A finishing activity is skipped; a context that is not an activity is not checked.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        // Replacing rather than stacking keeps at most one dialog recorded per context.
        dismiss(context);
        LoadDialog dialog = new LoadDialog(context, message);
        sDialogs.put(context, new WeakReference<>(dialog));
        dialog.show();
    }

    public static void dismiss(Context context) {
        // The record is removed first, so a second dismiss finds nothing and does nothing.
        WeakReference<LoadDialog> ref = sDialogs.remove(context);
        LoadDialog dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone with its activity
            }
        }
    }
}
