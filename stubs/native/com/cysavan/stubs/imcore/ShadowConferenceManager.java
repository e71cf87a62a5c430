/*
 * Stand-in for the native side of ConferenceManager (libmiriren_common_jni): booking, listing and looking up
 * conferences, and the unread notices of them, kept by the IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.ConferenceManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

    /** The callers hand the attachment's key first and the conference second. */
    @Implementation
    protected void nativeAddConferenceAttachments(String meetingId, String fileKey, ArrayList<byte[]> fileMessageList,
                                                  boolean isImage) {
        ImAttachments.get().add(meetingId, fileKey, fileMessageList);
    }

    @Implementation
    protected void nativeQueryConferenceAttachments(String meetingId) {
        ImAttachments.get().query(meetingId);
    }
}
