/*
 * A reusable confirm/cancel dialog fragment whose title, message, button labels, cancel visibility
 * and click listeners are set through chained setters before it is shown. onCreateView reads those
 * fields once, when it inflates the layout, so setters called after the view exists change nothing
 * on screen until the view is created again. Either button first dismisses the dialog and then
 * passes the dialog to its listener, if one is set.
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
 * The overloaded constructors keep layout and style only in fields, not in arguments, so a copy
 * the framework recreates through the no-arg constructor comes back with the default layout and
 * without texts or listeners.
 */
@SuppressLint("ValidFragment")
public class InspCommonDialog extends DialogFragment {
    private String mTitle;
    private String cancel;
    private String confirm;
    private String content;
    private TextView titleTV;
    private TextView confirmTv;
    private TextView cancelTv;
    private TextView contentTv;
    private View dividerLine;
    private onCancelClickListener mOnCancelClickListener;
    private OnCertainButtonClickListener mOnCertainButtonClickListener;
    /**
     * -1 selects the built-in insp_dialog_common layout in onCreateView.
     */
    private int layoutId = -1;
    private boolean showCancelBButton = true;

    public interface onCancelClickListener {
        void onCancelClick(InspCommonDialog pCommonDialog);
    }

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick(InspCommonDialog pCommonDialog);
    }

    /**
     * setStyle runs in the constructor because DialogFragment applies the style only if it is set
     * before the dialog is created.
     */
    public InspCommonDialog() {
        //设置这种内容的样式
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
    }

    public InspCommonDialog(int layoutId) {
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        this.layoutId = layoutId;
    }

    public InspCommonDialog(int layoutId, int styleId) {
        setStyle(STYLE_NO_FRAME, styleId);
        this.layoutId = layoutId;
    }

    /**
     * 必须结合这个方法来画样式
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A custom layout should keep the same ids. A missing button only skips its listener, but
        // a missing title, content or button text view makes the matching setText throw a
        // NullPointerException when that text was set.
        View view = inflater.inflate(layoutId == -1 ? R.layout.insp_dialog_common : layoutId, container, false);
        confirmTv = view.findViewById(R.id.inspect_common_dialog_confirm);
        cancelTv = view.findViewById(R.id.inspect_common_dialog_cancel);
        contentTv = view.findViewById(R.id.inspect_comm_dialog_content);
        titleTV = view.findViewById(R.id.inspect_comm_dialog_title);
        dividerLine = view.findViewById(R.id.comm_dialog_divider_line);
        if (cancel != null) {
            cancelTv.setText(cancel);
        }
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
                    // Dismissal comes before the callback, so the listener runs while the dialog
                    // is already being closed.
                    dismiss();
                    if (mOnCertainButtonClickListener != null) {
                        mOnCertainButtonClickListener.onCertainButtonClick(InspCommonDialog.this);
                    }
                }
            });
        }
        if (cancelTv != null) {//有没有取消
            // Hiding the cancel button also hides the divider, if the layout has one, while the
            // click listener is still attached to the hidden view.
            if (!showCancelBButton) {//没有在不显示了
                cancelTv.setVisibility(View.GONE);
                if (dividerLine != null) {
                    dividerLine.setVisibility(View.GONE);
                }
            }
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnCancelClickListener != null) {
                        mOnCancelClickListener.onCancelClick(InspCommonDialog.this);
                    }
                }
            });
        }
        return view;
    }

    public InspCommonDialog setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public InspCommonDialog setCancelBtnShow(Boolean cancelBButton) {
        showCancelBButton = cancelBButton;
        return this;
    }

    public InspCommonDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public InspCommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public InspCommonDialog setDialogCancelable(boolean cancenable) {
        // Delegates to DialogFragment.setCancelable, which decides whether the back press and
        // outside touches can close the dialog.
        setCancelable(cancenable);
        return this;
    }

    public InspCommonDialog setOnCancelClickListener(onCancelClickListener mOnCancelClickListener) {
        this.mOnCancelClickListener = mOnCancelClickListener;
        return this;
    }

    public InspCommonDialog setOnCertainButtonClickListener(OnCertainButtonClickListener mOnCertainButtonClickListener) {
        this.mOnCertainButtonClickListener = mOnCertainButtonClickListener;
        return this;
    }

    public InspCommonDialog setTitle(String title) {
        mTitle = title;
        return this;
    }


}
