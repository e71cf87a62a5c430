/*
 * A tips dialog fragment that shows a title, a message and a confirm button, configured through
 * chained setters before it is shown. onCreateView inflates either the default dialog_inspect_tips
 * layout or the layout passed to a constructor, copies any non-null texts into it, and wires only
 * the confirm view. A click on that view dismisses the dialog and then calls the confirm listener,
 * which takes no arguments.
 */
package com.drasarex.inspection_module.ui.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drasarex.inspection_module.R;

/**
 * Layout and style live only in fields, so if the framework recreates this fragment through the
 * no-arg constructor, it falls back to the default layout, without texts or listeners.
 */
@SuppressLint("ValidFragment")
public class InspectionDialog extends DialogFragment {
    private String mTitle, cancel, confirm, content;
    private TextView titleTV, confirmTv, contentTv;
    private onCancelClickListener mOnCancelClickListener;
    private OnCertainButtonClickListener mOnCertainButtonClickListener;
    /**
     * -1 stands for the built-in dialog_inspect_tips layout.
     */
    private int layoutId = -1;
    private boolean showCancelBButton = true;

    public interface onCancelClickListener {
        void onCancelClick();
    }

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();
    }

    public InspectionDialog() {
        //设置这种内容的样式
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
    }

    public InspectionDialog(int layoutId) {
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        this.layoutId = layoutId;
    }

    public InspectionDialog(int layoutId, int styleId) {
        setStyle(STYLE_NO_FRAME, styleId);
        this.layoutId = layoutId;
    }

    /**
     * 必须结合这个方法来画样式
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The confirm, content and title views are looked up; a custom layout must provide them
        // under the same ids.
        View view = inflater.inflate(layoutId == -1 ? R.layout.dialog_inspect_tips : layoutId, container, false);
        confirmTv = view.findViewById(R.id.comm_dialog_confirm);
        contentTv = view.findViewById(R.id.comm_dialog_content);
        titleTV = view.findViewById(R.id.comm_dialog_title);
        // Only the texts are null-checked here, so a layout without one of these views throws a
        // NullPointerException once the matching text was set.
        if (confirm != null) {
            confirmTv.setText(confirm);
        }
        if (content != null) {
            contentTv.setText(content);
        }
        if (mTitle != null) {
            titleTV.setText(mTitle);
        }
        if (confirmTv != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so it is already being
                    // closed when the callback fires.
                    dismiss();
                    if (mOnCertainButtonClickListener != null) {
                        mOnCertainButtonClickListener.onCertainButtonClick();
                    }
                }
            });
        }
        return view;
    }

    public InspectionDialog setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    /**
     * Unboxes the Boolean on assignment, so passing null throws a NullPointerException.
     */
    public InspectionDialog setCancelBtnShow(Boolean cancelBButton) {
        showCancelBButton = cancelBButton;
        return this;
    }

    public InspectionDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public InspectionDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public InspectionDialog setDialogCancelable(boolean cancenable) {
        // Passes straight to DialogFragment.setCancelable, which controls whether the back press
        // and outside touches close the dialog.
        setCancelable(cancenable);
        return this;
    }

    public InspectionDialog setOnCancelClickListener(onCancelClickListener mOnCancelClickListener) {
        this.mOnCancelClickListener = mOnCancelClickListener;
        return this;
    }

    public InspectionDialog setOnCertainButtonClickListener(OnCertainButtonClickListener mOnCertainButtonClickListener) {
        this.mOnCertainButtonClickListener = mOnCertainButtonClickListener;
        return this;
    }

    public InspectionDialog setTitle(String title) {
        mTitle = title;
        return this;
    }
}
