/*
 * Stand-in for the group part of the native IM core and its server: the chat groups, their owners and members, kept
 * in memory and seeded from stubs/imcore-seed.json; a group stands among each member's recent chats.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ImGroups {
    static final int GROUP_CREATE = 100;
    static final int GROUP_CREATE_FAILED = 101;
    static final int GROUP_RETREAT = 104;
    static final int GROUP_RETREAT_FAILED = 105;
    static final int GROUP_UPDATE = 106;
    static final int GROUP_UPDATE_FAILED = 107;
    static final int GROUP_INVITE = 108;
    static final int GROUP_INVITE_FAILED = 109;
    static final int GROUP_KICKOUT = 110;
    static final int GROUP_KICKOUT_FAILED = 111;
    static final int GROUP_LIST_UPDATE = 121;
    static final int ERR_NO_SUCH_GROUP = 1201;
    static final int ERR_GROUP_NAME = 1202;
    static final int ERR_NO_MEMBERS = 1203;

    static final class Group {
        final String id;
        String name;
        String owner;
        final List<String> members = new ArrayList<>();

        Group(String id, String name, String owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    private final ImCore core;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private int nextId = 3001;

    private boolean seeded;

    ImGroups(ImCore core) {
        this.core = core;
    }

    /** The groups of the seed data, each with its messages, among its members' recent chats; once. */
    void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        JSONArray list = core.seed.optJSONArray("groups");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject seed = list.optJSONObject(i);
            Group group = new Group(seed.optString("groupId"), seed.optString("name"), seed.optString("ownerID"));
            JSONArray members = seed.optJSONArray("members");
            for (int j = 0; members != null && j < members.length(); j++) {
                group.members.add(members.optString(j));
            }
            groups.put(group.id, group);
            nextId = Math.max(nextId, Integer.parseInt(group.id) + 1);
            Entity.ChatMsgInfo last = null;
            JSONArray messages = seed.optJSONArray("messages");
            for (int j = 0; messages != null && j < messages.length(); j++) {
                JSONObject message = messages.optJSONObject(j);
                last = Entity.ChatMsgInfo.newBuilder().setId(group.id).setUniqueKey(UUID.randomUUID().toString())
                        .setUserId(message.optString("from")).setCreatorId(message.optString("from"))
                        .setType(ImChat.TYPE_TEXT).setStatus(ImChat.SENT).setText(message.optString("text"))
                        .setTimestamp(System.currentTimeMillis() - (messages.length() - j) * 60000L).build();
                core.part(ImChat.class, ImChat::new).addGroupMessage(group.id, last);
            }
            for (String member : group.members) {
                addRecent(member, group.id, last);
            }
        }
    }

    static ImGroups get() {
        return ImCore.get().part(ImGroups.class, ImGroups::new);
    }

    private String self() {
        return core.session == null ? "" : core.session.optString("userID");
    }

    /** A user the server knows: an account of the company or a partner's member. */
    private boolean isUser(String userId) {
        return ImContacts.get().user(userId) != null;
    }

    private Entity.GroupInfo info(Group group) {
        Entity.GroupInfo.Builder info = Entity.GroupInfo.newBuilder().setGroupId(group.id).setName(group.name)
                .setOwnerID(group.owner);
        for (String member : group.members) {
            info.addMember(Entity.GroupMemberInfo.newBuilder().setMemberId(member));
        }
        return info.build();
    }

    /** Puts the group (with its newest message, if any) among the user's recent chats, after those there, if it is not there yet. */
    private void addRecent(String userId, String groupId, Entity.ChatMsgInfo msg) {
        Entity.RecentContactList old = core.recent.get(userId);
        Entity.RecentContactList.Builder list = old == null ? Entity.RecentContactList.newBuilder() : old.toBuilder();
        for (Entity.RecentContactInfo info : list.getListList()) {
            if (info.getRcid().equals(groupId)) {
                return;
            }
        }
        Entity.RecentContactInfo.Builder info = Entity.RecentContactInfo.newBuilder().setRcid(groupId).setRctype(1);
        core.recent.put(userId, list.addList(msg == null ? info : info.setHasMsg(true).setMsg(msg)).build());
    }

    private void removeRecent(String userId, String groupId) {
        Entity.RecentContactList old = core.recent.get(userId);
        if (old == null) {
            return;
        }
        Entity.RecentContactList.Builder list = Entity.RecentContactList.newBuilder();
        for (Entity.RecentContactInfo info : old.getListList()) {
            if (!info.getRcid().equals(groupId)) {
                list.addList(info);
            }
        }
        core.recent.put(userId, list.build());
    }

    /** The group as its members see it; null for a group the server doesn't hold. */
    byte[] groupInfo(String groupId) {
        synchronized (core) {
            Group group = groupId == null ? null : groups.get(groupId);
            return group == null ? null : info(group).toByteArray();
        }
    }

    /** The group's members, for the member list. */
    byte[] contactsInGroup(String groupId) {
        Entity.GroupContactData.Builder data = Entity.GroupContactData.newBuilder();
        synchronized (core) {
            Group group = groups.get(groupId);
            for (String member : group == null ? new ArrayList<String>() : group.members) {
                byte[] contact = ImContacts.get().contactBaseInfo(member);
                if (contact != null) {
                    try {
                        data.addContacts(Entity.GroupContact.newBuilder().setBaseInfo(Entity.ContactBaseInfo.parseFrom(contact)));
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return data.build().toByteArray();
    }

    /** A new group of the signed-in user and the users, named after its members. */
    void create(String[] users) {
        core.request(() -> {
            Group group = new Group(String.valueOf(nextId), "", self());
            group.members.add(self());
            for (String user : users == null ? new String[0] : users) {
                if (isUser(user) && !group.members.contains(user)) {
                    group.members.add(user);
                }
            }
            if (group.members.size() < 2) {
                core.send(GROUP_CREATE_FAILED, ImCore.error(ERR_NO_MEMBERS, "Choose the members of the group"));
                return;
            }
            List<String> names = new ArrayList<>();
            for (String member : group.members) {
                names.add(core.account(member).optString("userName"));
            }
            group.name = String.join("、", names);
            nextId++;
            groups.put(group.id, group);
            for (String member : group.members) {
                addRecent(member, group.id, null);
            }
            core.send(GROUP_CREATE, info(group).toByteArray());
            core.send(GROUP_LIST_UPDATE, null);
        });
    }

    /** The signed-in user leaves. */
    void retreat(String groupId) {
        core.request(() -> {
            Group group = groups.get(groupId);
            String self = self();
            if (group == null || !leave(group, self)) {
                core.send(GROUP_RETREAT_FAILED, null);
                return;
            }
            removeRecent(self, groupId);
            core.send(GROUP_RETREAT, null);
            core.send(ImChat.RECENT_CONTACTS_UPDATE, core.recentContacts());
        });
    }

    /** A member leaves the group: an owner hands it to the next member, and an empty group is gone. */
    private boolean leave(Group group, String userId) {
        if (!group.members.remove(userId)) {
            return false;
        }
        if (group.members.isEmpty()) {
            groups.remove(group.id);
        } else if (group.owner.equals(userId)) {
            group.owner = group.members.get(0);
        }
        return true;
    }

    /** A closed account is dropped from the groups it was in. */
    void dropAccount(String userId) {
        for (Group group : new ArrayList<>(groups.values())) {
            leave(group, userId);
        }
    }

    /** A group's members; none for a group the server doesn't hold. */
    List<String> members(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? new ArrayList<>() : new ArrayList<>(group.members);
    }

    void update(String groupId, String name) {
        core.request(() -> {
            Group group = groups.get(groupId);
            if (group == null || !group.members.contains(self())) {
                core.send(GROUP_UPDATE_FAILED, ImCore.error(ERR_NO_SUCH_GROUP, "No such group"));
            } else if (name == null || name.trim().isEmpty()) {
                core.send(GROUP_UPDATE_FAILED, ImCore.error(ERR_GROUP_NAME, "The group needs a name"));
            } else {
                group.name = name.trim();
                core.send(GROUP_UPDATE, null);
            }
        });
    }

    /** A member adds users the server knows (the company's and its partners') to the group. */
    void invite(String groupId, String[] users) {
        core.request(() -> {
            Group group = groups.get(groupId);
            if (group == null || !group.members.contains(self()) || users == null || users.length == 0) {
                core.send(GROUP_INVITE_FAILED, null);
                return;
            }
            for (String user : users) {
                if (!isUser(user)) {
                    core.send(GROUP_INVITE_FAILED, null);
                    return;
                }
            }
            for (String user : users) {
                if (!group.members.contains(user)) {
                    group.members.add(user);
                    addRecent(user, groupId, null);
                }
            }
            core.send(GROUP_INVITE, null);
        });
    }

    /** The owner removes members (not the owner) from the group. */
    void kickOut(String groupId, String[] users) {
        core.request(() -> {
            Group group = groups.get(groupId);
            if (group == null || !group.owner.equals(self()) || users == null || users.length == 0
                    || Arrays.asList(users).contains(group.owner) || !group.members.containsAll(Arrays.asList(users))) {
                core.send(GROUP_KICKOUT_FAILED, null);
                return;
            }
            for (String user : users) {
                group.members.remove(user);
                removeRecent(user, groupId);
            }
            core.send(GROUP_KICKOUT, null);
        });
    }

    /** A group's call channels: calls on this server are placed between users, never on a group, so it has none. */
    byte[] channelList(String groupId) {
        return Entity.ChannelList.getDefaultInstance().toByteArray();
    }
}
