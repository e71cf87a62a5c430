/*
 * Shows a modal dialog with a title, a content text and up to three buttons: a primary confirm, a
 * second confirm and cancel, each forwarding its click to a View.OnClickListener set by the
 * caller. The constructor used decides which buttons appear and how wide the window is, and
 * onViewCreated applies those texts once the layout exists. Only cancel dismisses the dialog; the
 * two confirm buttons do not. Construct it with an activity context, set the listeners, then call
 * show.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.widget.dialog.proxydialog.ProxyDialogFragment;
import com.cysavan.publiclib.utils.DensityUtil;

public class CommonDialog extends ProxyDialogFragment implements View.OnClickListener {

    private static final String TAG = "CommonDialog";
    /**
     * Null for instances the framework recreates; show() casts it to AppCompatActivity.
     */
    private final Context context;
    private Dialog dialog;
    private final String update_title;
    private final String update_content;
    /**
     * Null with the four-argument constructor and "" with the five-argument one. Either way the
     * primary confirm button is hidden and the narrow width is used.
     */
    private String confirmText;
    private String confirmSecondText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener confirmSecondListener;
    private View.OnClickListener cancelListener;
    /**
     * Null or empty keeps the layout's cancel label.
     */
    private String cancelText;

    /**
     * Used by the fragment manager when it recreates this dialog.
     */
    public CommonDialog() {
        this(null, null, null, null);
    }

    /**
     * Leaves confirmText and cancelText null, so the dialog shows the second confirm button (when
     * its text is set) and cancel with its layout label.
     */
    public CommonDialog(Context context, String update_title, String update_content, String confirmSecondText) {
        this.context = context;
        this.update_title = update_title;
        this.update_content = update_content;
        this.confirmSecondText = confirmSecondText;
    }

    /**
     * Example: (ctx, "t", "c", "Retry", "Later") hides the primary button and shows the second one
     * labelled Retry and cancel labelled Later, at 320dp wide.
     */
    public CommonDialog(Context context, String update_title, String update_content, String confirmSecondText, String cancelText) {
        this.context = context;
        this.update_title = update_title;
        this.update_content = update_content;
        this.confirmSecondText = confirmSecondText;
        this.confirmText = "";
        this.cancelText = cancelText;
    }

    public CommonDialog(Context context, String update_title, String update_content, String confirmText, String confirmSecondText, String cancelText) {
        this.context = context;
        this.update_title = update_title;
        this.update_content = update_content;
        this.confirmText = confirmText;
        this.confirmSecondText = confirmSecondText;
        this.cancelText = cancelText;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    public View.OnClickListener getConfirmListener() {
        return confirmListener;
    }

    public View.OnClickListener getConfirmSecondListener() {
        return confirmSecondListener;
    }

    public boolean isShowing() {
        // Reads dialog, which is set only in onViewCreated.
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_ok) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        } else if (vId == R.id.btn_ok_second) {
            if (confirmSecondListener != null) {
                confirmSecondListener.onClick(v);
            }
        } else if (vId == R.id.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.WarnTipDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common_layout, container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = getDialog();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A non-empty confirmText means the primary button is shown next to the others, so the
        // window widens to 408dp instead of 320dp. Only the width is changed here; the height
        // keeps the window's existing value.
        if (!TextUtils.isEmpty(confirmText)) {
            int width = DensityUtil.dp2px(getContext(), 408);
            lp.width = width;
        } else {
            int width = DensityUtil.dp2px(getContext(), 320);
            lp.width = width;
        }
        dialog.getWindow().setAttributes(lp);

        TextView tv_update_title = view.findViewById(R.id.tv_update_title);
        TextView tv_update_content = view.findViewById(R.id.tv_update_content);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        Button btn_ok_second = view.findViewById(R.id.btn_ok_second);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(update_title)) {
            tv_update_title.setText(update_title);
        }
        if (!TextUtils.isEmpty(update_content)) {
            tv_update_content.setText(update_content);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            btn_cancel.setText(cancelText);
        }
        // With no label, the primary button is removed from the layout entirely (GONE) instead of
        // showing the layout's default text.
        if (!TextUtils.isEmpty(confirmText)) {
            btn_ok.setText(confirmText);
        } else {
            btn_ok.setVisibility(View.GONE);
        }
        // With no second text, the second button keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(confirmSecondText)) {
            btn_ok_second.setVisibility(View.VISIBLE);
            btn_ok_second.setText(confirmSecondText);
        }
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        // All three buttons share onClick, which tells them apart by view id.
        btn_ok_second.setOnClickListener(this);

        // Neither the back key nor a touch outside closes the dialog; a button has to be pressed.
        this.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(View.OnClickListener clickListener) {
        confirmListener = clickListener;
    }

    public void setConfirmSecondListener(View.OnClickListener secondListener) {
        confirmSecondListener = secondListener;
    }

    public void show() {
        // Commits at once through showNow, so dialog is assigned before this returns.
        showNow(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
    }
}
