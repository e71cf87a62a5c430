/*
 * Formats phone number input as 3, 4 and 4 digit groups separated by spaces, at most 13
 * characters, digits and spaces only.
 */
package com.cysavan.presentation.ui.widget.formatter;

/**
 * <p>手机号格式化 </p>
 */
public class PhoneNumberFormatter extends BaseInputTextFormatter {

    public PhoneNumberFormatter() {
        super();
        setTextFormat("### #### ####");
    }

    @Override
    public String getAllowableCharacters() {
        return "0123456789 ";
    }

}
