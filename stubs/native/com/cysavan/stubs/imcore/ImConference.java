/*
 * Stand-in for the conference service behind the native IM core: each company's booked conferences (subject, start
 * and end in seconds, host, members), their call sessions (opened in ImCall on join or start), the members' notices
 * of them (read or unread) and the company's conference tags, kept in memory. Colleagues' actions (booking with the
 * user, starting a conference, asking for the expert role) are the public entry points.
 */
package com.cysavan.stubs.imcore;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImConference {
    static final int CREATE_SUCCESS = 1000;
    static final int CREATE_FAILED = 1001;
    static final int CANCEL_SUCCESS = 1002;
    static final int CANCEL_FAILED = 1003;
    static final int START_SUCCESS = 1004;
    static final int START_FAILED = 1005;
    static final int MODIFY_SUCCESS = 1006;
    static final int MODIFY_FAILED = 1007;
    static final int JOIN_SUCCESS = 1008;
    static final int JOIN_FAILED = 1009;
    static final int STOP_SUCCESS = 1010;
    static final int STOP_FAILED = 1011;
    static final int CONFIRM_INVITE_SUCCESS = 1012;
    static final int CONFIRM_INVITE_FAILED = 1013;
    static final int QUERY_SPECIFIC_SUCCESS = 1014;
    static final int QUERY_SPECIFIC_FAILED = 1015;
    static final int QUERY_SUMMARY_LIST_SUCCESS = 1016;
    static final int QUERY_SUMMARY_LIST_FAILED = 1017;
    static final int ADD_MEMBER_SUCCESS = 1018;
    static final int ADD_MEMBER_FAILED = 1019;
    static final int REMOVE_MEMBER_SUCCESS = 1020;
    static final int REMOVE_MEMBER_FAILED = 1021;
    static final int ADD_ROLE_SUCCESS = 1022;
    static final int ADD_ROLE_FAILED = 1023;
    static final int DEL_ROLE_SUCCESS = 1024;
    static final int DEL_ROLE_FAILED = 1025;
    static final int TRANSFER_ROLE_SUCCESS = 1028;
    static final int TRANSFER_ROLE_FAILED = 1029;
    static final int ROLE_REQUEST_NTY = 1030;
    static final int ROLE_REQUEST_REPLY = 1031;
    static final int KICKOUT_SUCCESS = 1040;
    static final int KICKOUT_FAILED = 1041;
    static final int UPDATE_NOTIFY = 1042;
    static final int TAG_CREATE_SUCCESS = 1100;
    static final int TAG_CREATE_FAILED = 1101;
    static final int TAG_LIST_SUCCESS = 1102;
    static final int TAG_LIST_FAILED = 1103;
    static final int TAG_QUERY_SUCCESS = 1104;
    static final int TAG_QUERY_FAILED = 1105;
    static final int ERR_BAD_REQUEST = 22001;
    static final int ERR_NO_SUCH_CONFERENCE = 22002;
    static final int ERR_NOT_ALLOWED = 22003;
    static final int ERR_CONFERENCE_ENDED = 22004;
    static final int ERR_TAG_EXISTS = 22005;
    static final int NOT_STARTED = 1;
    static final int IN_PROGRESS = 2;
    static final int ENDED = 3;
    static final int NOTICE_INVITED = 1;
    static final int NOTICE_MODIFIED = 2;
    static final int NOTICE_CANCELLED = 4;
    static final int NOTICE_REMOVED = 5;
    static final int COMPERE = 1;
    static final int EXPERT = 2;

    private static final class Conference {
        String corpId;
        String host;
        Entity.ConferenceDetailInfo info;
        boolean started;
        boolean stopped;
    }

    private final ImCore core;
    private final Map<String, Conference> conferences = new LinkedHashMap<>();
    private final Map<String, List<Entity.ConferenceUpdateNty>> notices = new HashMap<>();
    private final Set<String> read = new HashSet<>();
    private final Map<String, List<Entity.TagInfo>> tags = new HashMap<>();
    private final Map<Integer, Entity.ConferenceRoleRequestNty> roleRequests = new HashMap<>();
    private int lastId = 100000;
    private int lastNotice;
    private int lastTag;
    private int lastRoleRequest;

    ImConference(ImCore core) {
        this.core = core;
    }

    public static ImConference get() {
        return ImCore.get().part(ImConference.class, ImConference::new);
    }

    /** Books a conference for the signed-in user's company; the host is its first member and has accepted. */
    void create(byte[] summary) {
        core.request(() -> {
            if (core.session == null) {
                core.send(CREATE_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Session expired"));
                return;
            }
            Entity.ConferenceDetailInfo in;
            try {
                in = Entity.ConferenceDetailInfo.parseFrom(summary);
            } catch (InvalidProtocolBufferException e) {
                core.send(CREATE_FAILED, ImCore.error(ERR_BAD_REQUEST, "Unreadable request"));
                return;
            }
            long begin = seconds(in.getBeginTime());
            long end = seconds(in.getEndTime());
            String refused = in.getTheme().trim().isEmpty() ? "The conference needs a subject"
                    : begin < 0 || end <= begin ? "The conference must end after it begins"
                    : end <= System.currentTimeMillis() / 1000 ? "The conference would be over already" : null;
            String host = core.session.optString("userID");
            List<String> ids = new ArrayList<>();
            ids.add(host);
            for (Entity.ConferenceMemberInfo member : in.getMemberInfoListList()) {
                if (!ids.contains(member.getUserId())) {
                    ids.add(member.getUserId());
                }
            }
            List<Entity.ConferenceMemberInfo> members = new ArrayList<>();
            String unknown = members(ids, host, members);
            refused = refused != null ? refused : unknown;
            if (refused != null) {
                core.send(CREATE_FAILED, ImCore.error(ERR_BAD_REQUEST, refused));
                return;
            }
            core.sendText(CREATE_SUCCESS, store(host, in, members).info.getConferenceId());
        });
    }

    /** Members of the company by id, the host having accepted; the refusal for an id the server doesn't know. */
    private String members(List<String> ids, String host, List<Entity.ConferenceMemberInfo> members) {
        String refused = null;
        for (String id : ids) {
            JSONObject account = core.account(id);
            if (account == null) {
                refused = refused != null ? refused : "No such member: " + id;
                continue;
            }
            members.add(Entity.ConferenceMemberInfo.newBuilder().setUserId(id)
                    .setNickName(account.optString("userName")).setCorpId(core.corp.optString("corpID"))
                    .setCorpName(core.corp.optString("corpName")).setConfirmStatus(id.equals(host) ? 1 : 0).build());
        }
        return refused;
    }

    /** Keeps a booked conference; the members other than the host are told they are invited. */
    private Conference store(String host, Entity.ConferenceDetailInfo in, List<Entity.ConferenceMemberInfo> members) {
        Conference conference = new Conference();
        conference.corpId = core.corp.optString("corpID");
        conference.host = host;
        conference.info = in.toBuilder().setConferenceId(String.valueOf(++lastId)).setTheme(in.getTheme().trim())
                .setConferenceState(NOT_STARTED).clearMemberInfoList().addAllMemberInfoList(members).build();
        conferences.put(conference.info.getConferenceId(), conference);
        for (Entity.ConferenceMemberInfo member : members) {
            if (!member.getUserId().equals(host)) {
                addNotice(member.getUserId(), conference.info.getConferenceId(), NOTICE_INVITED, host);
            }
        }
        return conference;
    }

    /**
     * A colleague books, on his own device, a conference with the given members (seconds since the epoch); the
     * signed-in user, when among them, is told. Returns its id, or null when the server refuses it.
     */
    public String book(String hostId, String theme, long begin, long end, String... memberIds) {
        synchronized (core) {
            List<String> ids = new ArrayList<>();
            ids.add(hostId);
            for (String id : memberIds) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            List<Entity.ConferenceMemberInfo> members = new ArrayList<>();
            if (theme.trim().isEmpty() || end <= begin || members(ids, hostId, members) != null) {
                return null;
            }
            return store(hostId, Entity.ConferenceDetailInfo.newBuilder().setTheme(theme)
                    .setBeginTime(String.valueOf(begin)).setEndTime(String.valueOf(end)).build(), members)
                    .info.getConferenceId();
        }
    }

    /** Adds a notice to a member's notices; one for the signed-in user goes out to him at once. */
    private void addNotice(String userId, String conferenceId, int type, String updaterId) {
        Entity.ConferenceUpdateNty notice = Entity.ConferenceUpdateNty.newBuilder().setConferenceId(conferenceId)
                .setUpdateType(type).setUpdaterId(updaterId).setNtyId(String.valueOf(++lastNotice))
                .setUpdateTime(String.valueOf(System.currentTimeMillis())).build();
        notices.computeIfAbsent(userId, k -> new ArrayList<>()).add(notice);
        if (core.session != null && core.session.optString("userID").equals(userId)) {
            core.request(() -> core.send(UPDATE_NOTIFY, notice.toByteArray()));
        }
    }

    void querySpecific(String conferenceId) {
        core.request(() -> {
            Conference conference = conferences.get(conferenceId);
            if (conference == null || !visible(conference)) {
                core.send(QUERY_SPECIFIC_FAILED, ImCore.error(ERR_NO_SUCH_CONFERENCE, "No such conference"));
                return;
            }
            core.send(QUERY_SPECIFIC_SUCCESS, current(conference).toByteArray());
        });
    }

    /** The user's conferences that meet the condition, earliest first: querySize of them from row currentPage on. */
    void querySummaryList(byte[] range, int querySize, int currentPage) {
        core.request(() -> {
            Entity.QueryConferenceCondition condition;
            try {
                condition = Entity.QueryConferenceCondition.parseFrom(range);
            } catch (InvalidProtocolBufferException e) {
                condition = null;
            }
            if (condition == null || core.session == null || querySize < 0 || currentPage < 0) {
                core.send(QUERY_SUMMARY_LIST_FAILED, ImCore.error(ERR_BAD_REQUEST, "Bad conference query"));
                return;
            }
            List<Conference> found = new ArrayList<>();
            for (Conference conference : conferences.values()) {
                if (visible(conference) && meets(conference.info, condition)) {
                    found.add(conference);
                }
            }
            found.sort(Comparator.comparingLong(c -> seconds(c.info.getBeginTime())));
            Entity.ConferenceQueryResultInfo.Builder result = Entity.ConferenceQueryResultInfo.newBuilder();
            Map<String, Entity.TagInfo> tags = new LinkedHashMap<>();
            Map<String, Entity.ConferenceCorpInfo> corps = new LinkedHashMap<>();
            for (int i = 0; i < found.size(); i++) {
                Entity.ConferenceDetailInfo info = current(found.get(i));
                for (Entity.TagInfo tag : info.getTagInfoListList()) {
                    tags.put(tag.getId(), tag);
                }
                for (Entity.ConferenceMemberInfo member : info.getMemberInfoListList()) {
                    corps.put(member.getCorpId(), Entity.ConferenceCorpInfo.newBuilder().setCorpId(member.getCorpId())
                            .setCorpName(member.getCorpName()).build());
                }
                if (i >= currentPage && i < currentPage + querySize) {
                    Entity.ConferenceSummaryInfo.Builder summary = Entity.ConferenceSummaryInfo.newBuilder()
                            .setConferenceId(info.getConferenceId()).setTheme(info.getTheme())
                            .setBeginTime(info.getBeginTime()).setEndTime(info.getEndTime())
                            .setConferenceState(info.getConferenceState()).setConfirmStatus(self(info).getConfirmStatus());
                    info.getTagInfoListList().forEach(tag -> summary.addTags(tag.getName()));
                    result.addSummaryInfoList(summary);
                }
            }
            core.send(QUERY_SUMMARY_LIST_SUCCESS, result.addAllTagInfoList(tags.values())
                    .addAllCorpInfoList(corps.values()).build().toByteArray());
        });
    }

    /** The signed-in user's unread notices, newest first before startTime in ms ("0": from the newest); -1 for all. */
    byte[] unreadNotices(String startTime, int querySize) {
        return notices(startTime, querySize, true);
    }

    /** All the signed-in user's notices, read or not, newest first before startTime in ms; -1 for all. */
    byte[] allNotices(String startTime, int querySize) {
        return notices(startTime, querySize, false);
    }

    private byte[] notices(String startTime, int querySize, boolean unreadOnly) {
        synchronized (core) {
            Entity.ConferenceUpdateNtyList.Builder list = Entity.ConferenceUpdateNtyList.newBuilder();
            List<Entity.ConferenceUpdateNty> mine = core.session == null ? null : notices.get(core.session.optString("userID"));
            long before = seconds(startTime) > 0 ? seconds(startTime) : Long.MAX_VALUE;
            for (int i = mine == null ? -1 : mine.size() - 1; i >= 0; i--) {
                Entity.ConferenceUpdateNty notice = mine.get(i);
                if (seconds(notice.getUpdateTime()) < before && !(unreadOnly && read.contains(notice.getNtyId()))
                        && (querySize < 0 || list.getNtyListCount() < querySize)) {
                    list.addNtyList(notice);
                }
            }
            return list.build().toByteArray();
        }
    }

    /** Marks the signed-in user's notices read; false when one of them is not his. */
    boolean markRead(String[] ntyIds) {
        synchronized (core) {
            List<Entity.ConferenceUpdateNty> mine = core.session == null ? null : notices.get(core.session.optString("userID"));
            List<String> ids = new ArrayList<>();
            for (int i = 0; mine != null && i < mine.size(); i++) {
                ids.add(mine.get(i).getNtyId());
            }
            if (ntyIds == null || !ids.containsAll(Arrays.asList(ntyIds))) {
                return false;
            }
            read.addAll(Arrays.asList(ntyIds));
            return true;
        }
    }

    /** Host's change (detail -> modify): subject, times, members added and removed; the members are told. */
    void update(byte[] param) {
        core.request(() -> {
            Entity.ConferenceModifyParam in;
            try {
                in = Entity.ConferenceModifyParam.parseFrom(param);
            } catch (InvalidProtocolBufferException e) {
                core.send(MODIFY_FAILED, ImCore.error(ERR_BAD_REQUEST, "Unreadable request"));
                return;
            }
            Conference conference = hosted(in.getConferenceId(), MODIFY_FAILED);
            if (conference == null) {
                return;
            }
            long begin = seconds(in.getBeginTime());
            long end = seconds(in.getEndTime());
            String refused = in.getTheme().trim().isEmpty() ? "The conference needs a subject"
                    : begin < 0 || end <= begin ? "The conference must end after it begins"
                    : in.getDeleteMemberIdsList().contains(conference.host) ? "The host stays in the conference" : null;
            List<String> ids = new ArrayList<>();
            for (Entity.ConferenceMemberInfo member : conference.info.getMemberInfoListList()) {
                if (!in.getDeleteMemberIdsList().contains(member.getUserId())) {
                    ids.add(member.getUserId());
                }
            }
            List<String> added = new ArrayList<>();
            for (Entity.ConferenceMemberInfo member : in.getAddMembersList()) {
                if (!ids.contains(member.getUserId())) {
                    ids.add(member.getUserId());
                    added.add(member.getUserId());
                }
            }
            List<Entity.ConferenceMemberInfo> members = new ArrayList<>();
            String unknown = members(ids, conference.host, members);
            refused = refused != null ? refused : unknown;
            if (refused != null) {
                core.send(MODIFY_FAILED, ImCore.error(ERR_BAD_REQUEST, refused));
                return;
            }
            for (Entity.ConferenceMemberInfo member : members) {
                Entity.ConferenceMemberInfo was = member(conference.info, member.getUserId());
                if (was != null) {
                    members.set(members.indexOf(member), was);
                }
            }
            List<Entity.ConferenceMemberInfo> before = conference.info.getMemberInfoListList();
            conference.info = conference.info.toBuilder().setTheme(in.getTheme().trim()).setBeginTime(in.getBeginTime())
                    .setEndTime(in.getEndTime()).clearMemberInfoList().addAllMemberInfoList(members).build();
            for (Entity.ConferenceMemberInfo member : before) {
                if (!member.getUserId().equals(conference.host)) {
                    addNotice(member.getUserId(), in.getConferenceId(),
                            ids.contains(member.getUserId()) ? NOTICE_MODIFIED : NOTICE_REMOVED, conference.host);
                }
            }
            for (String id : added) {
                addNotice(id, in.getConferenceId(), NOTICE_INVITED, conference.host);
            }
            core.sendText(MODIFY_SUCCESS, in.getConferenceId());
        });
    }

    /** Host's cancel (detail -> cancel): the conference is dropped and its members are told. */
    void cancel(String conferenceId) {
        core.request(() -> {
            Conference conference = hosted(conferenceId, CANCEL_FAILED);
            if (conference == null) {
                return;
            }
            conferences.remove(conferenceId);
            ImCall.Session session = ImCall.get().conferenceSession(conferenceId);
            if (session != null) {
                ImCall.get().end(session, ImCall.RET_TERM_NORMAL);
            }
            for (Entity.ConferenceMemberInfo member : conference.info.getMemberInfoListList()) {
                if (!member.getUserId().equals(conference.host)) {
                    addNotice(member.getUserId(), conferenceId, NOTICE_CANCELLED, conference.host);
                }
            }
            core.send(CANCEL_SUCCESS, null);
        });
    }

    /** The signed-in user joins a conference that has not ended: its call session is opened if none is. */
    void join(String conferenceId) {
        core.request(() -> {
            Conference conference = member(conferenceId, JOIN_FAILED);
            if (conference == null) {
                return;
            }
            Entity.ConferenceJoinResponseInfo.Builder joined = Entity.ConferenceJoinResponseInfo.newBuilder()
                    .setConferenceId(conferenceId);
            if (current(conference).getConferenceState() != ENDED) {
                open(conference, self());
                joined.setRoomId(conference.info.getRoomId()).setRoomKey(conference.info.getRoomKey());
            }
            core.send(JOIN_SUCCESS, joined.build().toByteArray());
        });
    }

    /** The host starts his conference: its call session is opened and the other members are called. */
    void start(String conferenceId) {
        core.request(() -> {
            Conference conference = hosted(conferenceId, START_FAILED);
            if (conference == null) {
                return;
            }
            if (current(conference).getConferenceState() == ENDED) {
                core.send(START_FAILED, ImCore.error(ERR_CONFERENCE_ENDED, "The conference has ended"));
                return;
            }
            open(conference, self());
            core.send(START_SUCCESS, current(conference).toByteArray());
        });
    }

    /** A colleague starts, on his own device, a conference he is in: its members, the user among them, are called. */
    public boolean startAs(String userId, String conferenceId) {
        synchronized (core) {
            Conference conference = conferences.get(conferenceId);
            if (conference == null || member(conference.info, userId) == null
                    || current(conference).getConferenceState() == ENDED) {
                return false;
            }
            core.request(() -> open(conference, userId));
            return true;
        }
    }

    private void open(Conference conference, String openerId) {
        List<String> ids = new ArrayList<>();
        for (Entity.ConferenceMemberInfo member : conference.info.getMemberInfoListList()) {
            ids.add(member.getUserId());
        }
        ImCall.Session session = ImCall.get().openConference(conference.info.getConferenceId(), openerId,
                conference.host, ids);
        conference.started = true;
        conference.info = conference.info.toBuilder().setRoomId(session.roomId).setRoomKey((int) session.handle).build();
    }

    /** The compere ends the conference for everyone: it is over and its call session closes. */
    void stop(String conferenceId) {
        core.request(() -> {
            Conference conference = member(conferenceId, STOP_FAILED);
            ImCall.Session session = conference == null ? null : compereSession(conference, STOP_FAILED);
            if (session == null) {
                return;
            }
            conference.stopped = true;
            core.send(STOP_SUCCESS, null);
            ImCall.get().end(session, ImCall.RET_TERM_NORMAL);
        });
    }

    /** The compere puts members out of the conference's call. */
    void kickOut(String conferenceId, List<String> userIds) {
        core.request(() -> {
            Conference conference = member(conferenceId, KICKOUT_FAILED);
            ImCall.Session session = conference == null ? null : compereSession(conference, KICKOUT_FAILED);
            if (session == null) {
                return;
            }
            if (userIds == null || userIds.isEmpty() || !session.members.keySet().containsAll(userIds)
                    || userIds.contains(self())) {
                core.send(KICKOUT_FAILED, ImCore.error(ERR_BAD_REQUEST, "Not in the conference call"));
                return;
            }
            core.send(KICKOUT_SUCCESS, null);
            for (String id : userIds) {
                ImCall.get().kickOut(session, id);
            }
        });
    }

    /** Any member adds members to the conference; they are told they are invited. */
    void addMembers(String conferenceId, List<String> userIds) {
        core.request(() -> {
            Conference conference = member(conferenceId, ADD_MEMBER_FAILED);
            if (conference == null) {
                return;
            }
            List<String> ids = new ArrayList<>();
            for (String id : userIds == null ? new ArrayList<String>() : userIds) {
                if (member(conference.info, id) == null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
            List<Entity.ConferenceMemberInfo> members = new ArrayList<>();
            String refused = current(conference).getConferenceState() == ENDED ? "The conference has ended"
                    : members(ids, conference.host, members);
            if (refused != null) {
                core.send(ADD_MEMBER_FAILED, ImCore.error(ERR_BAD_REQUEST, refused));
                return;
            }
            conference.info = conference.info.toBuilder().addAllMemberInfoList(members).build();
            for (String id : ids) {
                addNotice(id, conferenceId, NOTICE_INVITED, self());
            }
            core.send(ADD_MEMBER_SUCCESS, null);
        });
    }

    /** The host removes members (not himself) from the conference; they are told. */
    void removeMembers(String conferenceId, List<String> userIds) {
        core.request(() -> {
            Conference conference = hosted(conferenceId, REMOVE_MEMBER_FAILED);
            if (conference == null) {
                return;
            }
            if (userIds == null || userIds.isEmpty() || userIds.contains(conference.host)) {
                core.send(REMOVE_MEMBER_FAILED, ImCore.error(ERR_BAD_REQUEST, "The host stays in the conference"));
                return;
            }
            Entity.ConferenceDetailInfo.Builder info = conference.info.toBuilder().clearMemberInfoList();
            for (Entity.ConferenceMemberInfo member : conference.info.getMemberInfoListList()) {
                if (userIds.contains(member.getUserId())) {
                    addNotice(member.getUserId(), conferenceId, NOTICE_REMOVED, self());
                } else {
                    info.addMemberInfoList(member);
                }
            }
            conference.info = info.build();
            core.sendText(REMOVE_MEMBER_SUCCESS, conferenceId);
        });
    }

    /** The signed-in user accepts (1) or declines (2) his invitation; the host is told. */
    void confirmInvite(String conferenceId, int confirm) {
        core.request(() -> {
            Conference conference = member(conferenceId, CONFIRM_INVITE_FAILED);
            if (conference == null) {
                return;
            }
            if (confirm != 1 && confirm != 2) {
                core.send(CONFIRM_INVITE_FAILED, ImCore.error(ERR_BAD_REQUEST, "Accept or decline"));
                return;
            }
            Entity.ConferenceDetailInfo.Builder info = conference.info.toBuilder();
            for (int i = 0; i < info.getMemberInfoListCount(); i++) {
                if (info.getMemberInfoList(i).getUserId().equals(self())) {
                    info.setMemberInfoList(i, info.getMemberInfoList(i).toBuilder().setConfirmStatus(confirm));
                }
            }
            conference.info = info.build();
            addNotice(conference.host, conferenceId, NOTICE_MODIFIED, self());
            core.send(CONFIRM_INVITE_SUCCESS, null);
        });
    }

    /**
     * Roles in the conference's call (ConferenceMemberRole each): the compere grants them; anyone else asking for
     * the expert role for himself asks the compere, who answers it.
     */
    void addRoles(String conferenceId, List<byte[]> rolePersonData) {
        core.request(() -> {
            Conference conference = member(conferenceId, ADD_ROLE_FAILED);
            ImCall.Session session = ImCall.get().conferenceSession(conferenceId);
            List<Entity.ConferenceMemberRole> roles = conference == null ? null : roles(rolePersonData, session, ADD_ROLE_FAILED);
            if (roles == null) {
                return;
            }
            if (!hasRole(session, self(), COMPERE)) {
                if (roles.size() != 1 || !roles.get(0).getUserId().equals(self())) {
                    core.send(ADD_ROLE_FAILED, ImCore.error(ERR_NOT_ALLOWED, "Only the compere gives roles"));
                    return;
                }
                Entity.ConferenceRoleRequestNty request = Entity.ConferenceRoleRequestNty.newBuilder()
                        .setConferenceId(conferenceId).setRequestId(++lastRoleRequest).setRequestUserId(self()).build();
                roleRequests.put(request.getRequestId(), request);
                core.send(ADD_ROLE_SUCCESS, null);
                return;
            }
            core.send(ADD_ROLE_SUCCESS, null);
            for (Entity.ConferenceMemberRole role : roles) {
                List<Integer> held = new ArrayList<>(session.roles.getOrDefault(role.getUserId(), new ArrayList<>()));
                for (int r : role.getRolesList()) {
                    if (!held.contains(r)) {
                        held.add(r);
                    }
                }
                ImCall.get().setRoles(session, role.getUserId(), held);
            }
        });
    }

    /** The compere takes roles back. */
    void delRoles(String conferenceId, List<byte[]> rolePersonData) {
        core.request(() -> {
            Conference conference = member(conferenceId, DEL_ROLE_FAILED);
            ImCall.Session session = conference == null ? null : compereSession(conference, DEL_ROLE_FAILED);
            List<Entity.ConferenceMemberRole> roles = session == null ? null : roles(rolePersonData, session, DEL_ROLE_FAILED);
            if (roles == null) {
                return;
            }
            core.send(DEL_ROLE_SUCCESS, null);
            for (Entity.ConferenceMemberRole role : roles) {
                List<Integer> held = new ArrayList<>(session.roles.getOrDefault(role.getUserId(), new ArrayList<>()));
                held.removeAll(role.getRolesList());
                ImCall.get().setRoles(session, role.getUserId(), held);
            }
        });
    }

    /** The compere hands a role (1: the compere's own) to another member of the call. */
    void transferRole(String conferenceId, String fromUserId, String toUserId, int role) {
        core.request(() -> {
            Conference conference = member(conferenceId, TRANSFER_ROLE_FAILED);
            ImCall.Session session = conference == null ? null : compereSession(conference, TRANSFER_ROLE_FAILED);
            if (session == null) {
                return;
            }
            if (!fromUserId.equals(self()) || !hasRole(session, fromUserId, role) || !session.members.containsKey(toUserId)) {
                core.send(TRANSFER_ROLE_FAILED, ImCore.error(ERR_BAD_REQUEST, "Nothing to hand over"));
                return;
            }
            List<Integer> mine = new ArrayList<>(session.roles.get(fromUserId));
            mine.remove(Integer.valueOf(role));
            List<Integer> theirs = new ArrayList<>(session.roles.getOrDefault(toUserId, new ArrayList<>()));
            theirs.add(role);
            if (role == COMPERE) {
                conference.host = toUserId;
            }
            core.send(TRANSFER_ROLE_SUCCESS, null);
            ImCall.get().setRoles(session, fromUserId, mine);
            ImCall.get().setRoles(session, toUserId, theirs);
        });
    }

    /** The compere answers a member's request for a role. */
    void confirmRole(int requestId, String conferenceId, String userId, int role, boolean accept) {
        core.request(() -> {
            Entity.ConferenceRoleRequestNty request = roleRequests.get(requestId);
            ImCall.Session session = ImCall.get().conferenceSession(conferenceId);
            if (request == null || !request.getConferenceId().equals(conferenceId)
                    || !request.getRequestUserId().equals(userId) || !hasRole(session, self(), COMPERE)) {
                return;
            }
            roleRequests.remove(requestId);
            if (accept) {
                List<Integer> held = new ArrayList<>(session.roles.getOrDefault(userId, new ArrayList<>()));
                held.add(role);
                ImCall.get().setRoles(session, userId, held);
            }
        });
    }

    /** A colleague in a conference call asks, on his own device, for the expert role: the compere is asked. */
    public boolean requestExpertRole(String userId, String conferenceId) {
        synchronized (core) {
            ImCall.Session session = ImCall.get().conferenceSession(conferenceId);
            if (session == null || !session.members.containsKey(userId)) {
                return false;
            }
            Entity.ConferenceRoleRequestNty request = Entity.ConferenceRoleRequestNty.newBuilder()
                    .setConferenceId(conferenceId).setRequestId(++lastRoleRequest).setRequestUserId(userId).build();
            roleRequests.put(request.getRequestId(), request);
            if (hasRole(session, self(), COMPERE)) {
                core.request(() -> core.send(ROLE_REQUEST_NTY, request.toByteArray()));
            }
            return true;
        }
    }

    /** The compere, on his own device, answers the signed-in user's request for a role. */
    public boolean answerRoleRequest(String compereId, boolean allow) {
        synchronized (core) {
            for (Entity.ConferenceRoleRequestNty request : roleRequests.values()) {
                ImCall.Session session = ImCall.get().conferenceSession(request.getConferenceId());
                if (request.getRequestUserId().equals(self()) && hasRole(session, compereId, COMPERE)) {
                    roleRequests.remove(request.getRequestId());
                    core.request(() -> {
                        core.send(ROLE_REQUEST_REPLY, Entity.ConferenceRoleRequestReply.newBuilder()
                                .setIsAllow(allow).build().toByteArray());
                        if (allow) {
                            List<Integer> held = new ArrayList<>(session.roles.getOrDefault(self(), new ArrayList<>()));
                            held.add(EXPERT);
                            ImCall.get().setRoles(session, self(), held);
                        }
                    });
                    return true;
                }
            }
            return false;
        }
    }

    /** The company's conference tags. */
    void requestTags() {
        core.request(() -> {
            if (core.session == null) {
                core.send(TAG_LIST_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Session expired"));
                return;
            }
            core.send(TAG_LIST_SUCCESS, Entity.TagList.newBuilder().addAllTagInfoList(companyTags()).build().toByteArray());
        });
    }

    /** The company's tags whose name holds the filter. */
    void queryTags(String filter) {
        core.request(() -> {
            if (core.session == null) {
                core.send(TAG_QUERY_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Session expired"));
                return;
            }
            Entity.TagList.Builder list = Entity.TagList.newBuilder();
            for (Entity.TagInfo tag : companyTags()) {
                if (filter == null || tag.getName().contains(filter)) {
                    list.addTagInfoList(tag);
                }
            }
            core.send(TAG_QUERY_SUCCESS, list.build().toByteArray());
        });
    }

    /** A new tag for the company; a blank or taken name is refused. */
    void createTag(String name) {
        core.request(() -> {
            String trimmed = name == null ? "" : name.trim();
            if (core.session == null || trimmed.isEmpty()) {
                core.send(TAG_CREATE_FAILED, ImCore.error(ERR_BAD_REQUEST, "The tag needs a name"));
                return;
            }
            for (Entity.TagInfo tag : companyTags()) {
                if (tag.getName().equals(trimmed)) {
                    core.send(TAG_CREATE_FAILED, ImCore.error(ERR_TAG_EXISTS, "The tag exists already"));
                    return;
                }
            }
            Entity.TagInfo tag = Entity.TagInfo.newBuilder().setId(String.valueOf(++lastTag)).setName(trimmed).build();
            companyTags().add(tag);
            core.send(TAG_CREATE_SUCCESS, tag.toByteArray());
        });
    }

    private List<Entity.TagInfo> companyTags() {
        return tags.computeIfAbsent(core.corp.optString("corpID"), k -> new ArrayList<>());
    }

    private String self() {
        return core.session == null ? "" : core.session.optString("userID");
    }

    /** The conference the signed-in user is a member of, or null once the failure is sent. */
    private Conference member(String conferenceId, int failed) {
        if (core.session == null) {
            core.send(failed, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Session expired"));
            return null;
        }
        Conference conference = conferences.get(conferenceId);
        if (conference == null || !visible(conference)) {
            core.send(failed, ImCore.error(ERR_NO_SUCH_CONFERENCE, "No such conference"));
            return null;
        }
        return conference;
    }

    /** The conference the signed-in user hosts, or null once the failure is sent. */
    private Conference hosted(String conferenceId, int failed) {
        Conference conference = member(conferenceId, failed);
        if (conference != null && !conference.host.equals(self())) {
            core.send(failed, ImCore.error(ERR_NOT_ALLOWED, "Only the host can do that"));
            return null;
        }
        return conference;
    }

    /** The conference's open call session when the signed-in user is its compere, or null once the failure is sent. */
    private ImCall.Session compereSession(Conference conference, int failed) {
        ImCall.Session session = ImCall.get().conferenceSession(conference.info.getConferenceId());
        if (session == null || !hasRole(session, self(), COMPERE)) {
            core.send(failed, ImCore.error(ERR_NOT_ALLOWED, "Only the compere can do that"));
            return null;
        }
        return session;
    }

    private static boolean hasRole(ImCall.Session session, String userId, int role) {
        return session != null && session.roles.getOrDefault(userId, new ArrayList<>()).contains(role);
    }

    /** The roles asked for, each of a member of the call; null once the failure is sent. */
    private List<Entity.ConferenceMemberRole> roles(List<byte[]> data, ImCall.Session session, int failed) {
        List<Entity.ConferenceMemberRole> roles = new ArrayList<>();
        try {
            for (byte[] bytes : data == null ? new ArrayList<byte[]>() : data) {
                roles.add(Entity.ConferenceMemberRole.parseFrom(bytes));
            }
        } catch (InvalidProtocolBufferException e) {
            roles.clear();
        }
        boolean known = session != null && !roles.isEmpty();
        for (int i = 0; known && i < roles.size(); i++) {
            known = session.members.containsKey(roles.get(i).getUserId());
        }
        if (!known) {
            core.send(failed, ImCore.error(ERR_BAD_REQUEST, "No such member in the conference call"));
            return null;
        }
        return roles;
    }

    private static Entity.ConferenceMemberInfo member(Entity.ConferenceDetailInfo info, String userId) {
        for (Entity.ConferenceMemberInfo member : info.getMemberInfoListList()) {
            if (member.getUserId().equals(userId)) {
                return member;
            }
        }
        return null;
    }

    private boolean visible(Conference conference) {
        return core.session != null && conference.corpId.equals(core.corp.optString("corpID"))
                && self(conference.info) != Entity.ConferenceMemberInfo.getDefaultInstance();
    }

    private Entity.ConferenceMemberInfo self(Entity.ConferenceDetailInfo info) {
        for (Entity.ConferenceMemberInfo member : info.getMemberInfoListList()) {
            if (member.getUserId().equals(core.session.optString("userID"))) {
                return member;
            }
        }
        return Entity.ConferenceMemberInfo.getDefaultInstance();
    }

    private static boolean meets(Entity.ConferenceDetailInfo info, Entity.QueryConferenceCondition condition) {
        long begin = seconds(info.getBeginTime());
        if (!condition.getBeginTime().isEmpty() && begin < seconds(condition.getBeginTime())
                || !condition.getEndTime().isEmpty() && begin >= seconds(condition.getEndTime())) {
            return false;
        }
        boolean tagged = condition.getTagsCount() == 0;
        for (Entity.TagInfo tag : info.getTagInfoListList()) {
            tagged |= condition.getTagsList().contains(tag.getId());
        }
        boolean corp = condition.getCorpIdsCount() == 0;
        for (Entity.ConferenceMemberInfo member : info.getMemberInfoListList()) {
            corp |= condition.getCorpIdsList().contains(member.getCorpId());
        }
        return tagged && corp;
    }

    /** The conference as it stands now: in progress from its begin (or its start), over once stopped or ended. */
    private static Entity.ConferenceDetailInfo current(Conference conference) {
        long now = System.currentTimeMillis() / 1000;
        int state = conference.stopped || seconds(conference.info.getEndTime()) <= now ? ENDED
                : conference.started || seconds(conference.info.getBeginTime()) <= now ? IN_PROGRESS : NOT_STARTED;
        return conference.info.toBuilder().setConferenceState(state).build();
    }

    private static long seconds(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whether the signed-in user sees the conference (its attachments hang on it). */
    boolean visible(String conferenceId) {
        Conference conference = conferences.get(conferenceId);
        return conference != null && visible(conference);
    }
}
