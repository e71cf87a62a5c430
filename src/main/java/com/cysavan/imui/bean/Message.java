/*
 * Holds one chat message for the chat list: a uuid that identifies it, its kind and body, time,
 * send status and the sender's details. getItemType() turns the kind and isMySelf into the row
 * layout ChatAdapter picks. If setUserInfo() is never called, isMySelf stays false and the message
 * shows as received.
 */
package com.cysavan.imui.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One chat message as the chat list shows it.
 */
public class Message implements MultiItemEntity {
    public static final int ITEM_SYSTEM = 0;
    public static final int ITEM_SEND = 1;
    public static final int ITEM_RECEIVE = 2;

    /**
     * Final: updateMsg() finds the row to replace by this value.
     */
    private final String uuid;
    private MsgType msgType;
    private MsgBody body;
    /**
     * Epoch milliseconds, as the chat list formats it and compares gaps between neighbours.
     */
    private long sentTime;
    /**
     * Null until set; the list then shows neither progress nor failure.
     */
    private MsgSendStatus sentStatus;
    private boolean isMySelf;
    private String userId;
    private String userName;
    private boolean hasPhoto;
    private String avatarUrl;
    /**
     * Starts empty rather than null.
     */
    private String callMember = "";

    public Message(String uuid, MsgType msgType) {
        this.uuid = uuid;
        this.msgType = msgType;
    }

    /**
     * Sets all sender fields at once; isMySelf decides whether the row is sent or received.
     */
    public void setUserInfo(boolean isMySelf, String userId, String userName, boolean hasPhoto, String avatarUrl) {
        this.isMySelf = isMySelf;
        this.userId = userId;
        this.userName = userName;
        this.hasPhoto = hasPhoto;
        this.avatarUrl = avatarUrl;
    }

    /**
     * System notices stand in the middle, the user's own messages on the right, others' on the left.
     */
    @Override
    public int getItemType() {
        if (msgType == MsgType.SYSTEM) {
            return ITEM_SYSTEM;
        }
        return isMySelf ? ITEM_SEND : ITEM_RECEIVE;
    }

    public String getUuid() {
        return uuid;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public MsgBody getBody() {
        return body;
    }

    public void setBody(MsgBody body) {
        this.body = body;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public MsgSendStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(MsgSendStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public boolean isMySelf() {
        return isMySelf;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCallMember() {
        return callMember;
    }

    public void setCallMember(String callMember) {
        this.callMember = callMember;
    }
}
