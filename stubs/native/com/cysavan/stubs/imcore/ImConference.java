/*
 * Stand-in for the conference service behind the native IM core: each company's booked conferences (subject, start
 * and end in seconds, host, members) and the members' unread notices of them, kept in memory.
 */
package com.cysavan.stubs.imcore;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ImConference {
    static final int CREATE_SUCCESS = 1000;
    static final int CREATE_FAILED = 1001;
    static final int QUERY_SPECIFIC_SUCCESS = 1014;
    static final int QUERY_SPECIFIC_FAILED = 1015;
    static final int QUERY_SUMMARY_LIST_SUCCESS = 1016;
    static final int QUERY_SUMMARY_LIST_FAILED = 1017;
    static final int ERR_BAD_REQUEST = 22001;
    static final int ERR_NO_SUCH_CONFERENCE = 22002;
    static final int NOT_STARTED = 1;
    static final int ENDED = 3;
    static final int NOTICE_INVITED = 1;

    private static final class Conference {
        String corpId;
        String host;
        Entity.ConferenceDetailInfo info;
    }

    private final ImCore core;
    private final Map<String, Conference> conferences = new LinkedHashMap<>();
    private final Map<String, List<Entity.ConferenceUpdateNty>> unread = new HashMap<>();
    private int lastId = 100000;
    private int lastNotice;

    ImConference(ImCore core) {
        this.core = core;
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
            List<Entity.ConferenceMemberInfo> members = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            ids.add(host);
            for (Entity.ConferenceMemberInfo member : in.getMemberInfoListList()) {
                if (!ids.contains(member.getUserId())) {
                    ids.add(member.getUserId());
                }
            }
            for (String id : ids) {
                JSONObject account = account(id);
                if (account == null) {
                    refused = refused != null ? refused : "No such member: " + id;
                    continue;
                }
                members.add(Entity.ConferenceMemberInfo.newBuilder().setUserId(id)
                        .setNickName(account.optString("userName")).setCorpId(core.corp.optString("corpID"))
                        .setCorpName(core.corp.optString("corpName")).setConfirmStatus(id.equals(host) ? 1 : 0).build());
            }
            if (refused != null) {
                core.send(CREATE_FAILED, ImCore.error(ERR_BAD_REQUEST, refused));
                return;
            }
            Conference conference = new Conference();
            conference.corpId = core.corp.optString("corpID");
            conference.host = host;
            conference.info = in.toBuilder().setConferenceId(String.valueOf(++lastId)).setTheme(in.getTheme().trim())
                    .setConferenceState(NOT_STARTED).clearMemberInfoList().addAllMemberInfoList(members).build();
            conferences.put(conference.info.getConferenceId(), conference);
            for (String id : ids.subList(1, ids.size())) {
                unread.computeIfAbsent(id, k -> new ArrayList<>()).add(Entity.ConferenceUpdateNty.newBuilder()
                        .setConferenceId(conference.info.getConferenceId()).setUpdateType(NOTICE_INVITED)
                        .setUpdaterId(host).setNtyId(String.valueOf(++lastNotice))
                        .setUpdateTime(String.valueOf(System.currentTimeMillis() / 1000)).build());
            }
            core.sendText(CREATE_SUCCESS, conference.info.getConferenceId());
        });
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

    /** The signed-in user's unread notices, newest first after startTime ("0": from the newest); -1 for all. */
    byte[] unreadNotices(String startTime, int querySize) {
        synchronized (core) {
            Entity.ConferenceUpdateNtyList.Builder list = Entity.ConferenceUpdateNtyList.newBuilder();
            List<Entity.ConferenceUpdateNty> notices = core.session == null ? null : unread.get(core.session.optString("userID"));
            long before = seconds(startTime) > 0 ? seconds(startTime) : Long.MAX_VALUE;
            for (int i = notices == null ? -1 : notices.size() - 1; i >= 0; i--) {
                if (seconds(notices.get(i).getUpdateTime()) < before && (querySize < 0 || list.getNtyListCount() < querySize)) {
                    list.addNtyList(notices.get(i));
                }
            }
            return list.build().toByteArray();
        }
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

    /** The conference as it stands now: over once its end has passed. */
    private static Entity.ConferenceDetailInfo current(Conference conference) {
        return seconds(conference.info.getEndTime()) <= System.currentTimeMillis() / 1000
                ? conference.info.toBuilder().setConferenceState(ENDED).build() : conference.info;
    }

    private JSONObject account(String userId) {
        for (JSONObject account : core.accounts.values()) {
            if (account.optString("userID").equals(userId)) {
                return account;
            }
        }
        return null;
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
