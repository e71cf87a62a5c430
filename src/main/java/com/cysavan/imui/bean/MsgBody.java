package com.cysavan.imui.bean;

/**
 * What a message carries; one subclass for each kind of message.
 */
public abstract class MsgBody {
}
