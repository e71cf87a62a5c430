/*
 * Shows a modal notice with a title, a content text and a single OK button. Title, content and the
 * OK label come from the constructor and are applied in onViewCreated. The content can later be
 * replaced through setUpdate_content once the view exists. OK hands the click to the confirm
 * listener if one is set, and otherwise dismisses the dialog.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.widget.dialog.proxydialog.ProxyDialogFragment;

public class CommonTipsDialog extends ProxyDialogFragment implements View.OnClickListener {

    private static final String TAG = "CommonTipsDialog";
    /**
     * Null for instances the framework recreates; both show methods cast it to AppCompatActivity.
     */
    private final Context context;
    private Dialog dialog;
    private final String update_title;
    private final String update_content;
    /**
     * Null or empty keeps the layout's label on OK.
     */
    private String confirmText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    /**
     * Kept so that setUpdate_content can change the text after the view is built; null until
     * onViewCreated.
     */
    private TextView updateContent;

    /**
     * Used by the fragment manager when it recreates this dialog.
     */
    public CommonTipsDialog() {
        this(null, null, null);
    }

    public CommonTipsDialog(Context context, String update_title, String update_content) {
        this.context = context;
        this.update_title = update_title;
        this.update_content = update_content;
    }

    public CommonTipsDialog(Context context, String update_title, String update_content, String confirmText) {
        this.context = context;
        this.update_title = update_title;
        this.update_content = update_content;
        this.confirmText = confirmText;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    public View.OnClickListener getConfirmListener() {
        return confirmListener;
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
                // When a confirm listener is set, pressing OK does not dismiss, so the dialog
                // stays open unless the listener closes it.
                confirmListener.onClick(v);
            } else {
                dismiss();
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
        View view = inflater.inflate(R.layout.common_tips_dialog, container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = getDialog();
        TextView tv_update_title = view.findViewById(R.id.tv_common_tips_title);
        updateContent = view.findViewById(R.id.tv_common_tips_content);
        // Looked up as a TextView, so the layout may use any TextView subclass for this button.
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(update_title)) {
            tv_update_title.setText(update_title);
        }
        if (!TextUtils.isEmpty(update_content)) {
            updateContent.setText(update_content);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            btn_ok.setText(confirmText);
        }
        btn_ok.setOnClickListener(this);

        // Neither the back key nor a touch outside closes the notice.
        this.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(View.OnClickListener clickListener) {
        confirmListener = clickListener;
    }

    /**
     * Takes effect only after onViewCreated. Earlier calls are dropped and the text is not stored,
     * so onViewCreated shows the constructor's content instead.
     */
    public void setUpdate_content(SpannableStringBuilder update_content) {
        if (updateContent != null) {
            updateContent.setText(update_content);
        }
    }

    public void show() {
        // show commits the fragment transaction asynchronously, so the view, and with it
        // updateContent and dialog, may not exist yet right after this returns.
        show(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
    }

    public void showNow() {
        // showNow commits immediately, so setUpdate_content and isShowing work as soon as this
        // returns.
        showNow(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
    }

    /**
     * String variant of the method above, with the same rule: it is ignored until the view exists.
     */
    public void setUpdate_content(String update_content) {
        if (updateContent != null) {
            updateContent.setText(update_content);
        }
    }
}
