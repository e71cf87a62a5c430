/*
 * A frameless dialog fragment built around one inspection record. Its chained setters store a
 * title, two button texts and two listeners in fields. onCreateView reads those fields once, when
 * it inflates the binding, so they must be set before the view is created. Each button dismisses
 * the dialog first and then calls its listener if one is set. onStart closes any instance that was
 * built without a record.
 */
package com.drasarex.inspection_module.ui.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drasarex.inspection_module.R;
import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.databinding.ViewDialogShareBinding;
import com.drasarex.inspection_module.utils.TimeUtil;

/**
 * Shows a record (start, length, marks) and asks to go on with it: confirm or cancel.
 */
@SuppressLint("ValidFragment")
public class ShareDialog extends DialogFragment {
    /**
     * Final and set only by the constructor. Every null check on it leads back to the no-argument
     * path.
     */
    private final InspectRecord record;
    /**
     * Null keeps the text from the layout. A value set after the view exists is never shown.
     */
    private String mTitle, cancel, confirm;
    private onCancelClickListener mOnCancelClickListener;
    private OnCertainButtonClickListener mOnCertainButtonClickListener;

    public interface onCancelClickListener {
        void onCancelClick();
    }

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();
    }

    /**
     * Used by the fragment manager when it recreates this dialog. The recreated dialog has no
     * record and no listener, so it closes itself in onStart.
     */
    public ShareDialog() {
        this(null);
    }

    public ShareDialog(InspectRecord record) {
        // Set in the constructor, so the frameless style is in place before the dialog is built,
        // for recreated instances too.
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        this.record = record;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewDialogShareBinding binding = ViewDialogShareBinding.inflate(inflater, container, false);
        if (mTitle != null) {
            binding.itemInspectDialogTitle.setText(mTitle);
        }
        if (confirm != null) {
            binding.itemInspectDialogConfirm.setText(confirm);
        }
        if (cancel != null) {
            binding.itemInspectDialogCancel.setText(cancel);
        }
        // Without a record, the time, duration and mark fields keep their layout text.
        if (record != null) {
            binding.itemInspectShareTime.setText(TimeUtil.getFormatDateTimeString(record.getStartTimeLong()));
            // The duration is held as a numeric string and parsed as a long; null gives an empty
            // field.
            binding.itemInspectShareDuration.setText(record.getDuration() == null ? ""
                    : TimeUtil.formatTime(Long.parseLong(record.getDuration())));
            // A null labels value shows as "0".
            binding.itemInspectShareMark.setText(String.valueOf(record.getLabels() == null ? 0 : record.getLabels()));
        }
        // Dismissal is requested before the listener runs, so a listener that opens another dialog
        // does so with this one already closing.
        binding.itemInspectDialogConfirm.setOnClickListener(v -> {
            dismiss();
            if (mOnCertainButtonClickListener != null) {
                mOnCertainButtonClickListener.onCertainButtonClick();
            }
        });
        binding.itemInspectDialogCancel.setOnClickListener(v -> {
            dismiss();
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onCancelClick();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // dismissAllowingStateLoss does not throw when the fragment manager has already saved its
        // state, which can be the case during a restore.
        if (record == null) {
            dismissAllowingStateLoss();
        }
    }

    public ShareDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public ShareDialog setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    /**
     * Goes through DialogFragment.setCancelable, which decides whether back or an outside touch
     * closes the dialog.
     */
    public ShareDialog setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * Listeners are plain fields. They are not saved with the fragment, so a recreated dialog has
     * none.
     */
    public ShareDialog setOnCancelClickListener(onCancelClickListener listener) {
        this.mOnCancelClickListener = listener;
        return this;
    }

    public ShareDialog setOnCertainButtonClickListener(OnCertainButtonClickListener listener) {
        this.mOnCertainButtonClickListener = listener;
        return this;
    }
}
