package com.cysavan.imui.bean;

/**
 * A call in the history: message says how it ended, extra holds the call's members.
 */
public class CallMsgBody extends TextMsgBody {
    /**
     * Kept apart from message, which is the only text ChatAdapter shows for a call.
     */
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
