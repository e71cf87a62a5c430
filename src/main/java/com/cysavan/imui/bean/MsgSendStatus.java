package com.cysavan.imui.bean;

/**
 * Indexed by the status value of the chat core's messages (ChatMsgInfo.status).
 */
public enum MsgSendStatus {
    /**
     * The order is the index, so reordering changes which status a value means.
     */
    SENDING,
    SENT,
    FAILED
}
