/*
 * Formats identity card input into groups of 6, 4, 4 and 4 characters separated by spaces,
 * allowing digits and x or X.
 */
package com.cysavan.presentation.ui.widget.formatter;

/**
 * <p>身份证格式化</p>
 */
public class IdCardFormatter extends BaseInputTextFormatter {

    public IdCardFormatter() {
        super();
        setTextFormat("###### #### #### ####");
    }

    @Override
    public String getAllowableCharacters() {
        return "0123456789 xX";
    }

}
