/*
 * Maps an integer code to a new formatter on each call: 1 gives phone number, 2 bank card, 3
 * identity card, and any other value the unformatted TextFormatter.
 */
package com.cysavan.presentation.ui.widget.formatter;

public class InputTextFormatterFactory {

    public static InputTextFormatter getFormatter(int formatter) {
        if (formatter == 1) { // 手机号
            return new PhoneNumberFormatter();
        } else if (formatter == 3) { // 身份证
            return new IdCardFormatter();
        } else if (formatter == 2) { // 银行卡
            return new BankCardFormatter();
        } else { // 默认没格式
            return new TextFormatter();
        }
    }

}
