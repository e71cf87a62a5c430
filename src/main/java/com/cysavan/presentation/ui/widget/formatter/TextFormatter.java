/*
 * Formatter without a pattern: no separators are inserted, getInputFilter returns null, and no
 * allowed-character set is given.
 */
package com.cysavan.presentation.ui.widget.formatter;

/**
 * <p>无格式</p>
 */
public class TextFormatter extends BaseInputTextFormatter {

    @Override
    public String getAllowableCharacters() {
        return null;
    }

}
