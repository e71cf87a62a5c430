package com.cysavan.imui.bean;

/**
 * A notice of the conversation itself (a member invited or removed ...), shown without a sender.
 */
public class SystemMsgBody extends TextMsgBody {
}
