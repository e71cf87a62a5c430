/*
 * Stand-in for the native side of CallSession (libmiriren_common_jni): reads and switches one call session of the
 * IM core stand-in's call part (ImCall), found by its handle.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;
import com.miriren.common.manager.CallSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CallSession.class)
public class ShadowCallSession {

    private static ImCall.Session session(long cPtr) {
        return ImCall.get().session(cPtr);
    }

    @Implementation
    protected String nativeGetSessionId(long cPtr) {
        ImCall.Session session = session(cPtr);
        return session == null ? null : session.id;
    }

    @Implementation
    protected String nativeGetRoomId(long cPtr) {
        ImCall.Session session = session(cPtr);
        return session == null ? null : session.roomId;
    }

    @Implementation
    protected String nativeGetConferenceId(long cPtr) {
        ImCall.Session session = session(cPtr);
        return session == null ? "" : session.conferenceId;
    }

    @Implementation
    protected String nativeGetCallerId(long cPtr) {
        ImCall.Session session = session(cPtr);
        return session == null ? null : session.callerId;
    }

    @Implementation
    protected int nativeGetCallType(long cPtr) {
        ImCall.Session session = session(cPtr);
        return session == null || session.callerId.equals(ImCall.get().selfUserId()) ? ImCall.OUTGOING : 1;
    }

    @Implementation
    protected int nativeGetSessionState(long cPtr) {
        ImCall.Session session = session(cPtr);
        return session == null ? 0 : session.state;
    }

    @Implementation
    protected int nativeGetSessionSource(long cPtr) {
        ImCall.Session session = session(cPtr);
        return session == null ? 0 : session.source;
    }

    @Implementation
    protected int nativeGetCloseReason(long cPtr) {
        ImCall.Session session = session(cPtr);
        return session == null ? 0 : session.closeReason;
    }

    @Implementation
    protected byte[] nativeGetChannelUserData(long cPtr) {
        return ImCall.get().channelUserData(cPtr);
    }

    @Implementation
    protected byte[] nativeGetChannelUserStateInfo(long cPtr, String userId) {
        return ImCall.get().channelUserState(cPtr, userId);
    }

    /** The session's media engine is the company's, as the server set it at sign-in. */
    @Implementation
    protected byte[] nativeGetMediaEngineConfigInfo(long cPtr) {
        return session(cPtr) == null ? null : ImCore.get().mediaEngineConfig();
    }

    /** No cooperation mode (board, mark ...) runs until one is switched on. */
    @Implementation
    protected byte[] nativeGetChannelCooperationInfo(long cPtr) {
        return Entity.ChannelCooperationInfo.getDefaultInstance().toByteArray();
    }

    @Implementation
    protected int nativeSwitchMic(long cPtr, String callerId, boolean open) {
        return ImCall.get().switchMedia(cPtr, callerId, 0, open);
    }

    @Implementation
    protected int nativeSwitchSpeaker(long cPtr, String callerId, boolean open) {
        return ImCall.get().switchMedia(cPtr, callerId, 1, open);
    }

    @Implementation
    protected int nativeSwitchCamera(long cPtr, String businessId, boolean isOpen) {
        return ImCall.get().switchMedia(cPtr, businessId, 2, isOpen);
    }
}
