/*
 * Confirm/cancel dialog built as a DialogFragment whose setters store texts, listeners and
 * cancel-button visibility, each returning this for chaining. onCreateView reads those fields
 * once, so they must be set before the view is created; later calls do not change the shown view.
 * Texts left null keep whatever the layout defines, and each button dismisses the dialog before
 * calling its listener.
 */
package com.telrevo.basic.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telrevo.basic.R;

@SuppressLint("ValidFragment")
public class CommonDialog extends DialogFragment {

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick(CommonDialog dialog);
    }

    /**
     * Static accessors return the listener stored on the given dialog; the click handlers call
     * them and skip the callback when it is null.
     */
    public static OnCertainButtonClickListener getOnCertainButtonClickListener(CommonDialog dialog) {
        return dialog.mOnCertainButtonClickListener;
    }

    public static onCancelClickListener getOnCancelClickListener(CommonDialog dialog){
        return dialog.mOnCancelClickListener;
    }

    private String cancel;
    private String confirm;
    private String content;
    private String mTitle;
    private TextView confirmTv, cancelTv, contentTv, titleTV;
    private View dividerLine;
    private OnCertainButtonClickListener mOnCertainButtonClickListener;
    private onCancelClickListener mOnCancelClickListener;
    /**
     * -1 means no custom layout, so onCreateView falls back to dialog_common.
     */
    private int layout = -1;
    private boolean showCancelBButton = true;

    public interface onCancelClickListener {
        void onCancelClick(CommonDialog dialog);
    }

    public CommonDialog() {
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
    }

    /**
     * A custom layout should reuse the comm_dialog_* ids, since views are looked up by those ids.
     */
    public CommonDialog(int layout) {
        setStyle(STYLE_NO_FRAME, R.style.common_dialog_style);
        this.layout = layout;
    }


    /**
     * Unlike the other constructors, the frame style comes from styleId instead of
     * common_dialog_style.
     */
    public CommonDialog(int layout, int styleId){
        setStyle(STYLE_NO_FRAME, styleId);
        this.layout = layout;

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout == -1 ? R.layout.dialog_common : layout, container, false);
        // Each text set through a setter needs its view in the layout, because only the two
        // buttons are null-checked before use.
        confirmTv = view.findViewById(R.id.comm_dialog_confirm);
        cancelTv = view.findViewById(R.id.comm_dialog_cancel);
        contentTv = view.findViewById(R.id.comm_dialog_content);
        titleTV = view.findViewById(R.id.comm_dialog_title);
        dividerLine  = view.findViewById(R.id.comm_dialog_divider_line);
        // Outside touches never close the dialog, whatever setDialogCancelable was given.
        getDialog().setCanceledOnTouchOutside(false);
        if (cancel != null) {
            cancelTv.setText(cancel);
        }
        if (confirm != null) {
            confirmTv.setText(confirm);
        }

        if (content != null) {
            contentTv.setText(content);
        }

        if(mTitle != null){
            titleTV.setText(mTitle);
        }

        if (confirmTv != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal is requested before the listener runs, so the callback gets a
                    // dialog that is already closing.
                    CommonDialog.this.dismiss();
                    if (getOnCertainButtonClickListener(CommonDialog.this) != null) {
                        getOnCertainButtonClickListener(CommonDialog.this).onCertainButtonClick(CommonDialog.this);
                    }
                }
            });
        }

        if (cancelTv != null) {
            // Hiding the cancel button also hides the divider when the layout has one; the click
            // listener is still attached.
            if(!showCancelBButton){
                cancelTv.setVisibility(View.GONE);
                if(dividerLine != null){
                    dividerLine.setVisibility(View.GONE);
                }
            }
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismiss();
                    if (getOnCancelClickListener(CommonDialog.this) != null) {
                        getOnCancelClickListener(CommonDialog.this).onCancelClick(CommonDialog.this);
                    }
                }
            });
        }
        return view;
    }

    public CommonDialog setCancel(String Cancel) {
        this.cancel = Cancel;
        return this;
    }
    
    /**
     * Passing null throws NullPointerException when unboxed into the boolean field.
     */
    public CommonDialog setCancelBtnShow(Boolean showCancelButton){
        this.showCancelBButton = showCancelButton;
        return this;
    }

    public CommonDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Delegates to DialogFragment.setCancelable, which controls back-key cancellation; touch
     * outside is handled separately in onCreateView.
     */
    public CommonDialog setDialogCancelable(boolean cancelable) {
        this.setCancelable(cancelable);
        return this;
    }

    public CommonDialog setOnCancelClickListener(onCancelClickListener onCancelClickListener){
        this.mOnCancelClickListener = onCancelClickListener;
        return this;
    }

    public CommonDialog setOnCertainButtonClickListener(OnCertainButtonClickListener onCertainButtonClickListener) {
        this.mOnCertainButtonClickListener = onCertainButtonClickListener;
        return this;
    }

    public CommonDialog setTitle(String title){
        this.mTitle = title;
        return this;
    }
}
