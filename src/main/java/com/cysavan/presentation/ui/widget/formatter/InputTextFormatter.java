/*
 * Contract for pattern-based EditText input formatters: set a pattern, report the allowed
 * characters, reformat on each change, and supply length filters.
 */
package com.cysavan.presentation.ui.widget.formatter;

import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public interface InputTextFormatter {

    void setTextFormat(String textFormat);

    String getAllowableCharacters();

    void format(EditText editText, TextWatcher watcher, int start, int before, int count);

    InputFilter[] getInputFilter();

}
