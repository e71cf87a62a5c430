/*
 * Stand-in for the native side of CallManager (libmiriren_common_jni): call sessions kept by the IM core stand-in's
 * call part (ImCall). A session handle is the session's number there; 0 means none.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.CallManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CallManager.class)
public class ShadowCallManager {

    @Implementation
    protected String nativeCall(int nSessionSource, String strName, String[] lstRtmpPublishURLs) {
        return ImCall.get().call(nSessionSource, lstRtmpPublishURLs);
    }

    @Implementation
    protected long nativeGetCallSession() {
        return ImCall.get().current();
    }

    @Implementation
    protected long nativeGetSessionById(String strSessionId) {
        return ImCall.get().handleOf(strSessionId);
    }

    @Implementation
    protected long nativeGetSessionByRoomId(String strRoomId) {
        return ImCall.get().handleOfRoom(strRoomId);
    }

    @Implementation
    protected String nativeGetSelfUserId() {
        return ImCall.get().selfUserId();
    }

    @Implementation
    protected boolean nativeHangup(String sessionId) {
        return ImCall.get().hangup(sessionId);
    }

    @Implementation
    protected boolean nativeIsBusy() {
        return ImCall.get().isBusy();
    }

    @Implementation
    protected boolean nativeAccept(String sessionId) {
        return ImCall.get().accept(sessionId);
    }

    @Implementation
    protected boolean nativeRefuse(String sessionId) {
        return ImCall.get().refuse(sessionId);
    }

    @Implementation
    protected boolean nativeInvite(String strSessionId, String[] inviteObjList) {
        return ImCall.get().invite(strSessionId, inviteObjList);
    }

    /** strName carries the session's source id (a conference's id); the page type changes nothing here. */
    @Implementation
    protected String nativeJoin(int nSessionSource, String strName, String strRoomId, int nPageType) {
        return ImCall.get().join(nSessionSource, strRoomId, null);
    }

    @Implementation
    protected String nativeJoinAndInvite(int nSessionSource, String strName, String strRoomId, int nPageType,
                                         String[] inviteObjects) {
        return ImCall.get().join(nSessionSource, strRoomId, inviteObjects);
    }
}
