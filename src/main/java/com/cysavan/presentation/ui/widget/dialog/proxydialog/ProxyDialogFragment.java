package com.cysavan.presentation.ui.widget.dialog.proxydialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Base of the app's dialogs. They take their content in their constructors, which a restored
 * fragment does not get, so a dialog restored after the process was recreated closes itself; a
 * dismiss after the activity saved its state does not throw.
 */
public class ProxyDialogFragment extends AppCompatDialogFragment {

    private boolean mRestored;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment was recreated without the content its constructor would
        // have set.
        mRestored = savedInstanceState != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mRestored) {
            // Dismissing allows state loss here, because by the time of a restore the state may
            // already be saved again.
            dismissAllowingStateLoss();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void dismiss() {
        // not shown yet: nothing to dismiss
        if (getFragmentManager() == null) return;
        // Once the state is saved, a normal dismiss would throw IllegalStateException, so the
        // dismiss is allowed to lose state instead.
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }
}
