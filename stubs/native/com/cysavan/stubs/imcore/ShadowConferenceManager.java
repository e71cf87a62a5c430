/*
 * Stand-in for the native side of ConferenceManager (libmiriren_common_jni): booking, changing, cancelling, listing
 * and looking up conferences, joining, starting and running their calls (members, roles, kick-out, stop), their
 * notices and tags, kept by the IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.ConferenceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(ConferenceManager.class)
public class ShadowConferenceManager {

    private static ImConference conferences() {
        return ImCore.get().part(ImConference.class, ImConference::new);
    }

    @Implementation
    protected void nativeCreateConference(byte[] conferenceSummary) {
        conferences().create(conferenceSummary);
    }

    @Implementation
    protected void nativeUpdateConference(byte[] conferenceSummary) {
        conferences().update(conferenceSummary);
    }

    @Implementation
    protected void nativeCancelConference(String meetingId) {
        conferences().cancel(meetingId);
    }

    @Implementation
    protected void nativeJoinInConference(String meetingId) {
        conferences().join(meetingId);
    }

    @Implementation
    protected void nativeStartConference(String meetingId) {
        conferences().start(meetingId);
    }

    @Implementation
    protected void nativeStopConference(String meetingId) {
        conferences().stop(meetingId);
    }

    @Implementation
    protected void nativeAddMemberConference(String meetingId, ArrayList<String> members) {
        conferences().addMembers(meetingId, members);
    }

    @Implementation
    protected void nativeRemoveMemberConference(String meetingId, ArrayList<String> members) {
        conferences().removeMembers(meetingId, members);
    }

    @Implementation
    protected void nativeKickOutMemberConference(String meetingId, ArrayList<String> members) {
        conferences().kickOut(meetingId, members);
    }

    @Implementation
    protected void nativeConfirmInvite(String meetingId, int confirm) {
        conferences().confirmInvite(meetingId, confirm);
    }

    @Implementation
    protected void nativeAddRoleForConference(int clientSeq, String meetingId, ArrayList<byte[]> rolePersonData) {
        conferences().addRoles(meetingId, rolePersonData);
    }

    @Implementation
    protected void nativeDelRoleForConference(String meetingId, ArrayList<byte[]> rolePersonData) {
        conferences().delRoles(meetingId, rolePersonData);
    }

    @Implementation
    protected void nativeTransferRoleForConference(String meetingId, String targetUserId, String newRoleOwnerUserId,
                                                   int roleOwnerType) {
        conferences().transferRole(meetingId, targetUserId, newRoleOwnerUserId, roleOwnerType);
    }

    @Implementation
    protected void nativeConfirmRoleForConference(int clientSeq, String meetingId, String targetUserId, int roleOwnerType,
                                                  boolean accept) {
        conferences().confirmRole(clientSeq, meetingId, targetUserId, roleOwnerType, accept);
    }

    @Implementation
    protected byte[] nativeQueryConferenceNotificationSync(String startTimeStamp, int querySize, boolean isForward) {
        return conferences().allNotices(startTimeStamp, querySize);
    }

    @Implementation
    protected boolean nativeSetConferenceNotificationToRead(String[] updateSeqList) {
        return conferences().markRead(updateSeqList);
    }

    @Implementation
    protected void nativeRequestConferenceTagList() {
        conferences().requestTags();
    }

    @Implementation
    protected void nativeQueryConferenceTagList(String filterTagName) {
        conferences().queryTags(filterTagName);
    }

    @Implementation
    protected void nativeCreateConferenceTag(String tagName) {
        conferences().createTag(tagName);
    }

    @Implementation
    protected void nativeQuerySpecificConference(String meetingId) {
        conferences().querySpecific(meetingId);
    }

    @Implementation
    protected void nativeQueryConferenceSummaryList(byte[] conferenceQueryRange, int querySize, int currentPage) {
        conferences().querySummaryList(conferenceQueryRange, querySize, currentPage);
    }

    @Implementation
    protected byte[] nativeQueryUnreadConferenceNotificationSync(String startTimeStamp, int querySize, boolean isForward) {
        return conferences().unreadNotices(startTimeStamp, querySize);
    }
}
