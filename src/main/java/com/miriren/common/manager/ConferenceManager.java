/*
 * Exposes conference operations to Java callers by forwarding each call, with its arguments
 * unchanged, to a matching private native method; the class holds no fields and no state of its
 * own. Most methods return void, so the caller learns nothing about the outcome from the call
 * itself. Three calls give a direct answer. The two notification queries decode protobuf bytes
 * from native code into a ConferenceUpdateNtyList, and the mark-as-read call returns the native
 * boolean. Structured inputs such as summaries, query ranges, tag data, role data and attachment
 * messages arrive as already-serialized byte arrays, which callers must build.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

import java.util.ArrayList;

public class ConferenceManager {
    /**
     * Each public method below calls exactly one of these native methods, passing its own
     * arguments in the same order. A signature change here must therefore be matched both in the
     * wrapper and in the native library that JNI resolves these names against.
     */
    private native void nativeAddConferenceAttachments(String meetingId,String fileKey, ArrayList<byte[]> fileMessageList, boolean isImage);
    private native void nativeAddMemberConference(String meetingId,ArrayList<String> members);
    private native void nativeAddRoleForConference(int clientSeq,String meetingId,ArrayList<byte[]> rolePersonData);
    private native void nativeCancelConference(String meetingId);
    private native void nativeConfirmInvite(String meetingId,int confirm);
    private native void nativeConfirmRoleForConference(int clientSeq,String meetingId,String targetUserId,int roleOwnerType,boolean accept);
    private native void nativeCreateConference(byte[] conferenceSummary);
    private native void nativeCreateConferenceTag(String tagName);
    private native void nativeDelConferenceAttachments(String meetingId,String fileKey, ArrayList<byte[]> fileMessageList);
    private native void nativeDelRoleForConference(String meetingId, ArrayList<byte[]> rolePersonData);
    private native void nativeDeleteConferenceTag(String tagName);
    private native void nativeJoinInConference(String meetingId);
    private native void nativeKickOutMemberConference(String meetingId, ArrayList<String> members);
    private native void nativeQueryConferenceAttachments(String meetingId);
    private native byte[] nativeQueryConferenceNotificationSync(String startTimeStamp, int querySize, boolean isForward);
    private native void nativeQueryConferenceSummaryList(byte[] conferenceQueryRange, int querySize, int currentPage);
    private native void nativeQueryConferenceTagList(String filterTagName);
    private native void nativeQuerySpecificConference(String meetingId);
    private native byte[] nativeQueryUnreadConferenceNotificationSync(String startTimeStamp, int querySize, boolean isForward);
    private native void nativeRemoveMemberConference(String meetingId, ArrayList<String> members);
    private native void nativeRequestConferenceTagList();
    private native boolean nativeSetConferenceNotificationToRead(String[] updateSeqList);
    private native void nativeStartConference(String meetingId);
    private native void nativeStopConference(String meetingId);
    private native void nativeTransferRoleForConference(String meetingId,String targetUserId,String newRoleOwnerUserId,int roleOwnerType);
    private native void nativeUpdateConference(byte[] conferenceSummary);
    private native void nativeUpdateConferenceAttachments(String meetingId,String fileKey, ArrayList<byte[]> fileMessageList);
    private native void nativeUpdateConferenceTag(byte[] conferenceTagData);

    /**
     * Attachments travel as a list of raw byte arrays plus a file key. Only the add call carries
     * the isImage flag; the delete and update variants take no such flag.
     */
    public void addConferenceAttachments(String meetingId,String fileKey, ArrayList<byte[]> fileMessageList, boolean isImage) {
        nativeAddConferenceAttachments(meetingId,fileKey,fileMessageList,isImage);
    }

    public void addMemberConference(String meetingId,ArrayList<String> members) {
        nativeAddMemberConference(meetingId,members);
    }

    /**
     * clientSeq is passed straight through. The confirm-role call also takes one, while the
     * delete-role and transfer-role calls do not.
     */
    public void addRoleForConference(int clientSeq,String meetingId,ArrayList<byte[]> rolePersonData) {
        nativeAddRoleForConference(clientSeq,meetingId,rolePersonData);
    }

    public void cancelConference(String meetingId) {
        nativeCancelConference(meetingId);
    }

    /**
     * confirm is an int code handed through without any range check.
     */
    public void confirmInvite(String meetingId,int confirm) {
        nativeConfirmInvite(meetingId,confirm);
    }

    public void confirmRoleForConference(int clientSeq,String meetingId,String targetUserId,int roleOwnerType,boolean accept) {
        nativeConfirmRoleForConference(clientSeq,meetingId,targetUserId,roleOwnerType,accept);
    }

    /**
     * The summary must already be serialized, and no protobuf type is checked here, so any byte
     * array reaches native code. updateConference takes input in the same form.
     */
    public void createConference(byte[] conferenceSummary) {
        nativeCreateConference(conferenceSummary);
    }

    public void createConferenceTag(String tagName) {
        nativeCreateConferenceTag(tagName);
    }

    public void delConferenceAttachments(String meetingId,String fileKey, ArrayList<byte[]> fileMessageList) {
        nativeDelConferenceAttachments(meetingId,fileKey,fileMessageList);
    }

    public void delRoleForConference(String meetingId, ArrayList<byte[]> rolePersonData) {
        nativeDelRoleForConference(meetingId,rolePersonData);
    }

    public void deleteConferenceTag(String tagName) {
        nativeDeleteConferenceTag(tagName);
    }

    public void joinInConference(String meetingId) {
        nativeJoinInConference(meetingId);
    }

    public void kickOutMemberConference(String meetingId, ArrayList<String> members) {
        nativeKickOutMemberConference(meetingId,members);
    }

    public void queryConferenceAttachments(String meetingId) {
        nativeQueryConferenceAttachments(meetingId);
    }

    /**
     * Reads notifications synchronously and decodes them. It returns null in two cases: native
     * code gives back null, or the bytes are not a valid ConferenceUpdateNtyList, in which case
     * the stack trace is printed. An empty byte array is valid protobuf and yields an empty list,
     * not null.
     */
    public EntityOuterClass.Entity.ConferenceUpdateNtyList queryLocalConferenceNotificationSync(String startTimeStamp, int querySize, boolean isForward) {
        byte[] responseByteArray = nativeQueryConferenceNotificationSync(startTimeStamp, querySize,isForward);

        if (responseByteArray != null) {
            try {
                return EntityOuterClass.Entity.ConferenceUpdateNtyList.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * The range is serialized bytes. querySize and currentPage are forwarded without bounds
     * checks, so zero or negative values reach native code as they are.
     */
    public void queryConferenceSummaryList(byte[] conferenceQueryRange, int querySize, int currentPage) {
        nativeQueryConferenceSummaryList(conferenceQueryRange, querySize, currentPage);
    }

    /**
     * Calls nativeQueryConferenceTagList with the filter string. requestConferenceTagList below
     * takes no filter at all.
     */
    public void queryConferenceTagListByName(String filterTagName) {
        nativeQueryConferenceTagList(filterTagName);
    }

    public void querySpecificConference(String meetingId) {
        nativeQuerySpecificConference(meetingId);
    }

    /**
     * Follows the same decoding and null rules as queryLocalConferenceNotificationSync, but uses
     * the unread-only native query.
     */
    public EntityOuterClass.Entity.ConferenceUpdateNtyList queryLocalUnreadConferenceNotificationSync(String startTimeStamp, int querySize, boolean isForward) {
        byte[] responseByteArray = nativeQueryUnreadConferenceNotificationSync(startTimeStamp, querySize,isForward);

        if (responseByteArray != null) {
            try {
                return EntityOuterClass.Entity.ConferenceUpdateNtyList.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public void removeMemberConference(String meetingId, ArrayList<String> members) {
        nativeRemoveMemberConference(meetingId,members);
    }

    public void requestConferenceTagList() {
        nativeRequestConferenceTagList();
    }

    /**
     * Returns the native boolean directly. The sequence values are strings, and an empty array is
     * forwarded rather than short-circuited.
     */
    public boolean setConferenceNotificationToRead(String[] updateSeqList) {
        return nativeSetConferenceNotificationToRead(updateSeqList);
    }

    public void startConference(String meetingId) {
        nativeStartConference(meetingId);
    }

    public void stopConference(String meetingId) {
        nativeStopConference(meetingId);
    }

    /**
     * targetUserId and newRoleOwnerUserId are separate arguments, and roleOwnerType is a raw int
     * that this class does not map.
     */
    public void transferRoleForConference(String meetingId,String targetUserId,String newRoleOwnerUserId,int roleOwnerType) {
        nativeTransferRoleForConference(meetingId,targetUserId,newRoleOwnerUserId,roleOwnerType);
    }

    public void updateConference(byte[] conferenceSummary) {
        nativeUpdateConference(conferenceSummary);
    }

    public void updateConferenceAttachments(String meetingId,String fileKey, ArrayList<byte[]> fileMessageList) {
        nativeUpdateConferenceAttachments(meetingId,fileKey,fileMessageList);
    }

    /**
     * Tag data is passed as serialized bytes, whereas create and delete identify a tag only by its
     * name string.
     */
    public void updateConferenceTag(byte[] conferenceTagData) {
        nativeUpdateConferenceTag(conferenceTagData);
    }
}
