/*
 * Body holding a message's text; call and system bodies extend it.
 */
package com.cysavan.imui.bean;

public class TextMsgBody extends MsgBody {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
