/*
 * Stand-in for the native side of CallSession (libmiriren_common_jni): reads and switches one call session of the
 * IM core stand-in's call part (ImCall), found by its handle.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;
import com.miriren.common.manager.CallSession;
import com.miriren.common.entity.proto.Enums;
import com.miriren.common.entity.proto.Sync;

import org.json.JSONException;
import org.json.JSONObject;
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

    /** The cooperation mode (board, mark ...) that runs in the channel, as the server keeps it. */
    @Implementation
    protected byte[] nativeGetChannelCooperationInfo(long cPtr) {
        return ImChannel.get().cooperation(cPtr);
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

    // ---------------------------------------------------------------- channel tools and files (ImChannel)

    @Implementation
    protected void nativeSwitchBoard(long cPtr, boolean isBoard) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().switchMode(cPtr, self, ImChannel.BOARD, isBoard, "", ""));
    }

    @Implementation
    protected void nativeSwitchMark(long cPtr, boolean open, String businessId) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().switchMode(cPtr, self, ImChannel.MARK_MODE, open, businessId, ""));
    }

    @Implementation
    protected void nativeSwitchSlamMark(long cPtr, boolean open, String businessId) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().switchMode(cPtr, self, ImChannel.SLAM, open, businessId, ""));
    }

    @Implementation
    protected void nativeSwitchScreenSharing(long cPtr, boolean isOpen, String id) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().switchMode(cPtr, self, ImChannel.SCREEN_SHARING, isOpen, id, ""));
    }

    @Implementation
    protected void nativeTargetLookFrozen(long cPtr, String targetId, boolean isFrozen, boolean notify) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().targetLookFrozen(cPtr, self, targetId, isFrozen));
    }

    @Implementation
    protected void nativeSwitchFreeze(long cPtr, boolean isFreeze, String businessId) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().switchFreeze(cPtr, self, isFreeze, businessId));
    }

    @Implementation
    protected void nativeDraw(long cPtr, byte[] byteArray) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().draw(cPtr, self, byteArray));
    }

    @Implementation
    protected void nativeErase(long cPtr) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().erase(cPtr, self));
    }

    @Implementation
    protected void nativeClear(long cPtr) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().clear(cPtr, self));
    }

    @Implementation
    protected void nativePoint(long cPtr, byte[] byteArray) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().point(cPtr, self, byteArray));
    }

    @Implementation
    protected void nativeAddSlamMark(long cPtr, byte[] byteArray) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().addSlamMark(cPtr, self, byteArray));
    }

    @Implementation
    protected int nativeZoom(long cPtr, String callerId, float multiple) {
        return ImChannel.get().control(cPtr, callerId, Sync.CSync.CameraZoomNotify.newBuilder().setToUserId(callerId)
                .setZoom(multiple).build(), ImChannel.CAMERA_ZOOM);
    }

    @Implementation
    protected int nativeFocus(long cPtr, String callerId, int cameraId, int focusType) {
        return ImChannel.get().control(cPtr, callerId, Sync.CSync.CameraFocusNotify.newBuilder().setToUserId(callerId)
                .setCenterX(cameraId).setCenterY(focusType).build(), ImChannel.CAMERA_FOCUS);
    }

    @Implementation
    protected int nativeSwitchLight(long cPtr, String businessId, boolean open) {
        return ImChannel.get().control(cPtr, businessId, Sync.CSync.RemoteControl.newBuilder().setControledUserId(businessId)
                .setType(Enums.RemoteControlType.RCFlashLight_VALUE).build(), ImChannel.REMOTE_CONTROL);
    }

    /** The target comes as {"userId": ...}. */
    @Implementation
    protected int nativeSwitchRemoteCamera(long cPtr, String strJsonData) {
        String target;
        try {
            target = new JSONObject(strJsonData).optString("userId");
        } catch (JSONException e) {
            return ImCall.RET_TARGET_NONE;
        }
        return ImChannel.get().control(cPtr, target, Sync.CSync.RemoteControl.newBuilder().setControledUserId(target)
                .setType(Enums.RemoteControlType.RCCamera_VALUE).build(), ImChannel.REMOTE_CONTROL);
    }

    @Implementation
    protected void nativeSendChannelFile(long cPtr, String businessId, int nFileType, String strFilePath) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().sendFile(cPtr, self, businessId, nFileType, strFilePath));
    }

    @Implementation
    protected void nativeSendFileMessage(long cPtr, String businessId, int nFileType, String strFilePath) {
        ImChannel.get().request(cPtr, self -> ImChannel.get().sendFile(cPtr, self, businessId, nFileType, strFilePath));
    }
}
