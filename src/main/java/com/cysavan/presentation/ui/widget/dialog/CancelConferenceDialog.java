/*
 * Shows a modal confirmation dialog with a title, an optional message and OK and cancel buttons,
 * and forwards each button press to a View.OnClickListener set by the caller. Title and message
 * are captured at construction and applied in onViewCreated, and listeners may be set any time
 * before a button is pressed. Cancel calls its listener and then dismisses. OK only calls its
 * listener.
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

public class CancelConferenceDialog extends ProxyDialogFragment implements View.OnClickListener {

    private static final String TAG = "CancelConferenceDialog";
    /**
     * Null for instances the framework recreates; show() casts it to AppCompatActivity.
     */
    private final Context context;
    private final String title;
    private Dialog dialog;
    private View.OnClickListener confirmListener;
    private View.OnClickListener confirmSecondListener;
    private View.OnClickListener cancelListener;
    /**
     * May be null; when it is null or empty, the message view is hidden.
     */
    private String message;

    public CancelConferenceDialog() {
        // Used by the framework when it recreates the fragment.
        this(null, null, null);
    }

    public CancelConferenceDialog(Context context, String title) {
        this(context, title, null);
    }

    public CancelConferenceDialog(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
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

    /**
     * Reads dialog, which is set only in onViewCreated.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();
        // OK has no dismiss call, so with no confirm listener set, pressing it does nothing
        // visible.
        if (vId == R.id.btn_ok) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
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
        View view = inflater.inflate(R.layout.dialog_cancel_conference_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = getDialog();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Fixed 320dp width converted to pixels; the height wraps the content.
        int width = DensityUtil.dp2px(getContext(), 320);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        Button btn_ok = view.findViewById(R.id.btn_ok);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_message = view.findViewById(R.id.tv_message);
        // A null or empty title keeps whatever text the layout gives tv_title.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
        } else {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
        }
        // Both buttons share this class's onClick, which tells them apart by view id.
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        this.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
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
        // Uses showNow, so the view is created and dialog is assigned before this returns.
        showNow(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
    }
}
