/*
 * Formats bank card input into space-separated groups of four digits, at most 29 characters,
 * accepting only digits and spaces.
 */
package com.cysavan.presentation.ui.widget.formatter;

/**
 * <p>银行卡格式化</p>
 */
public class BankCardFormatter extends BaseInputTextFormatter {

    public BankCardFormatter() {
        super();
        setTextFormat("#### #### #### #### #### ####");
    }

    @Override
    public String getAllowableCharacters() {
        return "0123456789 ";
    }

}
