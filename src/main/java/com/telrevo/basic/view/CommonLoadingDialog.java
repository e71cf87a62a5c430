package com.telrevo.basic.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telrevo.basic.R;
import com.telrevo.basic.databinding.DialogLoadingBinding;

/**
 * Loading dialog over the dialog_loading layout; it is shown and dismissed by its host, the user
 * cannot cancel it.
 */
public class CommonLoadingDialog extends DialogFragment {

    public CommonLoadingDialog() {
        // The style must be set before onCreate, so it is set in the constructor.
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        // Neither back nor a tap outside dismisses it; the host has to call dismiss.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false: the DialogFragment adds the returned view itself.
        return DialogLoadingBinding.inflate(inflater, container, false).getRoot();
    }
}
