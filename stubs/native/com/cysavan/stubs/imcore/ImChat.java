/*
 * Stand-in for the chat part of the native IM core and its server: the messages of each conversation (one per pair
 * of users, or per group), kept in memory, and the recent chats they make for both sides.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class ImChat {
    static final int CHAT_NEW_MESSAGE = 400;
    static final int CHAT_PAGE_MESSAGE = 401;
    static final int CHAT_MESSAGE_STATUS_CHANGE = 403;
    static final int RECENT_CONTACTS_UPDATE = 500;
    static final int TYPE_TEXT = 1;
    static final int TYPE_IMAGE = 3;
    static final int TYPE_FILE = 4;
    static final int SENDING = 0;
    static final int SENT = 1;
    static final int FAILED = 2;

    private final ImCore core;
    /** Messages by conversation, oldest first; a message's id names the receiver as its sender sees it. */
    private final Map<String, List<Entity.ChatMsgInfo>> conversations = new HashMap<>();
    private long lastTime;

    ImChat(ImCore core) {
        this.core = core;
    }

    private static String key(boolean isGroup, String a, String b) {
        return isGroup ? "group:" + b : a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private boolean isUser(String userId) {
        for (JSONObject account : core.accounts.values()) {
            if (account.optString("userID").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** The message as the given user sees it: in a one-to-one chat its id is the other side. */
    private static Entity.ChatMsgInfo seenBy(String userId, Entity.ChatMsgInfo msg) {
        return msg.getUserId().equals(userId) ? msg : msg.toBuilder().setId(msg.getUserId()).build();
    }

    int sendText(boolean isGroup, String receiver, String text) {
        JSONObject session;
        synchronized (core) {
            session = core.session;
        }
        if (session == null || receiver == null) {
            return -1;
        }
        String self = session.optString("userID");
        core.request(() -> {
            Entity.ChatMsgInfo msg = text(self, receiver, SENDING, text);
            core.send(CHAT_NEW_MESSAGE, Entity.ChatMsgData.newBuilder().setId(receiver).addMsgs(msg).build().toByteArray());
            if (!isGroup && !isUser(receiver)) {
                core.send(CHAT_MESSAGE_STATUS_CHANGE, msg.toBuilder().setStatus(FAILED).build().toByteArray());
                return;
            }
            msg = msg.toBuilder().setStatus(SENT).build();
            conversations.computeIfAbsent(key(isGroup, self, receiver), k -> new ArrayList<>()).add(msg);
            core.send(CHAT_MESSAGE_STATUS_CHANGE, msg.toByteArray());
            touchRecent(self, receiver, isGroup, msg);
            if (!isGroup) {
                touchRecent(receiver, self, false, seenBy(receiver, msg));
            }
            core.send(RECENT_CONTACTS_UPDATE, core.recentContacts());
        });
        return 0;
    }

    /** A colleague, on his own phone, sends the receiver a text; the signed-in receiver gets it as a new message. */
    public static void textFrom(String senderId, String receiverId, String text) {
        from(senderId, receiverId, chat -> chat.text(senderId, receiverId, SENT, text));
    }

    /** A colleague sends the receiver a picture or another file: his phone puts it on the server's file store first. */
    public static void fileFrom(String senderId, String receiverId, File file, boolean picture) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        String address = ImFiles.get().put("/chat/" + UUID.randomUUID() + "-" + file.getName(), content);
        from(senderId, receiverId, chat -> chat.text(senderId, receiverId, SENT, file.getName()).toBuilder()
                .setType(picture ? TYPE_IMAGE : TYPE_FILE).setPath(address).setFileSize(content.length).build());
    }

    /** A colleague's message, made on the core's thread, stands in both sides' chats; the signed-in receiver gets it. */
    private static void from(String senderId, String receiverId, Function<ImChat, Entity.ChatMsgInfo> make) {
        ImChat chat = ImCore.get().part(ImChat.class, ImChat::new);
        chat.core.request(() -> {
            if (!chat.isUser(senderId) || !chat.isUser(receiverId)) {
                return;
            }
            Entity.ChatMsgInfo msg = make.apply(chat);
            chat.conversations.computeIfAbsent(key(false, senderId, receiverId), k -> new ArrayList<>()).add(msg);
            chat.touchRecent(senderId, receiverId, false, msg);
            chat.touchRecent(receiverId, senderId, false, seenBy(receiverId, msg));
            if (chat.core.session != null && chat.core.session.optString("userID").equals(receiverId)) {
                chat.core.send(CHAT_NEW_MESSAGE, Entity.ChatMsgData.newBuilder().setId(senderId)
                        .addMsgs(seenBy(receiverId, msg)).build().toByteArray());
                chat.core.send(RECENT_CONTACTS_UPDATE, chat.core.recentContacts());
            }
        });
    }

    /** A text from the sender to the receiver, timed after the chats' last message. */
    private Entity.ChatMsgInfo text(String sender, String receiver, int status, String text) {
        long now = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = now;
        return Entity.ChatMsgInfo.newBuilder().setId(receiver).setUniqueKey(UUID.randomUUID().toString())
                .setUserId(sender).setCreatorId(sender).setType(TYPE_TEXT).setStatus(status).setText(text)
                .setTimestamp(now).build();
    }

    /** Puts the chat first in the user's recent chats, with its newest message. */
    private void touchRecent(String userId, String peer, boolean isGroup, Entity.ChatMsgInfo msg) {
        Entity.RecentContactList old = core.recent.get(userId);
        Entity.RecentContactList.Builder list = Entity.RecentContactList.newBuilder().addList(Entity.RecentContactInfo
                .newBuilder().setRcid(peer).setRctype(isGroup ? 1 : 0).setHasMsg(true).setMsg(msg));
        if (old != null) {
            for (Entity.RecentContactInfo info : old.getListList()) {
                if (!info.getRcid().equals(peer)) {
                    list.addList(info);
                }
            }
        }
        core.recent.put(userId, list.build());
    }

    /** A message that stands in a group's conversation when the server starts (from the seed data). */
    void addGroupMessage(String groupId, Entity.ChatMsgInfo msg) {
        conversations.computeIfAbsent(key(true, "", groupId), k -> new ArrayList<>()).add(msg);
    }

    /** Up to limit messages older than sequence (a timestamp; 0 for the newest), oldest first. */
    void requestPageUp(boolean isGroup, String peer, int limit, long sequence) {
        core.request(() -> {
            if (core.session == null) {
                return;
            }
            String self = core.session.optString("userID");
            List<Entity.ChatMsgInfo> all = conversations.getOrDefault(key(isGroup, self, peer), new ArrayList<>());
            int end = 0;
            while (end < all.size() && (sequence == 0 || all.get(end).getTimestamp() < sequence)) {
                end++;
            }
            Entity.ChatMsgData.Builder page = Entity.ChatMsgData.newBuilder().setId(peer);
            for (int i = Math.max(0, end - limit); i < end; i++) {
                page.addMsgs(isGroup ? all.get(i) : seenBy(self, all.get(i)));
            }
            core.send(CHAT_PAGE_MESSAGE, page.build().toByteArray());
        });
    }
}
