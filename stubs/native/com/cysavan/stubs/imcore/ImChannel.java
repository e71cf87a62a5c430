/*
 * Stand-in for the cooperation part of the native IM core and its server: for each call's channel, the mode that
 * runs (freeze, whiteboard, mark, SLAM marks, screen sharing), who owns it and whom it is on, the whiteboard's
 * strokes and the files sent in the call. Each member's request is checked against that state and relayed to the
 * channel's members with the ids the dispatcher handles; what reaches the colleagues (played here through the
 * public entry points) is kept in their inboxes, where tests read it.
 */
package com.cysavan.stubs.imcore;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;
import com.miriren.common.entity.proto.Sync.CSync;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ImChannel {
    static final int MODE_CHANGE = 200;
    static final int MARK_FAILED = 201;
    static final int FREEZE_FAILED = 202;
    static final int BOARD_FAILED = 203;
    static final int SLAM_FAILED = 204;
    static final int SCREEN_SHARE_FAILED = 205;
    static final int DRAW_DATA = 300;
    static final int DRAW_REVOKE = 302;
    static final int DRAW_REVOKE_FAILED = 303;
    static final int DRAW_CLEAR_FAILED = 304;
    static final int MARK = 305;
    static final int DRAW_CLEAR = 307;
    static final int CAMERA_ZOOM = 310;
    static final int CAMERA_FOCUS = -1;
    static final int REMOTE_CONTROL = 314;
    static final int REMOTE_CONTROL_FAILED = 315;
    static final int SLAM_2D_MARK = 316;
    static final int NEW_MESSAGE = 353;
    static final int MESSAGE_STATUS = 354;
    static final int FREEZE = 1;
    static final int BOARD = 2;
    static final int MARK_MODE = 3;
    static final int SLAM = 4;
    static final int SCREEN_SHARING = 5;
    static final int SENDING = 1;
    static final int SENT = 2;
    static final int RECEIVING = 5;
    static final int RECEIVED = 6;
    private static final int[] FAILED = {0, FREEZE_FAILED, BOARD_FAILED, MARK_FAILED, SLAM_FAILED, SCREEN_SHARE_FAILED};

    static final class Channel {
        Entity.ChannelCooperationInfo cooperation = Entity.ChannelCooperationInfo.getDefaultInstance();
        final List<CSync.DrawDataWebNotify> strokes = new ArrayList<>();
        String freezeAsker;
        String freezeTarget;
    }

    private final ImCore core;
    private final Map<Long, Channel> channels = new HashMap<>();
    private final Map<String, List<String>> inboxes = new HashMap<>();
    private final Map<String, List<Entity.ChannelMsgInfo>> files = new HashMap<>();

    ImChannel(ImCore core) {
        this.core = core;
    }

    public static ImChannel get() {
        return ImCore.get().part(ImChannel.class, ImChannel::new);
    }

    /** What the server delivered to a colleague's device, in order: the message id and its payload as text. */
    public synchronized List<String> received(String userId) {
        return new ArrayList<>(inboxes.getOrDefault(userId, new ArrayList<>()));
    }

    /** The files a colleague received in calls, as his device lists them. */
    public synchronized List<String> receivedFiles(String userId) {
        List<String> names = new ArrayList<>();
        for (Entity.ChannelMsgInfo file : files.getOrDefault(userId, new ArrayList<>())) {
            names.add(file.getFileName());
        }
        return names;
    }

    // ---------------------------------------------------------------- a colleague's side of the current call

    /** A colleague switches a mode on or off (mode as the server numbers them), on targetId for mark and SLAM. */
    public void switchMode(String userId, int mode, boolean open, String targetId) {
        inCall(userId, handle -> switchMode(handle, userId, mode, open, targetId, ""));
    }

    /** A colleague freezes his view with the picture at path, for whoever asked him to or else for everyone. */
    public void switchFreeze(String userId, boolean frozen, String path) {
        inCall(userId, handle -> switchFreeze(handle, userId, frozen, path));
    }

    /** A colleague draws one stroke on the whiteboard or the frozen picture, points as fractions of his view. */
    public void draw(String userId, float[] xs, float[] ys) {
        CSync.DrawDataWebNotify.Builder stroke = CSync.DrawDataWebNotify.newBuilder().setControlUserId(userId)
                .setColour(0xFFEB5841).setWidth(6);
        for (int i = 0; i < xs.length; i++) {
            stroke.setNumber(i + 1).addPosX(xs[i]).addPosY(ys[i]);
        }
        inCall(userId, handle -> draw(handle, userId, stroke.build().toByteArray()));
    }

    /** A colleague points at the marked video, at a point given as fractions of his view. */
    public void point(String userId, float x, float y) {
        inCall(userId, handle -> {
            Channel channel = channel(handle);
            point(handle, userId, CSync.SyncMarkNotify.newBuilder().setControlUserId(userId)
                    .setBeControlUserId(channel.cooperation.getBeControlUserId()).setPosX(x).setPosY(y)
                    .setColour(0xFF47B3FF).build().toByteArray());
        });
    }

    /** A colleague remote-controls another member's device (RemoteControlType: camera, flash light, hang up). */
    public void remoteControl(String userId, String targetId, int type) {
        inCall(userId, handle -> relayTo(handle, targetId, REMOTE_CONTROL, CSync.RemoteControl.newBuilder()
                .setControledUserId(targetId).setType(type).build()));
    }

    /** A colleague sends a file in the call; the others' devices download it into their channel folder. */
    public void sendFile(String userId, String path) {
        inCall(userId, handle -> sendFile(handle, userId, "", 2, path));
    }

    private void inCall(String userId, java.util.function.LongConsumer action) {
        core.request(() -> {
            synchronized (this) {
                long handle = ImCall.get().current();
                ImCall.Session session = ImCall.get().session(handle);
                if (session != null && session.members.containsKey(userId)) {
                    action.accept(handle);
                }
            }
        });
    }

    // ---------------------------------------------------------------- requests, from the user's device or a colleague's

    synchronized byte[] cooperation(long handle) {
        return channel(handle).cooperation.toByteArray();
    }

    void request(long handle, java.util.function.Consumer<String> action) {
        String self = ImCall.get().selfUserId();
        core.request(() -> {
            synchronized (this) {
                if (ImCall.get().session(handle) != null) {
                    action.accept(self);
                }
            }
        });
    }

    /** One mode runs at a time: it opens when none runs and closes for its owner or the member it is on. */
    void switchMode(long handle, String userId, int mode, boolean open, String targetId, String data) {
        Channel channel = channel(handle);
        Entity.ChannelCooperationInfo running = channel.cooperation;
        boolean mine = running.getMode() == mode
                && (running.getOwnerId().equals(userId) || running.getBeControlUserId().equals(userId));
        if (open ? running.getMode() != 0 : !mine) {
            send(handle, userId, FAILED[mode], null);
            return;
        }
        if (open && mode != BOARD && mode != SCREEN_SHARING && ImCall.get().channelUserState(handle, targetId) == null) {
            send(handle, userId, FAILED[mode], null);
            return;
        }
        Entity.ChannelCooperationInfo.Builder info = Entity.ChannelCooperationInfo.newBuilder().setMode(mode)
                .setIsOpen(open).setOwnerId(open && !mine ? userId : running.getOwnerId())
                .setBeControlUserId(open && !mine ? targetId == null ? "" : targetId : running.getBeControlUserId())
                .setData(data == null ? "" : data);
        channel.cooperation = open ? info.build() : Entity.ChannelCooperationInfo.getDefaultInstance();
        if (!open || mode == BOARD) {
            channel.strokes.clear();
        }
        relay(handle, null, MODE_CHANGE, info.build());
    }

    /** The member asks the target to freeze its view; the target answers with its picture (switchFreeze). */
    void targetLookFrozen(long handle, String userId, String targetId, boolean frozen) {
        Channel channel = channel(handle);
        if (!frozen) {
            switchMode(handle, userId, FREEZE, false, targetId, "");
        } else if (channel.cooperation.getMode() != 0 || ImCall.get().channelUserState(handle, targetId) == null
                || targetId.equals(userId)) {
            send(handle, userId, FREEZE_FAILED, null);
        } else {
            channel.freezeAsker = userId;
            channel.freezeTarget = targetId;
            inboxes.computeIfAbsent(targetId, k -> new ArrayList<>()).add("look frozen " + userId);
        }
    }

    /** The frozen member's picture: freeze opens for the member who asked, else for everyone, with the kept picture. */
    void switchFreeze(long handle, String userId, boolean frozen, String path) {
        Channel channel = channel(handle);
        boolean asked = frozen && userId.equals(channel.freezeTarget);
        String owner = asked ? channel.freezeAsker : userId;
        channel.freezeAsker = null;
        channel.freezeTarget = null;
        if (frozen && channel.cooperation.getMode() == 0) {
            String picture = keep(path);
            if (picture.isEmpty()) {
                send(handle, owner, FREEZE_FAILED, null);
                return;
            }
            switchMode(handle, owner, FREEZE, true, userId, picture);
        } else {
            switchMode(handle, userId, FREEZE, frozen, userId, "");
        }
    }

    /** A stroke goes to every member, the drawer too (his device leaves out its own). */
    void draw(long handle, String userId, byte[] data) {
        Channel channel = channel(handle);
        int mode = channel.cooperation.getMode();
        CSync.DrawDataWebNotify stroke = parse(data, CSync.DrawDataWebNotify.parser());
        if (stroke == null || (mode != BOARD && mode != FREEZE) || !channel.cooperation.getIsOpen()) {
            return;
        }
        channel.strokes.add(stroke);
        relay(handle, null, DRAW_DATA, stroke);
    }

    /** Erasing takes back the member's last stroke; every member redraws what is left. */
    void erase(long handle, String userId) {
        Channel channel = channel(handle);
        for (int i = channel.strokes.size() - 1; i >= 0; i--) {
            if (channel.strokes.get(i).getControlUserId().equals(userId)) {
                channel.strokes.remove(i);
                relay(handle, null, DRAW_REVOKE, CSync.DrawDataArrayNotify.newBuilder()
                        .addAllDrawDatas(channel.strokes).build());
                return;
            }
        }
        send(handle, userId, DRAW_REVOKE_FAILED, null);
    }

    void clear(long handle, String userId) {
        Channel channel = channel(handle);
        if (channel.cooperation.getMode() != BOARD && channel.cooperation.getMode() != FREEZE) {
            send(handle, userId, DRAW_CLEAR_FAILED, null);
            return;
        }
        channel.strokes.clear();
        relay(handle, null, DRAW_CLEAR, null);
    }

    /** A point of the mark mode's owner, shown to the others. */
    void point(long handle, String userId, byte[] data) {
        CSync.SyncMarkNotify mark = parse(data, CSync.SyncMarkNotify.parser());
        if (mark != null && channel(handle).cooperation.getMode() == MARK_MODE) {
            relay(handle, userId, MARK, mark);
        }
    }

    void addSlamMark(long handle, String userId, byte[] data) {
        CSync.SlamMarkNotify mark = parse(data, CSync.SlamMarkNotify.parser());
        if (mark != null && channel(handle).cooperation.getMode() == SLAM) {
            relay(handle, userId, SLAM_2D_MARK, mark);
        }
    }

    /** Zoom, focus, light and remote camera go to the member whose device they act on; 0 when he is in the call. */
    synchronized int control(long handle, String targetId, Message message, int messageId) {
        if (ImCall.get().channelUserState(handle, targetId) == null) {
            return ImCall.RET_TARGET_NONE;
        }
        core.request(() -> {
            synchronized (this) {
                relayTo(handle, targetId, messageId, message);
            }
        });
        return 0;
    }

    /**
     * The server keeps the file and tells the sender how it went and what it keeps, and the others that it came. A
     * colleague's file in a conference call becomes one of its attachments, as his app records it.
     */
    void sendFile(long handle, String userId, String receiver, int type, String path) {
        File source = new File(path);
        String key = UUID.randomUUID().toString();
        Entity.ChannelMsgInfo.Builder info = Entity.ChannelMsgInfo.newBuilder().setUniqueKey(key).setUserID(userId)
                .setType(type).setFileName(source.getName()).setLocalPath(path);
        send(handle, userId, MESSAGE_STATUS, info.setStatus(SENDING).build().toByteArray());
        String url = keep(path);
        if (url.isEmpty()) {
            send(handle, userId, MESSAGE_STATUS, info.setStatus(3).build().toByteArray());
            return;
        }
        send(handle, userId, MESSAGE_STATUS, info.setStatus(SENT).build().toByteArray());
        info.setUrl(url);
        send(handle, userId, NEW_MESSAGE, info.build().toByteArray());
        ImCall.Session session = ImCall.get().session(handle);
        if (!userId.equals(ImCall.get().selfUserId()) && !session.conferenceId.isEmpty()) {
            ImAttachments.get().addFrom(userId, session.conferenceId, url, source.getName());
        }
        for (String member : session.members.keySet()) {
            if (member.equals(userId) || !(receiver == null || receiver.isEmpty() || receiver.equals(member))) {
                continue;
            }
            if (member.equals(ImCall.get().selfUserId())) {
                File local = new File(core.dir("channel"), source.getName());
                try {
                    Files.write(local.toPath(), ImFiles.get().content(url));
                } catch (IOException e) {
                    core.send(MESSAGE_STATUS, info.setStatus(7).build().toByteArray());
                    continue;
                }
                info.setLocalPath(local.getAbsolutePath());
                core.send(NEW_MESSAGE, info.setStatus(RECEIVING).build().toByteArray());
                core.send(MESSAGE_STATUS, info.build().toByteArray());
                core.send(MESSAGE_STATUS, info.setStatus(RECEIVED).build().toByteArray());
            } else {
                Entity.ChannelMsgInfo received = info.setStatus(RECEIVED).build();
                files.computeIfAbsent(member, k -> new ArrayList<>()).add(received);
                deliver(member, NEW_MESSAGE, received);
            }
        }
    }

    // ---------------------------------------------------------------- delivery

    private Channel channel(long handle) {
        return channels.computeIfAbsent(handle, k -> new Channel());
    }

    /** A copy of the file in the server's file store; its address there, or empty when unreadable. */
    private String keep(String path) {
        File source = path == null || path.isEmpty() ? null : new File(path);
        if (source == null || !source.isFile()) {
            return "";
        }
        try {
            return ImFiles.get().put("/channel/" + UUID.randomUUID() + "-" + source.getName(),
                    Files.readAllBytes(source.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    /** To every member of the channel but one (null: to all). */
    private void relay(long handle, String except, int messageId, Message message) {
        ImCall.Session session = ImCall.get().session(handle);
        for (String member : session.members.keySet()) {
            if (!member.equals(except)) {
                relayTo(handle, member, messageId, message);
            }
        }
    }

    /** Focus has no message of its own for the user's device: it acts there only on the device itself. */
    private void relayTo(long handle, String member, int messageId, Message message) {
        if (member.equals(ImCall.get().selfUserId())) {
            if (messageId == CAMERA_FOCUS) {
                return;
            }
            core.send(messageId, message == null ? null : message.toByteArray());
        } else {
            deliver(member, messageId, message);
        }
    }

    /** A failure goes back to the member who asked. */
    private void send(long handle, String member, int messageId, byte[] buffer) {
        if (member.equals(ImCall.get().selfUserId())) {
            core.send(messageId, buffer);
        } else {
            inboxes.computeIfAbsent(member, k -> new ArrayList<>()).add(String.valueOf(messageId));
        }
    }

    private void deliver(String member, int messageId, Message message) {
        inboxes.computeIfAbsent(member, k -> new ArrayList<>())
                .add(messageId + (message == null ? "" : " " + TextFormat.shortDebugString(message)));
    }

    private static <T> T parse(byte[] data, com.google.protobuf.Parser<T> parser) {
        try {
            return data == null ? null : parser.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }
}
