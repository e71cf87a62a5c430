/*
 * Acts as a handle onto one native call session. Its only state is the native pointer in cPtr, and
 * every method except setPtr passes that pointer as the first argument to a native call.
 * CallManager sets the pointer through setPtr on each successful lookup; until then cPtr is 0, and
 * calls send 0. Commands that carry structured data serialize protobuf Sync messages to bytes.
 * Getters parse bytes back into EntityOuterClass messages, and enum getters map native ints
 * through protobuf forNumber.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.entity.proto.Enums;
import com.miriren.common.entity.proto.Retcode;
import com.miriren.common.entity.proto.Sync;

public class CallSession {
    /**
     * This is the native session handle, 0 until setPtr is called. Nothing in this class frees it
     * or checks it before use.
     */
    private long cPtr;

    /**
     * A null src throws NullPointerException from toByteArray before the native call. Otherwise
     * the message crosses as serialized protobuf bytes.
     */
    public void addSlamMark(Sync.CSync.SlamMarkNotify src) {
        byte[] dst = src.toByteArray();
        nativeAddSlamMark(this.cPtr, dst);
    }

    public void clear() {
        nativeClear(this.cPtr);
    }

    /**
     * Uses the same serialize-then-forward step as addSlamMark, with a DrawDataWebNotify message.
     */
    public void draw(Sync.CSync.DrawDataWebNotify src) {
        byte[] dst = src.toByteArray();
        nativeDraw(this.cPtr, dst);
    }

    public void erase() {
        nativeErase(this.cPtr);
    }

    /**
     * The camera and tile indexes pass through as given, and the native int result is returned
     * unchanged.
     */
    public int focus(String callerId, int cameraIndex, int tileIndex) {
        return nativeFocus(this.cPtr, callerId, cameraIndex, tileIndex);
    }

    /**
     * forNumber returns null for a number the generated enum does not define, so this can return
     * null.
     */
    public Enums.CallType getCallType() {
        return Enums.CallType.forNumber(nativeGetCallType(this.cPtr));
    }

    public String getCallerId() {
        return nativeGetCallerId(this.cPtr);
    }

    /**
     * Unlike the other getters, the variable here has no initializer. The catch block must
     * therefore assign null explicitly, or the return below would not compile.
     */
    public EntityOuterClass.Entity.ChannelCooperationInfo getChannelCooperationInfo() {
        EntityOuterClass.Entity.ChannelCooperationInfo channelCooperationInfo;
        byte[] binaryData = nativeGetChannelCooperationInfo(this.cPtr);
        if (binaryData == null) {
            return null;
        }
        try {
            channelCooperationInfo = EntityOuterClass.Entity.ChannelCooperationInfo.parseFrom(binaryData);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            channelCooperationInfo = null;
        }
        return channelCooperationInfo;
    }

    public EntityOuterClass.Entity.ChannelUserData getChannelUserData(){
        byte[] binaryData = nativeGetChannelUserData(this.cPtr);
        EntityOuterClass.Entity.ChannelUserData channelUserData = null;

        if(binaryData != null){
            try{
                channelUserData = EntityOuterClass.Entity.ChannelUserData.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        return channelUserData;
    }

    /**
     * The userId selects whose state is read. Null from native code and a failed parse both give
     * null.
     */
    public EntityOuterClass.Entity.ChannelUserStateInfo getChannelUserStateInfo(String userId){
        byte[] binaryData = nativeGetChannelUserStateInfo(this.cPtr, userId);
        EntityOuterClass.Entity.ChannelUserStateInfo channelUserStateInfo = null;

        if(binaryData != null){
            try{
                channelUserStateInfo = EntityOuterClass.Entity.ChannelUserStateInfo.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return channelUserStateInfo;
    }

    /**
     * Returns null when the native int matches no RetCode constant, because forNumber behaves that
     * way.
     */
    public Retcode.RetCode getCloseReason() {
        return Retcode.RetCode.forNumber(nativeGetCloseReason(this.cPtr));
    }

    public String getConferenceId() {
        return nativeGetConferenceId(this.cPtr);
    }

    public EntityOuterClass.Entity.MediaEngineConfigInfo getMediaEngineConfigInfo(){
        byte[] binaryData = nativeGetMediaEngineConfigInfo(this.cPtr);
        EntityOuterClass.Entity.MediaEngineConfigInfo mediaEngineConfigInfo = null;

        if(binaryData != null){
            try{
                mediaEngineConfigInfo = EntityOuterClass.Entity.MediaEngineConfigInfo.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }

        }

        return mediaEngineConfigInfo;
    }

    public String getRoomId() {
        return nativeGetRoomId(this.cPtr);
    }

    public String getSessionId() {
        return nativeGetSessionId(this.cPtr);
    }

    /**
     * Returns null for an unmapped native number, following the same forNumber rule.
     */
    public Enums.SessionSource getSessionSource() {
        return Enums.SessionSource.forNumber(nativeGetSessionSource(this.cPtr));
    }

    /**
     * Returns null for an unmapped native number, following the same forNumber rule.
     */
    public Enums.CallSessionState getSessionState() {
        return Enums.CallSessionState.forNumber(nativeGetSessionState(this.cPtr));
    }

    /**
     * Returns the native int unchanged. The sessionId is passed along with the handle this object
     * already carries.
     */
    public int hangup(String sessionId) {
        return nativeHangup(this.cPtr, sessionId);
    }

    /**
     * Uses the same serialize-then-forward step as addSlamMark, with a SyncMarkNotify message.
     */
    public void point(Sync.CSync.SyncMarkNotify src) {
        byte[] dst = src.toByteArray();
        nativePoint(this.cPtr, dst);
    }

    /**
     * Passes an empty string in place of a channel id; the overload below takes one explicitly.
     */
    public void sendChannelFile(int type, String path) {
        nativeSendChannelFile(this.cPtr, "", type, path);
    }

    public void sendChannelFile(String channelId, int type, String path) {
        nativeSendChannelFile(this.cPtr, channelId, type, path);
    }

    /**
     * Passes an empty string in place of a receiver; the overload below takes one explicitly.
     */
    public void sendFileMessage(int type, String path) {
        nativeSendFileMessage(this.cPtr, "", type, path);
    }

    public void sendFileMessage(String receiver, int type, String path) {
        nativeSendFileMessage(this.cPtr, receiver, type, path);
    }

    /**
     * Passes an empty string in place of a receiver, in the same way as the one-argument file
     * overloads.
     */
    public void sendTextMessage(String text) {
        nativeSendText(this.cPtr, "", text);
    }

    public void sendTextMessage(String receiver, String text) {
        nativeSendText(this.cPtr, receiver, text);
    }

    /**
     * This is the only writer of cPtr, and it accepts any value, including 0.
     */
    public void setPtr(long ptr) {
        this.cPtr = ptr;
    }


    public void switchBoard(boolean isBoard) {
        nativeSwitchBoard(this.cPtr, isBoard);
    }

    /**
     * Argument order differs between the switch methods. switchCamera, switchLight, switchMic and
     * switchSpeaker take the string first and the flag second. switchFreeze, switchMark and
     * switchSlamMark take the flag first, and the native signatures mirror each. This method
     * returns the native int unchanged.
     */
    public int switchCamera(String format, boolean isOpen) {
        return nativeSwitchCamera(this.cPtr, format, isOpen);
    }

    /**
     * Takes the flag first, unlike switchCamera, and returns nothing.
     */
    public void switchFreeze(boolean isFreeze, String format) {
        nativeSwitchFreeze(this.cPtr, isFreeze, format);
    }

    public int switchLight(String format, boolean isOpen) {
        return nativeSwitchLight(this.cPtr, format, isOpen);
    }

    public void switchMark(boolean isMark, String format) {
        nativeSwitchMark(this.cPtr, isMark, format);
    }

    public int switchMic(String format, boolean isOpen) {
        return nativeSwitchMic(this.cPtr, format, isOpen);
    }

    /**
     * The JSON string is sent as given; nothing here validates it.
     */
    public int switchRemoteCamera(String strJsonData) {
        return nativeSwitchRemoteCamera(this.cPtr, strJsonData);
    }

    public void switchScreenSharing(boolean isOpen, String id) {
        nativeSwitchScreenSharing(this.cPtr, isOpen, id);
    }

    /**
     * Freezes or unfreezes what the target sees; notify tells the target's glasses to announce it.
     */
    public void targetLookFrozen(String targetId, boolean isFrozen, boolean notify) {
        nativeTargetLookFrozen(this.cPtr, targetId, isFrozen, notify);
    }

    public void switchSlamMark(boolean isSlam, String format) {
        nativeSwitchSlamMark(this.cPtr, isSlam, format);
    }

    public int switchSpeaker(String format, boolean isOpen) {
        return nativeSwitchSpeaker(this.cPtr, format, isOpen);
    }

    /**
     * The multiple goes through as a float with no range check in Java, and the native int result
     * is returned unchanged.
     */
    public int zoom(String id, float multiple) {
        return nativeZoom(this.cPtr, id, multiple);
    }

    /**
     * Each native method receives the handle as an argument, so it acts on whatever cPtr held at
     * the moment the wrapper ran.
     */
    private native void nativeAddSlamMark(long cPtr, byte[] byteArray);

    private native void nativeClear(long cPtr);

    private native void nativeDraw(long cPtr, byte[] byteArray);

    private native void nativeErase(long cPtr);

    private native int nativeFocus(long cPtr, String callerId, int cameraId, int focusType);

    private native int nativeGetCallType(long cPtr);

    private native String nativeGetCallerId(long cPtr);

    private native byte[] nativeGetChannelCooperationInfo(long cPtr);

    private native byte[] nativeGetChannelUserData(long cPtr);

    private native byte[] nativeGetChannelUserStateInfo(long cPtr, String userId);

    private native int nativeGetCloseReason(long cPtr);

    private native String nativeGetConferenceId(long cPtr);

    private native byte[] nativeGetMediaEngineConfigInfo(long cPtr);

    private native String nativeGetRoomId(long cPtr);

    private native String nativeGetSessionId(long cPtr);

    private native int nativeGetSessionSource(long cPtr);

    private native int nativeGetSessionState(long cPtr);

    private native int nativeHangup(long cPtr, String businessId);

    private native void nativePoint(long cPtr, byte[] byteArray);

    private native void nativeSendChannelFile(long cPtr, String businessId, int nFileType, String strFilePath);

    private native void nativeSendFileMessage(long cPtr, String businessId, int nFileType, String strFilePath);

    private native void nativeSendText(long cPtr, String businessId, String strContent);

    private native void nativeSwitchBoard(long cPtr, boolean isBoard);

    private native int nativeSwitchCamera(long cPtr, String businessId, boolean isOpen);

    private native void nativeSwitchFreeze(long cPtr, boolean isFreeze, String businessId);

    private native int nativeSwitchLight(long cPtr, String businessId, boolean open);

    private native void nativeSwitchMark(long cPtr, boolean open, String businessId);

    private native int nativeSwitchMic(long cPtr, String callerId, boolean open);

    private native int nativeSwitchRemoteCamera(long cPtr, String strJsonData);

    private native void nativeSwitchScreenSharing(long cPtr, boolean isOpen, String id);

    private native void nativeTargetLookFrozen(long cPtr, String targetId, boolean isFrozen, boolean notify);

    private native void nativeSwitchSlamMark(long cPtr, boolean open, String businessId);

    private native int nativeSwitchSpeaker(long cPtr, String callerId, boolean open);

    private native int nativeZoom(long cPtr, String callerId, float multiple);
}
