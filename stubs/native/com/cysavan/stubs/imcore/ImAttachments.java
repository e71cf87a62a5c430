/*
 * Stand-in for the file service behind the native IM core (uploads and downloads) and for each conference's list of
 * attachments: an uploaded file goes to the server's file store (ImFiles), whose address is its download address, a
 * download writes what the store serves at the address, and an attachment added to a conference is listed for its
 * members.
 */
package com.cysavan.stubs.imcore;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ImAttachments {
    static final int UPLOAD_SUCCESS = 74;
    static final int UPLOAD_FAILED = 75;
    static final int DOWNLOAD_SUCCESS = 77;
    static final int DOWNLOAD_FAILED = 78;
    static final int ADD_SUCCESS = 1032;
    static final int ADD_FAILED = 1033;
    static final int QUERY_SUCCESS = 1038;
    static final int QUERY_FAILED = 1039;
    static final int ERR_NO_SUCH_FILE = 23001;

    private final ImCore core;
    private final Map<String, List<Entity.AttachmentInfo>> lists = new HashMap<>();

    ImAttachments(ImCore core) {
        this.core = core;
    }

    static ImAttachments get() {
        return ImCore.get().part(ImAttachments.class, ImAttachments::new);
    }

    /** The file at path goes to the server's file store; the answer carries the caller's key and its address. */
    void upload(String uniqueKey, String path) {
        core.request(() -> {
            File source = path == null ? null : new File(path);
            if (source == null || !source.isFile()) {
                core.send(UPLOAD_FAILED, failure(uniqueKey, ERR_NO_SUCH_FILE, "No such file"));
                return;
            }
            try {
                String url = ImFiles.get().put("/attachment/" + UUID.randomUUID() + "-" + source.getName(),
                        Files.readAllBytes(source.toPath()));
                core.send(UPLOAD_SUCCESS, Entity.UploadRspInfo.newBuilder().setUniqueKey(uniqueKey)
                        .setDownloadUrl(url).setProgress(1).build().toByteArray());
            } catch (IOException e) {
                core.send(UPLOAD_FAILED, failure(uniqueKey, ERR_NO_SUCH_FILE, e.getMessage()));
            }
        });
    }

    /** What the file store serves at the address, written to localPath on the device. */
    void download(String uniqueKey, String url, String localPath) {
        core.request(() -> {
            byte[] kept = ImFiles.get().content(url);
            if (kept == null) {
                core.send(DOWNLOAD_FAILED, failure(uniqueKey, ERR_NO_SUCH_FILE, "No such file"));
                return;
            }
            try {
                File local = new File(localPath);
                local.getParentFile().mkdirs();
                Files.write(local.toPath(), kept);
                core.send(DOWNLOAD_SUCCESS, Entity.DownloadRspInfo.newBuilder().setUniqueKey(uniqueKey).setProgress(1)
                        .build().toByteArray());
            } catch (IOException e) {
                core.send(DOWNLOAD_FAILED, failure(uniqueKey, ERR_NO_SUCH_FILE, e.getMessage()));
            }
        });
    }

    /** Uploaded files become attachments of a conference the user sees; the answer lists the ones added. */
    void add(String uniqueKey, String conferenceId, List<byte[]> files) {
        core.request(() -> {
            ImConference conferences = core.part(ImConference.class, ImConference::new);
            if (core.session == null || !conferences.visible(conferenceId)) {
                core.send(ADD_FAILED, failure(uniqueKey, ImConference.ERR_NO_SUCH_CONFERENCE, "No such conference"));
                return;
            }
            Entity.AttachmentList.Builder added = Entity.AttachmentList.newBuilder();
            for (byte[] file : files == null ? new ArrayList<byte[]>() : files) {
                try {
                    added.addAttachmentInfoList(listed(Entity.AttachmentInfo.parseFrom(file).toBuilder()
                            .setUniqueKey(uniqueKey), core.session.optString("userID")));
                } catch (InvalidProtocolBufferException e) {
                    core.send(ADD_FAILED, failure(uniqueKey, ImConference.ERR_BAD_REQUEST, "Unreadable request"));
                    return;
                }
            }
            lists.computeIfAbsent(conferenceId, k -> new ArrayList<>()).addAll(added.getAttachmentInfoListList());
            core.send(ADD_SUCCESS, added.build().toByteArray());
        });
    }

    /** A colleague's app records the file he sent in the conference's call as its attachment. */
    void addFrom(String userId, String conferenceId, String url, String name) {
        lists.computeIfAbsent(conferenceId, k -> new ArrayList<>())
                .add(listed(Entity.AttachmentInfo.newBuilder().setUrl(url).setName(name), userId).build());
    }

    /** An attachment as the conference lists it: its own id, who added it and when. */
    private static Entity.AttachmentInfo.Builder listed(Entity.AttachmentInfo.Builder file, String userId) {
        return file.setFid(UUID.randomUUID().toString()).setUserId(userId)
                .setAddTime(String.valueOf(System.currentTimeMillis() / 1000));
    }

    void query(String conferenceId) {
        core.request(() -> {
            if (core.session == null || !core.part(ImConference.class, ImConference::new).visible(conferenceId)) {
                core.send(QUERY_FAILED, ImCore.error(ImConference.ERR_NO_SUCH_CONFERENCE, "No such conference"));
                return;
            }
            core.send(QUERY_SUCCESS, Entity.AttachmentList.newBuilder()
                    .addAllAttachmentInfoList(lists.getOrDefault(conferenceId, new ArrayList<>())).build().toByteArray());
        });
    }

    private static byte[] failure(String uniqueKey, int code, String message) {
        return Entity.UniqueErrorInfo.newBuilder().setUniqueKey(uniqueKey)
                .setError(Entity.Error.newBuilder().setErrCode(code).setErrMsg(message == null ? "" : message))
                .build().toByteArray();
    }
}
