/*
 * Forwards chat actions to native code: sending text and file messages, downloading a message's
 * file, paging back through history and reading the last message. Every method takes a boolean
 * group flag and passes it straight through. The class has no fields. Only the message-type enum
 * and the parsing of the last message happen in Java.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class ChatManager {
    /**
     * These constants are sent to native code by ordinal, so CHAT_MSG_TYPE_IMAGE goes as 3 and
     * CHAT_MSG_TYPE_FILE as 4. Reordering or inserting constants shifts those numbers.
     */
    public enum ChatMsgType{
        CHAT_MSG_TYPE_UNKNOWN,
        CHAT_MSG_TYPE_TEXT,
        CHAT_MSG_TYPE_EMOJI,
        CHAT_MSG_TYPE_IMAGE,
        CHAT_MSG_TYPE_FILE,
        CHAT_MSG_TYPE_CALL,
        CHAT_MSG_TYPE_MEETING,
        CHAT_MSG_TYPE_EVENT,
        CHAT_MSG_TYPE_GROUP_INVITE,
        CHAT_MSG_TYPE_GROUP_KICK,
        CHAT_MSG_TYPE_CUSTOM,
        CHAT_MSG_TYPE_ANNOTATION,
        CHAT_MSG_TYPE_LIVECONTROL,
    }

    public void downloadMsgFile(boolean isGroup, String uuid, String strFilePath){
        nativeDownloadMsgFile(isGroup, uuid, strFilePath);
    }

    /**
     * Returns null when native code has no bytes or when they fail to parse as ChatMsgInfo; the
     * parse error is only printed.
     */
    public EntityOuterClass.Entity.ChatMsgInfo getLastMsgData(boolean isGroupChat, String uuid){
        byte[] binaryData = nativeGetLastMsgData(isGroupChat, uuid);
        EntityOuterClass.Entity.ChatMsgInfo chatMsgInfo = null;

        if(binaryData != null){

            try{
                chatMsgInfo = EntityOuterClass.Entity.ChatMsgInfo.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return chatMsgInfo;
    }

    /**
     * The limit and sequence pass through unchanged, and nothing is returned from this call.
     */
    public void requestPageUp(boolean isGroupChat, String uuid, int limit, long sequence){
        nativeRequestPageUp(isGroupChat, uuid, limit, sequence);
    }

    /**
     * The fileType crosses as its ordinal. The duration is forwarded as a double whatever the
     * type, and the native int result is returned unchanged.
     */
    public int sendFileMessage(boolean isGroupChat, String receiver, String strFilePath, String fileName, ChatMsgType fileType, double duration){
        return nativeSendFileMessage(isGroupChat, receiver, strFilePath, fileName, fileType.ordinal(), duration);
    }

    /**
     * Returns the native int result unchanged, with no checks on the message in Java.
     */
    public int sendTextMessage(boolean isGroupChat, String receiver, String message){
        return nativeSendTextMessage(isGroupChat, receiver, message);
    }

    private native void nativeDownloadMsgFile(boolean isGroupChat, String uuid, String strFilePath);

    private native byte[] nativeGetLastMsgData(boolean isGroupChat, String uuid);

    private native void nativeRequestPageUp(boolean isGroupChat, String uuid, int limit, long sequence);

    private native int nativeSendFileMessage(boolean isGroupChat, String receiver, String strFilePath, String fileName, int fileType, double duration);

    private native int nativeSendTextMessage(boolean isGroupChat, String receiver, String message);
}
