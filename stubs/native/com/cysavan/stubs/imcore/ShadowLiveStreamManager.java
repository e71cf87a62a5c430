/*
 * Stand-in for the native side of LiveStreamManager (libmiriren_common_jni): push addresses and push state of live
 * streams, kept by the IM core stand-in. The app passes the user id first, then the company or stream id; asking for
 * a play address, the watcher's id, then the id of the user to watch.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.LiveStreamManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LiveStreamManager.class)
public class ShadowLiveStreamManager {

    static ImLive live() {
        return ImCore.get().part(ImLive.class, ImLive::new);
    }

    @Implementation
    protected void nativeRequestPushRtmpUrl(String userId, String corpId) {
        live().requestPushRtmpUrl(userId, corpId);
    }

    @Implementation
    protected void nativeRequestPullPlayUrl(String watcherId, String userId) {
        live().requestPullPlayUrl(watcherId, userId);
    }

    @Implementation
    protected void nativeStartPushStream(String userId, String streamId) {
        live().update(userId, streamId, true, ImLive.START_FAILED);
    }

    @Implementation
    protected void nativeStopPushStream(String userId, String streamId) {
        live().update(userId, streamId, false, ImLive.STOP_FAILED);
    }

    @Implementation
    protected void nativePushStreamBeatHeart(String userId, String streamId) {
        live().update(userId, streamId, null, ImLive.BEAT_FAILED);
    }
}
