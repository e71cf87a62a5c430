/*
 * Stand-in for the live-stream part of the native IM core and its server: it assigns a signed-in user, whose account
 * may stream, a push address on the RTMP server at the server's address (one stream a user), and tracks which
 * streams are live. A watcher asking for a user's play address makes the server tell that user's app to push.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class ImLive {
    static final int START_NOTIFY = 80;
    static final int ASSIGN_RTMPURL_SUCCESS = 85;
    static final int ASSIGN_RTMPURL_FAILED = 86;
    static final int START_FAILED = 88;
    static final int STOP_FAILED = 90;
    static final int BEAT_FAILED = 92;
    static final int ERR_NOT_ALLOWED = 1301;
    static final int ERR_NO_SUCH_STREAM = 1302;

    private final ImCore core;
    /** Assigned streams by id: the user they belong to and whether they are live. */
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, Boolean> live = new HashMap<>();
    /** Each user's stream id, assigned on first use. */
    private final Map<String, String> streams = new HashMap<>();

    ImLive(ImCore core) {
        this.core = core;
    }

    public static ImLive get() {
        return ImCore.get().part(ImLive.class, ImLive::new);
    }

    private String streamOf(String userId) {
        String streamId = streams.computeIfAbsent(userId, k -> UUID.randomUUID().toString());
        owners.put(streamId, userId);
        live.putIfAbsent(streamId, false);
        return streamId;
    }

    private String url(String streamId) {
        return "rtmp://" + core.serverDomain() + "/live/" + streamId;
    }

    public boolean isLive(String streamId) {
        synchronized (core) {
            return Boolean.TRUE.equals(live.get(streamId));
        }
    }

    void requestPushRtmpUrl(String userId, String corpId) {
        core.request(() -> {
            if (core.session == null || !core.session.optString("userID").equals(userId)
                    || !core.corp.optString("corpID").equals(corpId) || !core.session.optBoolean("enableLiveStream")) {
                core.send(ASSIGN_RTMPURL_FAILED, ImCore.error(ERR_NOT_ALLOWED, "Live streaming is not enabled"));
                return;
            }
            String streamId = streamOf(userId);
            core.send(ASSIGN_RTMPURL_SUCCESS, Entity.LiveStreamUrlResponse.newBuilder().setUserId(userId)
                    .setCorpId(corpId).setChanneld(corpId).setStreamId(streamId)
                    .setRtmpUrl(url(streamId)).build().toByteArray());
        });
    }

    /**
     * A watcher asks for the play address of a user's stream: when the user is signed in and may stream, the server
     * tells the user's app to push (80, no payload) and answers the watcher with the address; otherwise with null.
     */
    CompletableFuture<String> requestPullPlayUrl(String watcherId, String userId) {
        CompletableFuture<String> answer = new CompletableFuture<>();
        core.request(() -> {
            if (core.session == null || !core.session.optString("userID").equals(userId)
                    || !core.session.optBoolean("enableLiveStream") || core.contactBaseInfo(watcherId) == null) {
                answer.complete(null);
                return;
            }
            String streamId = streamOf(userId);
            core.send(START_NOTIFY, null);
            answer.complete(url(streamId));
        });
        return answer;
    }

    /** A colleague, on his own device, asks to watch the user's live stream: the play address, or null. */
    public String watch(String colleagueId, String userId) throws Exception {
        return requestPullPlayUrl(colleagueId, userId).get(5, TimeUnit.SECONDS);
    }

    /** Start, stop and heartbeat of an assigned stream; failures answer with the given id. */
    void update(String userId, String streamId, Boolean state, int failed) {
        core.request(() -> {
            if (!userId.equals(owners.get(streamId)) || (state == null && !isLive(streamId))) {
                core.send(failed, ImCore.error(ERR_NO_SUCH_STREAM, "No such stream"));
                return;
            }
            if (state != null) {
                live.put(streamId, state);
            }
        });
    }
}
