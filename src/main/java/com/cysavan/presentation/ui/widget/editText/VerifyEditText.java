/*
 * A centred single-line field capped at CODE_LENGTH characters that hands the code to each
 * registered listener whenever an edit leaves it exactly that long. Listeners sit in a list that
 * has no remove method; getContent and clearContent read and empty the text.
 */
package com.cysavan.presentation.ui.widget.editText;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A verification code field of {@link #CODE_LENGTH} characters; the listeners hear the code once
 * it is complete.
 */
public class VerifyEditText extends AppCompatEditText {

    public interface InputCompleteListener {
        void complete(String content);
    }

    public static final int CODE_LENGTH = 4;

    /**
     * Listeners in the order added; one added twice is called twice.
     */
    private final List<InputCompleteListener> mListeners = new ArrayList<>();

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setSingleLine();
        setGravity(Gravity.CENTER);
        // The length filter cuts typed or pasted input to four characters, so the check below sees
        // lengths from 0 to 4.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit that leaves exactly four characters, so replacing the
                // last digit reports the code again.
                if (s.length() == CODE_LENGTH) {
                    // Loops over a copy so a listener may add another listener during the call
                    // without disturbing the iteration.
                    for (InputCompleteListener listener : new ArrayList<>(mListeners)) {
                        listener.complete(s.toString());
                    }
                }
            }
        });
    }

    public void addInputCompleteListener(InputCompleteListener listener) {
        mListeners.add(listener);
    }

    public String getContent() {
        // Returns an empty string instead of null when there is no text.
        return getText() == null ? "" : getText().toString();
    }

    public void clearContent() {
        setText("");
    }
}
