/*
 * Stand-in for the call part of the native IM core and its server: one-to-one and group call sessions, each with its
 * media channel (the room the RTC server holds) and its members' states. The other accounts' side (a colleague
 * calls, answers, refuses, hangs up, switches his camera) is whoever drives callFrom, answer, decline, quit and
 * switchCamera, as a remote phone would.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ImCall {
    static final int SESSION_STATE_CHANGED = 60;
    static final int USER_JOINED = 61;
    static final int USER_STATE_CHANGED = 62;
    static final int USER_QUITED = 63;
    static final int WAIT_FOR_ANSWER = 2;
    static final int TALKING = 4;
    static final int CLOSED = 5;
    static final int USER_WAITING = 0;
    static final int USER_LEFT = 1;
    static final int USER_TALKING = 4;
    static final int OUTGOING = 0;
    static final int RET_CALL_SELF = 6;
    static final int RET_TERM_NORMAL = 20;
    static final int RET_TERM_DECLINE = 22;
    static final int REASON_LEAVE = 1;
    static final int RET_TARGET_NONE = 18;
    static final int RET_KICKED_OUT = 45;
    static final int REASON_KICK_OUT = 4;
    static final int SESSION_CONFERENCE = 4;

    static final class Session {
        final long handle;
        final String id = UUID.randomUUID().toString();
        final String roomId;
        final int source;
        final String callerId;
        int state = WAIT_FOR_ANSWER;
        int closeReason;
        String conferenceId = "";
        final Map<String, List<Integer>> roles = new HashMap<>();
        final Map<String, Entity.ChannelUserStateInfo.Builder> members = new LinkedHashMap<>();

        Session(long handle, int source, String callerId) {
            this(handle, source, callerId, String.valueOf(100000 + handle));
        }

        Session(long handle, int source, String callerId, String roomId) {
            this.handle = handle;
            this.source = source;
            this.callerId = callerId;
            this.roomId = roomId;
        }
    }

    private final ImCore core;
    private final Map<Long, Session> sessions = new HashMap<>();
    private long nextHandle = 1;
    private Session current;

    ImCall(ImCore core) {
        this.core = core;
    }

    public static ImCall get() {
        return ImCore.get().part(ImCall.class, ImCall::new);
    }

    private String self() {
        return core.session == null ? "" : core.session.optString("userID");
    }

    private Entity.ChannelUserStateInfo.Builder member(String userId, int state) {
        JSONObject account = core.account(userId);
        return Entity.ChannelUserStateInfo.newBuilder().setUserID(userId)
                .setUserName(account == null ? "" : account.optString("userName"))
                .setCorpId(core.corp.optString("corpID")).setCorpName(core.corp.optString("corpName"))
                .setDeviceType(1).setSessionState(state).setIsMicOpen(true).setIsSpeakerOpen(true);
    }

    /** Places a call to the targets; the session id comes back at once, the server's answer later. */
    synchronized String call(int source, String[] targets) {
        Session session = new Session(nextHandle++, source, self());
        sessions.put(session.handle, session);
        current = session;
        session.members.put(session.callerId, member(session.callerId, USER_TALKING));
        core.request(() -> {
            synchronized (this) {
                int refusal = 0;
                for (String target : targets == null ? new String[0] : targets) {
                    if (target.equals(session.callerId)) {
                        refusal = RET_CALL_SELF;
                    } else if (core.account(target) == null) {
                        refusal = RET_TARGET_NONE;
                    } else {
                        session.members.put(target, member(target, USER_WAITING));
                    }
                }
                if (refusal != 0 || session.members.size() < 2) {
                    close(session, refusal != 0 ? refusal : RET_TARGET_NONE);
                    return;
                }
                sendState(session);
                for (Entity.ChannelUserStateInfo.Builder member : session.members.values()) {
                    sendUser(USER_JOINED, session, member);
                }
            }
        });
        return session.id;
    }

    /** The callee, on its own device, answers the call it is ringing for; false when nothing rings for it. */
    public boolean answer(String userId) {
        synchronized (this) {
            Session session = ringing(userId);
            if (session != null) {
                talk(session, session.members.get(userId));
                return true;
            }
        }
        return false;
    }

    /** A colleague, on his own phone, calls the targets (the signed-in user among them): they ring until they answer. */
    public synchronized String callFrom(String callerId, String... targets) {
        Session session = new Session(nextHandle++, targets.length > 1 ? 1 : 0, callerId);
        sessions.put(session.handle, session);
        session.members.put(callerId, member(callerId, USER_TALKING));
        for (String target : targets) {
            if (core.account(target) != null && !target.equals(callerId)) {
                session.members.put(target, member(target, USER_WAITING));
            }
        }
        core.request(() -> {
            synchronized (this) {
                if (session.members.size() < 2) {
                    close(session, RET_TARGET_NONE);
                    return;
                }
                sendState(session);
                for (Entity.ChannelUserStateInfo.Builder member : session.members.values()) {
                    sendUser(USER_JOINED, session, member);
                }
            }
        });
        return session.id;
    }

    /** A colleague refuses, on his own phone, the call he is ringing for; false when nothing rings for him. */
    public synchronized boolean decline(String userId) {
        Session session = ringing(userId);
        if (session == null) {
            return false;
        }
        core.request(() -> {
            synchronized (this) {
                leave(session, session.members.get(userId), RET_TERM_DECLINE);
            }
        });
        return true;
    }

    /** A colleague hangs up, on his own phone, the call he is in; false when he is in none. */
    public synchronized boolean quit(String userId) {
        for (Session session : sessions.values()) {
            Entity.ChannelUserStateInfo.Builder member = session.members.get(userId);
            if (session.state != CLOSED && member != null && member.getSessionState() == USER_TALKING) {
                core.request(() -> {
                    synchronized (this) {
                        leave(session, member, RET_TERM_NORMAL);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /** A colleague switches his camera on or off, on his own phone, in the call he talks in; false when he is in none. */
    public synchronized boolean switchCamera(String userId, boolean open) {
        for (Session session : sessions.values()) {
            Entity.ChannelUserStateInfo.Builder member = session.members.get(userId);
            if (session.state != CLOSED && member != null && member.getSessionState() == USER_TALKING) {
                return switchMedia(session.handle, userId, 2, open) == 0;
            }
        }
        return false;
    }

    /** Why a session ended, as the members' phones were told; -1 while it is open. */
    public synchronized int closeReason(String sessionId) {
        Session session = byId(sessionId);
        return session == null || session.state != CLOSED ? -1 : session.closeReason;
    }

    /** The signed-in user answers the call ringing for him; it becomes his current call. */
    synchronized boolean accept(String sessionId) {
        Session session = byId(sessionId);
        if (session == null || ringing(self()) != session) {
            return false;
        }
        current = session;
        talk(session, session.members.get(self()));
        return true;
    }

    /** The signed-in user refuses the call ringing for him; the caller is told why it ended. */
    synchronized boolean refuse(String sessionId) {
        Session session = byId(sessionId);
        if (session == null || ringing(self()) != session) {
            return false;
        }
        Entity.ChannelUserStateInfo.Builder me = session.members.get(self());
        core.request(() -> {
            synchronized (this) {
                leave(session, me, RET_TERM_DECLINE);
            }
        });
        return true;
    }

    /** The signed-in user joins the session of a room (opened for it if none is), ringing the invited members. */
    synchronized String join(int source, String roomId, String[] invited) {
        Session session = null;
        for (Session open : sessions.values()) {
            if (open.state != CLOSED && open.roomId.equals(roomId)) {
                session = open;
            }
        }
        if (session == null) {
            session = new Session(nextHandle++, source, self(), roomId);
            sessions.put(session.handle, session);
        }
        Session joined = session;
        current = joined;
        Entity.ChannelUserStateInfo.Builder me = member(self(), USER_TALKING);
        joined.members.put(self(), me);
        core.request(() -> {
            synchronized (this) {
                sendUser(USER_JOINED, joined, me);
                joined.state = TALKING;
                sendState(joined);
            }
        });
        if (invited != null) {
            invite(joined.id, invited);
        }
        return joined.id;
    }

    /** Rings more members into a session; each shows among the waiting members until he answers. */
    synchronized boolean invite(String sessionId, String[] userIds) {
        Session session = byId(sessionId);
        if (session == null || session.state == CLOSED || userIds == null) {
            return false;
        }
        core.request(() -> {
            synchronized (this) {
                for (String userId : userIds) {
                    Entity.ChannelUserStateInfo.Builder member = session.members.get(userId);
                    if (core.account(userId) != null && (member == null || member.getSessionState() == USER_LEFT)) {
                        member = member(userId, USER_WAITING);
                        session.members.put(userId, member);
                        sendUser(USER_JOINED, session, member);
                    }
                }
            }
        });
        return true;
    }

    private Session ringing(String userId) {
        for (Session session : sessions.values()) {
            Entity.ChannelUserStateInfo.Builder member = session.members.get(userId);
            if (session.state != CLOSED && member != null && member.getSessionState() == USER_WAITING) {
                return session;
            }
        }
        return null;
    }

    private void talk(Session session, Entity.ChannelUserStateInfo.Builder member) {
        core.request(() -> {
            synchronized (this) {
                member.setSessionState(USER_TALKING);
                sendUser(USER_STATE_CHANGED, session, member);
                if (session.state != TALKING) {
                    session.state = TALKING;
                    sendState(session);
                }
            }
        });
    }

    /** A member leaves; a call left with fewer than two members in it ends for the reason given. */
    private void leave(Session session, Entity.ChannelUserStateInfo.Builder member, int reason) {
        if (session.state == CLOSED) {
            return;
        }
        member.setSessionState(USER_LEFT).setStateReason(REASON_LEAVE);
        sendUser(USER_QUITED, session, member);
        int staying = 0;
        for (Entity.ChannelUserStateInfo.Builder other : session.members.values()) {
            if (other.getSessionState() != USER_LEFT) {
                staying++;
            }
        }
        if (staying < 2) {
            close(session, reason);
        }
    }

    synchronized boolean hangup(String sessionId) {
        Session session = byId(sessionId);
        if (session == null || session.state == CLOSED) {
            return false;
        }
        core.request(() -> {
            synchronized (this) {
                Entity.ChannelUserStateInfo.Builder me = session.members.get(self());
                if (me != null) {
                    me.setSessionState(USER_LEFT).setStateReason(1);
                    sendUser(USER_QUITED, session, me);
                }
                close(session, RET_TERM_NORMAL);
            }
        });
        return true;
    }

    /** Switches one of a member's media in the session; 0 on success, as the server answers. */
    synchronized int switchMedia(long handle, String userId, int media, boolean open) {
        Session session = sessions.get(handle);
        Entity.ChannelUserStateInfo.Builder member = session == null ? null : session.members.get(userId);
        if (member == null || session.state == CLOSED) {
            return RET_TARGET_NONE;
        }
        if (media == 0) {
            member.setIsMicOpen(open);
        } else if (media == 1) {
            member.setIsSpeakerOpen(open);
        } else {
            member.setIsVideoOpen(open);
        }
        core.request(() -> {
            synchronized (this) {
                sendUser(USER_STATE_CHANGED, session, member);
            }
        });
        return 0;
    }

    private void close(Session session, int reason) {
        session.state = CLOSED;
        session.closeReason = reason;
        if (current == session) {
            current = null;
        }
        sendState(session);
    }

    private void sendState(Session session) {
        core.send(SESSION_STATE_CHANGED, Entity.SessionStateInfo.newBuilder().setSessionId(session.id)
                .setSessionSource(session.source).setSessionState(session.state)
                .setCloseReason(session.closeReason).build().toByteArray());
    }

    private void sendUser(int messageId, Session session, Entity.ChannelUserStateInfo.Builder member) {
        core.send(messageId, Entity.SessionUserStateInfo.newBuilder().setSessionId(session.id)
                .setUserInfo(view(session, member)).build().toByteArray());
    }

    synchronized long current() {
        return current == null ? 0 : current.handle;
    }

    synchronized boolean isBusy() {
        return current != null;
    }

    synchronized long handleOf(String sessionId) {
        Session session = byId(sessionId);
        return session == null ? 0 : session.handle;
    }

    synchronized long handleOfRoom(String roomId) {
        for (Session session : sessions.values()) {
            if (session.roomId.equals(roomId)) {
                return session.handle;
            }
        }
        return 0;
    }

    private Session byId(String sessionId) {
        for (Session session : sessions.values()) {
            if (session.id.equals(sessionId)) {
                return session;
            }
        }
        return null;
    }

    synchronized Session session(long handle) {
        return sessions.get(handle);
    }

    synchronized String selfUserId() {
        return self();
    }

    synchronized byte[] channelUserData(long handle) {
        Session session = sessions.get(handle);
        if (session == null) {
            return null;
        }
        Entity.ChannelUserData.Builder data = Entity.ChannelUserData.newBuilder();
        for (Entity.ChannelUserStateInfo.Builder member : session.members.values()) {
            data.addChannelUserArray(view(session, member));
        }
        return data.build().toByteArray();
    }

    synchronized byte[] channelUserState(long handle, String userId) {
        Session session = sessions.get(handle);
        Entity.ChannelUserStateInfo.Builder member = session == null ? null : session.members.get(userId);
        return member == null ? null : view(session, member).build().toByteArray();
    }

    /** A member as the app reads him: whether he is the signed-in user, and his roles in the session. */
    private Entity.ChannelUserStateInfo.Builder view(Session session, Entity.ChannelUserStateInfo.Builder member) {
        return member.clone().setIsSelf(member.getUserID().equals(self())).clearRoles()
                .addAllRoles(session.roles.getOrDefault(member.getUserID(), Collections.emptyList()));
    }

    /**
     * The server opens the call session of a conference (or finds the one open): a colleague opening it is in it
     * (the signed-in user joins it himself), the other members are called, and the host holds the compere role (1).
     * The signed-in user, when called, is told.
     */
    synchronized Session openConference(String conferenceId, String openerId, String hostId, List<String> memberIds) {
        Session session = conferenceSession(conferenceId);
        if (session != null) {
            return session;
        }
        session = new Session(nextHandle++, SESSION_CONFERENCE, openerId);
        session.conferenceId = conferenceId;
        session.roles.put(hostId, new ArrayList<>(Collections.singletonList(1)));
        if (!openerId.equals(self())) {
            session.members.put(openerId, member(openerId, USER_TALKING));
        }
        for (String id : memberIds) {
            session.members.putIfAbsent(id, member(id, USER_WAITING));
        }
        sessions.put(session.handle, session);
        if (!openerId.equals(self()) && session.members.containsKey(self())) {
            sendState(session);
            for (Entity.ChannelUserStateInfo.Builder member : session.members.values()) {
                sendUser(USER_JOINED, session, member);
            }
        }
        return session;
    }

    synchronized Session conferenceSession(String conferenceId) {
        for (Session session : sessions.values()) {
            if (session.state != CLOSED && session.conferenceId.equals(conferenceId)) {
                return session;
            }
        }
        return null;
    }

    /** Gives a member of the session his roles and tells the members. */
    synchronized void setRoles(Session session, String userId, List<Integer> roles) {
        session.roles.put(userId, roles);
        Entity.ChannelUserStateInfo.Builder member = session.members.get(userId);
        if (member != null) {
            sendUser(USER_STATE_CHANGED, session, member);
        }
    }

    /** The server puts a member out of the session (state reason 4); the signed-in user's session closes (45). */
    synchronized void kickOut(Session session, String userId) {
        Entity.ChannelUserStateInfo.Builder member = session.members.get(userId);
        if (member == null) {
            return;
        }
        member.setSessionState(USER_LEFT).setStateReason(REASON_KICK_OUT);
        sendUser(USER_QUITED, session, member);
        if (userId.equals(self())) {
            close(session, RET_KICKED_OUT);
        }
    }

    /** The server ends the session for all its members. */
    synchronized void end(Session session, int reason) {
        if (session.state != CLOSED) {
            close(session, reason);
        }
    }
}
