/*
 * Forwards call control and call-level queries and timeouts to native code: placing, joining,
 * accepting, refusing, inviting and hanging up. It also hands out CallSession objects for
 * individual sessions. Session lookups get a native handle as a long. Zero means no session, and
 * any other value is stored in the single CallSession this manager owns. Because that one object
 * is reused, each successful lookup retargets every reference handed out earlier. For example, a
 * caller that keeps the result of getCurCallSession and then calls getSessionById finds the first
 * reference now addresses the second session.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.entity.proto.Enums;

public class CallManager {
    /**
     * This field is shared by all three lookup methods below, and its pointer is overwritten on
     * each non-zero lookup, so it is never a snapshot of one session.
     */
    private CallSession callSession = new CallSession();

    public boolean accept(String sessionId) {
        return nativeAccept(sessionId);
    }

    /**
     * The session source crosses as its protobuf number from getNumber, not its Java ordinal, so
     * it follows the numbering in the proto definition. The returned string comes straight from
     * native code.
     */
    public String call(Enums.SessionSource sessionSource, String sessionName, String[] mediaChannels) {
        return nativeCall(sessionSource.getNumber(), sessionName, mediaChannels);
    }

    /**
     * Checks for null up front rather than wrapping the parse in an if, but the outcome matches
     * the other getters: null for no bytes, and null for bytes that fail to parse.
     */
    public EntityOuterClass.Entity.ChannelList getChannelList(String businessId){
        byte[] binaryData = nativeGetChannelList(businessId);
        if (binaryData == null) {
            return null;
        }
        EntityOuterClass.Entity.ChannelList channelList = null;

        try{
            channelList = EntityOuterClass.Entity.ChannelList.parseFrom(binaryData);

        }catch (InvalidProtocolBufferException e){
            e.printStackTrace();
        }
        return channelList;

    }

    /**
     * A zero handle returns null and leaves the shared callSession pointing at whatever the last
     * successful lookup set.
     */
    public CallSession getCurCallSession() {
        long ptr = nativeGetCallSession();
        if (ptr != 0) {
            callSession.setPtr(ptr);
            return callSession;
        } else {
            return null;
        }
    }

    public String getRoomId() {
        return nativeGetRoomId();
    }

    public String getSelfUserId() {
        return nativeGetSelfUserId();
    }

    /**
     * Follows the same handle rule as getCurCallSession, keyed by session id, and returns the same
     * shared object.
     */
    public CallSession getSessionById(String sessionId) {
        long ptr = nativeGetSessionById(sessionId);
        if (ptr != 0) {
            callSession.setPtr(ptr);
            return callSession;
        } else {
            return null;
        }
    }

    /**
     * Follows the same handle rule, keyed by room id, so this also retargets any CallSession
     * reference obtained earlier.
     */
    public CallSession getSessionByRoomId(String roomId) {
        long ptr = nativeGetSessionByRoomId(roomId);
        if (ptr != 0) {
            callSession.setPtr(ptr);
            return callSession;
        } else {
            return null;
        }
    }

    /**
     * Returns the native boolean, whereas CallSession.hangup returns an int.
     */
    public boolean hangup(String sessionId) {
        return nativeHangup(sessionId);
    }

    public boolean invite(String sessionId, String[] inviteObjects) {
        return nativeInvite(sessionId, inviteObjects);
    }

    public boolean isBusy() {
        return nativeIsBusy();
    }

    /**
     * The target is passed as the second native argument and the name as the third. The type goes
     * through as a plain int and the source as its protobuf number.
     */
    public String join(Enums.SessionSource sessionSource, String target, String name, int type) {
        return nativeJoin(sessionSource.getNumber(), target, name, type);
    }

    /**
     * Passes arguments in the same order as join, plus the invite list, which goes through as
     * given.
     */
    public String joinAndInvite(Enums.SessionSource sessionSource, String target, String name, int type, String[] inviteObjects){
            return nativeJoinAndInvite(sessionSource.getNumber(), target, name, type, inviteObjects);
    }

    public boolean refuse(String sessionId) {
        return nativeRefuse(sessionId);
    }

    /**
     * Timeout values pass through with no range check in Java, so zero or negative numbers reach
     * native code as they are.
     */
    public void setCallTimeOut(int timeout) { nativeSetCallTimeOut(timeout); }


    public void setInviteTimeOut(int timeout) {
        nativeSetInviteTimeOut(timeout);
    }

    public void setTickTimeDuration(int timeout) {
        nativeSetTickTimeDuration(timeout);
    }

    private native boolean nativeAccept(String sessionId);

    private native String nativeCall(int nSessionSource, String strName, String[] lstRtmpPublishURLs);

    private native long nativeGetCallSession();

    private native byte[] nativeGetChannelList(String businessId);

    private native String nativeGetRoomId();

    private native String nativeGetSelfUserId();

    private native long nativeGetSessionById(String strSessionId);

    private native long nativeGetSessionByRoomId(String strRoomId);

    private native boolean nativeHangup(String sessionId);

    private native boolean nativeInvite(String strSessionId, String[] inviteObjList);

    private native boolean nativeIsBusy();

    private native String nativeJoin(int nSessionSource, String strName, String strRoomId, int nPageType);

    private native String nativeJoinAndInvite(int nSessionSource, String strName, String strRoomId, int nPageType, String[] inviteObjects);

    private native boolean nativeRefuse(String sessionId);

    private native void nativeSetCallTimeOut(int nSec);

    private native void nativeSetInviteTimeOut(int nTimeOutSec);

    private native void nativeSetTickTimeDuration(int timeout);

}
