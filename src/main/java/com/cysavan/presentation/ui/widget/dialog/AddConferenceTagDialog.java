/*
 * Shows a modal fragment dialog with one text field for entering a tag, and reports the entered
 * text to a ClickListener when the user confirms. The input filter screens each edit before it
 * lands. The text watcher then copies the result into the tag field and enables OK only while the
 * text is non-empty, and onClick reads that field. Callers construct it with an activity context,
 * optionally call setClickListener, then call show.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.widget.HiAlphaTextView;
import com.cysavan.presentation.ui.widget.dialog.proxydialog.ProxyDialogFragment;
import com.cysavan.publiclib.utils.DensityUtil;
import com.cysavan.publiclib.utils.StringUtils;

public class AddConferenceTagDialog extends ProxyDialogFragment implements View.OnClickListener {


    private static final String TAG = "AddConferenceTagDialog";
    /**
     * Null when the framework recreates the dialog through the no-arg constructor; show() casts it
     * to AppCompatActivity, so it has to be one for show() to work.
     */
    private final Context context;
    private Dialog dialog;
    private TextView tvHint;
    private ClickListener mClickListener;
    /**
     * Latest full text of the field, written by afterTextChanged; stays null until the first edit.
     */
    private String tag;

    public AddConferenceTagDialog() {
        this.context = null;
    }

    public AddConferenceTagDialog(Context context) {
        this.context = context;
    }

    /**
     * Installed on the EditText in onViewCreated, so each edit passes through filterInput.
     * Returning "" there rejects the edit, and returning source accepts it as typed.
     */
    private final InputFilter filter = (source, start, end, dest, dstart, dend) -> filterInput(source, start, end, dest, dstart, dend);

    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Every edit attempt, accepted or not, hides the hint. tvHint is assigned in onViewCreated
        // before the filter is installed, so it is set by the time this runs.
        tvHint.setVisibility(View.INVISIBLE);
        // Only a source equal to the single-space string is rejected here; input of several
        // characters that contains spaces passes this check.
        if (source.equals(" ")) {
            //不能空格
            return "";
        }
        // The limit counts the current text minus the replaced selection plus the new text, using
        // StringUtils.computeStringLength rather than char count. When a paste would go past 20,
        // all of it is dropped, not cut down to fit.
        if (StringUtils.computeStringLength(dest.toString())
                - StringUtils.computeStringLength(dest.subSequence(dstart, dend).toString())
                + StringUtils.computeStringLength(source.subSequence(start, end).toString()) > 20) {
            // Example: text measuring 18, no selection and new input measuring 3 gives 18 - 0 + 3
            // = 21, which is over 20, so the edit is rejected.
            return "";
        } else {
            // A deletion comes in as an empty source over a non-empty range. Returning the empty
            // source removes the whole range.
            if (source.length() < 1 && dend - dstart >= 1) {
                //删除单元将其截断
                return source;
            } else {
                return source;
            }
        }
    }

    /**
     * Valid only after onViewCreated has assigned dialog; before that, dialog is null.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_ok) {
            if (mClickListener != null) {
                // A confirm with no text, or with text cleared back to empty, skips the listener
                // but still dismisses below.
                if (tag != null) {
                    if (!tag.equals("")) {
                        mClickListener.confirm(tag);
                    }
                }
            }
            dismiss();
        } else if (vId == R.id.tv_cancel) {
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
        View view = inflater.inflate(R.layout.dialog_add_tag_layout, container, false);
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

        HiAlphaTextView tv_ok = view.findViewById(R.id.tv_ok);
        tv_ok.setChangeAlphaWhenDisable(true);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tvHint = view.findViewById(R.id.tv_hint);
        EditText et_add_tag = view.findViewById(R.id.et_add_tag);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // OK starts disabled, and the text watcher below switches it as the field gains or loses
        // text.
        tv_ok.setEnabled(false);
        // Neither the back key nor a touch outside closes the dialog; only the two buttons do.
        this.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        et_add_tag.setFilters(new InputFilter[]{(InputFilter) filter});
        et_add_tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Holds the text as it stands after the filter has run on the edit.
                tag = s.toString();
                if (("").equals(s.toString())) {
                    tv_ok.setEnabled(false);
                } else {
                    tv_ok.setEnabled(true);
                }
            }
        });
    }

    public interface ClickListener {
        void confirm(String tag);
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Commits at once through showNow, so the view and the dialog field exist when this returns.
     */
    public void show() {
        showNow(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
    }
}
