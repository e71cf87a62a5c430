/*
 * Stand-in for the contacts part of the native IM core and its server: the partner companies and their members, who
 * is online, contact details and search, the external contacts each user has added, and the invitations and shared
 * cards between users, kept in memory and seeded from stubs/imcore-seed.json.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the partner companies and members read from the core's seed, plus in-memory online users,
 * accepted contact pairs, search keys, invitations and shared cards, and builds protobuf replies
 * from them. Each request method does its work inside core.request and answers with core.send
 * under its success or failure code, while several direct getters lock the core instead. A search
 * stores a random key for the user found; invite resolves that key, reuses a pending invitation to
 * the same user or makes one, and answering it records an accepted pair as contacts. Invitation
 * notices are sent only when their recipient is the signed-in user.
 */
public final class ImContacts {
    static final int CONTACT_DETAIL = 33;
    static final int CONTACT_DETAIL_FAILED = 34;
    static final int USER_STATUS_NOTIFY = 37;
    static final int USER_STATUS = 38;
    static final int INVITE_NOTIFY = 355;
    static final int SEARCH_EXTERNAL = 906;
    static final int SEARCH_EXTERNAL_FAILED = 907;
    static final int INVITE = 908;
    static final int INVITE_FAILED = 909;
    static final int ACCEPT = 910;
    static final int ACCEPT_FAILED = 911;
    static final int REJECT = 912;
    static final int REJECT_FAILED = 913;
    static final int SHARE = 920;
    static final int SHARE_FAILED = 921;
    static final int ERR_NO_SUCH_USER = 21008;
    static final int ERR_ADD_SELF = 21009;
    static final int ERR_ALREADY_CONTACTS = 21010;
    static final int ERR_NO_SUCH_INVITE = 21011;
    static final int PENDING = 0;
    static final int ACCEPTED = 1;
    static final int REJECTED = 2;
    static final int NOTIFY_INVITED = 1;
    static final int NOTIFY_ACCEPTED = 2;
    static final int NOTIFY_REJECTED = 3;
    static final int ROLE_VISITOR = 0;
    static final int ROLE_APPLICANT = 1;
    static final int ROLE_SHARER = 3;
    static final int ROLE_SHAREE = 4;
    static final int SOURCE_SENT = 1;
    static final int SOURCE_RECEIVED = 2;
    static final int DEVICE_MOBILE = 1;
    static final String QR_PREFIX = "miriren://add_user?code=";

    static final class Invitation {
        final int id;
        final String from;
        final String to;
        int status = PENDING;
        long modified = System.currentTimeMillis() / 1000;

        Invitation(int id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    static final class Share {
        final int id;
        final String sharer;
        final String contact;
        final String to;
        final long created = System.currentTimeMillis() / 1000;

        Share(int id, String sharer, String contact, String to) {
            this.id = id;
            this.sharer = sharer;
            this.contact = contact;
            this.to = to;
        }
    }

    private final ImCore core;
    /** The partner companies, and their members by id (each member knowing its company's id). */
    private final Map<String, JSONObject> partners = new LinkedHashMap<>();
    private final Map<String, JSONObject> partnerMembers = new LinkedHashMap<>();
    /** Users signed in elsewhere (colleagues), besides the one signed in here. */
    private final Set<String> online = new HashSet<>();
    /** Pairs of users who added each other as external contacts. */
    private final Set<String> added = new HashSet<>();
    /** The key a search result carries, standing for the user found. */
    private final Map<String, String> cocKeys = new HashMap<>();
    private final Map<Integer, Invitation> invitations = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private int nextId = 1;

    ImContacts(ImCore core) {
        this.core = core;
        JSONArray list = core.seed.optJSONArray("partners");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject corp = list.optJSONObject(i);
            partners.put(corp.optString("corpID"), corp);
            JSONArray members = corp.optJSONArray("members");
            for (int j = 0; members != null && j < members.length(); j++) {
                JSONObject member = members.optJSONObject(j);
                partnerMembers.put(member.optString("userID"), member);
            }
        }
    }

    static ImContacts get() {
        return ImCore.get().part(ImContacts.class, ImContacts::new);
    }

    private String self() {
        return core.session == null ? "" : core.session.optString("userID");
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** The user's record (an account of the company or a partner's member), or null. */
    JSONObject user(String userId) {
        JSONObject account = core.account(userId);
        return account != null ? account : partnerMembers.get(userId);
    }

    /** The company of a known user. */
    private JSONObject corpOf(String userId) {
        if (core.account(userId) != null) {
            return core.corp;
        }
        for (JSONObject corp : partners.values()) {
            JSONArray members = corp.optJSONArray("members");
            for (int i = 0; members != null && i < members.length(); i++) {
                if (members.optJSONObject(i).optString("userID").equals(userId)) {
                    return corp;
                }
            }
        }
        return null;
    }

    static Entity.CorpInfo corpInfo(JSONObject corp) {
        return Entity.CorpInfo.newBuilder().setCorpId(corp.optString("corpID")).setName(corp.optString("corpName"))
                .setLatitude(corp.optDouble("latitude", 0)).setLongitude(corp.optDouble("longitude", 0)).build();
    }

    /** Online (1) when signed in here or elsewhere (on a phone), offline (0) otherwise. */
    private int onlineStatus(String userId) {
        return userId.equals(self()) || online.contains(userId) ? 1 : 0;
    }

    private boolean isContact(String a, String b) {
        return a.equals(b) || (core.account(a) != null && core.account(b) != null) || added.contains(pair(a, b));
    }

    /** A known user's card as the signed-in user sees it, or null. */
    byte[] contactBaseInfo(String userId) {
        synchronized (core) {
            Entity.ContactBaseInfo info = baseInfo(userId);
            return info == null ? null : info.toByteArray();
        }
    }

    private Entity.ContactBaseInfo baseInfo(String userId) {
        JSONObject user = user(userId);
        if (user == null) {
            return null;
        }
        JSONObject corp = corpOf(userId);
        return Entity.ContactBaseInfo.newBuilder().setUserId(userId).setName(user.optString("userName"))
                .setMobile(user.optString("mobile")).setCorpId(corp.optString("corpID"))
                .setCorpName(corp.optString("corpName")).setStatus(1).setOnlineStatus(onlineStatus(userId))
                .setDeviceType(onlineStatus(userId) == 1 ? DEVICE_MOBILE : 0).build();
    }

    private Entity.ContactInfo contactInfo(String userId) {
        JSONObject user = user(userId);
        JSONObject corp = corpOf(userId);
        Entity.ContactInfo.Builder info = Entity.ContactInfo.newBuilder().setUserID(userId)
                .setName(user.optString("userName")).setMobile(user.optString("mobile"))
                .setEmail(user.optString("email")).setPosition(user.optString("position"))
                .setCorpId(corp.optString("corpID")).setCorpName(corp.optString("corpName"))
                .setOnlineStatus(onlineStatus(userId)).setEnableShare(corp.optBoolean("enableShare"));
        for (Invitation invitation : invitations.values()) {
            if (invitation.status == ACCEPTED && pair(invitation.from, invitation.to).equals(pair(self(), userId))) {
                info.setAddUserName(user(invitation.from).optString("userName"));
            }
        }
        return info.build();
    }

    /** The users the signed-in user has as contacts: the company's members and the external contacts added. */
    private List<String> contacts() {
        List<String> ids = new ArrayList<>();
        for (JSONObject account : core.accounts.values()) {
            ids.add(account.optString("userID"));
        }
        for (String id : partnerMembers.keySet()) {
            if (added.contains(pair(self(), id))) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The companies the user works with: the user's own first, then the partners. */
    Entity.CorpData corpData() {
        Entity.CorpData.Builder data = Entity.CorpData.newBuilder().addCorpArray(corpInfo(core.corp));
        for (JSONObject corp : partners.values()) {
            data.addCorpArray(corpInfo(corp));
        }
        return data.build();
    }

    /** The companies of the contacts the user added (either side inviting), the latest first. */
    Entity.RecentCorpList recentAddedCorps() {
        List<Invitation> accepted = new ArrayList<>();
        Map<String, Entity.CorpInfo> corps = new LinkedHashMap<>();
        synchronized (core) {
            String self = self();
            for (Invitation invitation : invitations.values()) {
                if (invitation.status == ACCEPTED && (invitation.from.equals(self) || invitation.to.equals(self))) {
                    accepted.add(invitation);
                }
            }
            accepted.sort((a, b) -> Long.compare(b.modified, a.modified));
            for (Invitation invitation : accepted) {
                JSONObject corp = corpOf(invitation.from.equals(self) ? invitation.to : invitation.from);
                corps.putIfAbsent(corp.optString("corpID"), corpInfo(corp));
            }
        }
        return Entity.RecentCorpList.newBuilder().addAllList(corps.values()).build();
    }

    /** The companies of the people in the user's recent chats (a group's members among them), the latest first. */
    Entity.RecentCorpList recentContactedCorps() {
        Map<String, Entity.CorpInfo> corps = new LinkedHashMap<>();
        synchronized (core) {
            String self = self();
            for (Entity.RecentContactInfo chat : core.recent.getOrDefault(self,
                    Entity.RecentContactList.getDefaultInstance()).getListList()) {
                List<String> people = chat.getRctype() == 1
                        ? core.part(ImGroups.class, ImGroups::new).members(chat.getRcid()) : List.of(chat.getRcid());
                for (String userId : people) {
                    JSONObject corp = userId.equals(self) ? null : corpOf(userId);
                    if (corp != null) {
                        corps.putIfAbsent(corp.optString("corpID"), corpInfo(corp));
                    }
                }
            }
        }
        return Entity.RecentCorpList.newBuilder().addAllList(corps.values()).build();
    }

    /** A partner company's organization: one department holding its members; null for a company not known. */
    Entity.CorpOrganizationInfo organization(String corpId) {
        JSONObject corp = partners.get(corpId);
        if (corp == null) {
            return null;
        }
        Entity.CorpOrganizationNode.Builder node = Entity.CorpOrganizationNode.newBuilder().setOrgId(1)
                .setName(corp.optString("corpName")).setCorpId(corpId);
        JSONArray members = corp.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            node.addUsers(members.optJSONObject(i).optString("userID"));
        }
        return Entity.CorpOrganizationInfo.newBuilder().setNode(node.setCount(node.getUsersCount())).build();
    }

    private Entity.InviteInfo inviteInfo(Invitation invitation) {
        boolean sent = invitation.from.equals(self());
        String other = sent ? invitation.to : invitation.from;
        JSONObject user = user(other);
        JSONObject corp = corpOf(other);
        String mobile = user.optString("mobile");
        return Entity.InviteInfo.newBuilder().setInviteId(invitation.id).setUserId(other)
                .setName(user.optString("userName")).setEmail(user.optString("email"))
                .setPosition(user.optString("position")).setCorpId(corp.optString("corpID"))
                .setSensitiveCorpName(corp.optString("corpName"))
                .setSensitiveMobile(mobile.length() > 7 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile)
                .setSource(sent ? SOURCE_SENT : SOURCE_RECEIVED).setStatus(invitation.status)
                .setRole(sent ? ROLE_APPLICANT : ROLE_VISITOR).setLastModifyTime(String.valueOf(invitation.modified))
                .build();
    }

    /** The invitations and shared cards that concern the signed-in user, newest first. */
    Entity.InviteDynamicData inviteList() {
        String self = self();
        List<Entity.InviteDynamicDetailInfo> list = new ArrayList<>();
        for (Invitation invitation : invitations.values()) {
            if (invitation.from.equals(self) || invitation.to.equals(self)) {
                list.add(0, Entity.InviteDynamicDetailInfo.newBuilder().setType(0)
                        .setInviteInfo(inviteInfo(invitation)).build());
            }
        }
        for (Share share : shares) {
            if (share.sharer.equals(self) || share.to.equals(self)) {
                JSONObject contact = user(share.contact);
                list.add(0, Entity.InviteDynamicDetailInfo.newBuilder().setType(1).setShareInfo(Entity.ShareInfo
                        .newBuilder().setShareId(share.id).setShareUserId(share.sharer).setUserId(share.contact)
                        .setName(contact.optString("userName")).setCorpName(corpOf(share.contact).optString("corpName"))
                        .setCreateTime(String.valueOf(share.created))
                        .setRole(share.sharer.equals(self) ? ROLE_SHARER : ROLE_SHAREE).setStatus(PENDING)).build());
            }
        }
        return Entity.InviteDynamicData.newBuilder().addAllInviteArray(list).build();
    }

    private void notifyUser(String userId, int type, Invitation invitation, String about) {
        if (userId.equals(self())) {
            core.send(INVITE_NOTIFY, Entity.InviteNotifyInfo.newBuilder().setInviteId(invitation.id).setType(type)
                    .setUserId(about).setCorpId(corpOf(about).optString("corpID")).build().toByteArray());
        }
    }

    // The signed-in user's requests.

    void requestUserStatus(String[] userIds) {
        core.request(() -> {
            Entity.UserStatusData.Builder data = Entity.UserStatusData.newBuilder();
            for (String userId : userIds) {
                if (user(userId) != null) {
                    data.addUserStatuArray(Entity.UserStatusInfo.newBuilder().setUserID(userId)
                            .setOnlineStatus(onlineStatus(userId)));
                }
            }
            core.send(USER_STATUS, data.build().toByteArray());
        });
    }

    void requestContactDetails(String userId) {
        core.request(() -> {
            if (userId == null || user(userId) == null) {
                core.send(CONTACT_DETAIL_FAILED, ImCore.error(ERR_NO_SUCH_USER, "No such user"));
                return;
            }
            core.send(CONTACT_DETAIL, contactInfo(userId).toByteArray());
        });
    }

    /** Finds the user with this mobile (or account); the key of the result stands for them in an invitation. */
    void searchExternal(String words) {
        core.request(() -> {
            String found = null;
            for (String userId : words == null || words.isEmpty() ? new ArrayList<String>() : allUsers()) {
                JSONObject user = user(userId);
                if (user.optString("mobile").equals(words) || user.optString("account").equalsIgnoreCase(words)) {
                    found = userId;
                }
            }
            if (found == null) {
                core.send(SEARCH_EXTERNAL_FAILED, ImCore.error(ERR_NO_SUCH_USER, "No user with this number"));
                return;
            }
            if (found.equals(self())) {
                core.send(SEARCH_EXTERNAL_FAILED, ImCore.error(ERR_ADD_SELF, "You cannot add yourself"));
                return;
            }
            String key = UUID.randomUUID().toString();
            cocKeys.put(key, found);
            JSONObject user = user(found);
            JSONObject corp = corpOf(found);
            core.send(SEARCH_EXTERNAL, Entity.ExternalContactInfo.newBuilder().setName(user.optString("userName"))
                    .setMobile(user.optString("mobile")).setEmail(user.optString("email"))
                    .setPosition(user.optString("position")).setCorpName(corp.optString("corpName")).setCocKey(key)
                    .setIsAdded(isContact(self(), found)).setIsMiriRenGranted(true).build().toByteArray());
        });
    }

    private List<String> allUsers() {
        List<String> ids = new ArrayList<>();
        for (JSONObject account : core.accounts.values()) {
            ids.add(account.optString("userID"));
        }
        ids.addAll(partnerMembers.keySet());
        return ids;
    }

    /** Invites the user a search found; the people the card is shown to (userIds) change nothing here. */
    void invite(String cocKey, String[] userIds) {
        core.request(() -> {
            String to = cocKeys.get(cocKey);
            String self = self();
            if (to == null) {
                core.send(INVITE_FAILED, ImCore.error(ERR_NO_SUCH_USER, "No such user"));
                return;
            }
            if (to.equals(self)) {
                core.send(INVITE_FAILED, ImCore.error(ERR_ADD_SELF, "You cannot add yourself"));
                return;
            }
            if (isContact(self, to)) {
                core.send(INVITE_FAILED, ImCore.error(ERR_ALREADY_CONTACTS, "Already in your contacts"));
                return;
            }
            Invitation invitation = null;
            for (Invitation pending : invitations.values()) {
                if (pending.status == PENDING && pending.from.equals(self) && pending.to.equals(to)) {
                    invitation = pending;
                }
            }
            if (invitation == null) {
                invitation = new Invitation(nextId++, self, to);
                invitations.put(invitation.id, invitation);
            }
            core.send(INVITE, inviteInfo(invitation).toByteArray());
            notifyUser(to, NOTIFY_INVITED, invitation, self);
        });
    }

    void answer(int inviteId, boolean accept) {
        core.request(() -> {
            Invitation invitation = invitations.get(inviteId);
            if (invitation == null || invitation.status != PENDING || !invitation.to.equals(self())) {
                core.send(accept ? ACCEPT_FAILED : REJECT_FAILED, ImCore.error(ERR_NO_SUCH_INVITE, "No such invitation"));
                return;
            }
            settle(invitation, accept);
            core.send(accept ? ACCEPT : REJECT, null);
        });
    }

    private void settle(Invitation invitation, boolean accept) {
        invitation.status = accept ? ACCEPTED : REJECTED;
        invitation.modified = System.currentTimeMillis() / 1000;
        if (accept) {
            added.add(pair(invitation.from, invitation.to));
        }
        notifyUser(invitation.from, accept ? NOTIFY_ACCEPTED : NOTIFY_REJECTED, invitation, invitation.to);
    }

    /** Shows a contact's card to the users; each finds it among their invitations. */
    void share(String contactId, String[] userIds) {
        core.request(() -> {
            if (contactId == null || user(contactId) == null || userIds == null || userIds.length == 0) {
                core.send(SHARE_FAILED, ImCore.error(ERR_NO_SUCH_USER, "No such user"));
                return;
            }
            for (String userId : userIds) {
                if (user(userId) == null) {
                    core.send(SHARE_FAILED, ImCore.error(ERR_NO_SUCH_USER, "No such user"));
                    return;
                }
            }
            for (String userId : userIds) {
                shares.add(new Share(nextId++, self(), contactId, userId));
            }
            core.send(SHARE, null);
        });
    }

    /** The members the user can see (the company, the partners, the contacts added) whose name or number holds the words. */
    Entity.MatchContactBaseData match(String words) {
        Entity.MatchContactBaseData.Builder data = Entity.MatchContactBaseData.newBuilder();
        String key = words == null ? "" : words.trim().toLowerCase(Locale.ROOT);
        synchronized (core) {
            for (String userId : key.isEmpty() ? new ArrayList<String>() : allUsers()) {
                Entity.ContactBaseInfo info = baseInfo(userId);
                int type = info.getName().toLowerCase(Locale.ROOT).contains(key) ? 1 : info.getMobile().contains(key) ? 2 : 0;
                if (type != 0) {
                    data.addItems(Entity.MatchContactBaseInfoItem.newBuilder().setMatchContact(info)
                            .setMatchResult(Entity.ContactMatchResult.newBuilder().setMatchKey(words.trim()).setMatchType(type)));
                }
            }
        }
        return data.build();
    }

    /** The contact book: the company's members and the external contacts added. */
    Entity.ContactBaseData contactBaseData() {
        Entity.ContactBaseData.Builder data = Entity.ContactBaseData.newBuilder();
        synchronized (core) {
            for (String userId : contacts()) {
                data.addContactArray(baseInfo(userId));
            }
        }
        return data.build();
    }

    /** The company's members, the signed-in user left out unless asked for. */
    Entity.CorpContactsData corpContactsData(boolean withSelf) {
        Entity.CorpContactsData.Builder data = Entity.CorpContactsData.newBuilder();
        synchronized (core) {
            for (JSONObject account : core.accounts.values()) {
                String userId = account.optString("userID");
                if (withSelf || !userId.equals(self())) {
                    data.addContactsArray(contactInfo(userId));
                }
            }
        }
        return data.build();
    }

    // The add-user link of the QR code.

    /** The signed-in user's add-user link: the details a scan searches by, in a link of the app's. */
    String encodeAddUserLink() {
        JSONObject session;
        synchronized (core) {
            session = core.session;
        }
        if (session == null) {
            return "";
        }
        String text = "Hedy://add_user?mobile=" + session.optString("mobile") + "&&email="
                + session.optString("email") + "&&loginName=" + session.optString("account");
        return QR_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The details an add-user link carries; nothing for any other text. */
    static String decodeAddUserLink(String link) {
        if (link == null || !link.startsWith(QR_PREFIX)) {
            return "";
        }
        try {
            return new String(Base64.getUrlDecoder().decode(link.substring(QR_PREFIX.length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // Other users' actions, for tests.

    /** A user (a partner's member, say) invites the invitee, as the search's invite does; the invitee is told. */
    public static void inviteFrom(String inviterId, String inviteeId) {
        ImContacts contacts = get();
        contacts.core.request(() -> {
            if (contacts.user(inviterId) == null || contacts.user(inviteeId) == null
                    || contacts.isContact(inviterId, inviteeId)) {
                return;
            }
            for (Invitation pending : contacts.invitations.values()) {
                if (pending.status == PENDING && pending.from.equals(inviterId) && pending.to.equals(inviteeId)) {
                    return;
                }
            }
            Invitation invitation = new Invitation(contacts.nextId++, inviterId, inviteeId);
            contacts.invitations.put(invitation.id, invitation);
            contacts.notifyUser(inviteeId, NOTIFY_INVITED, invitation, inviterId);
        });
    }

    /** The invitee answers the invitations waiting for them; the inviter is told. */
    public static void answerInvitations(String inviteeId, boolean accept) {
        ImContacts contacts = get();
        contacts.core.request(() -> {
            for (Invitation invitation : contacts.invitations.values()) {
                if (invitation.status == PENDING && invitation.to.equals(inviteeId)) {
                    contacts.settle(invitation, accept);
                }
            }
        });
    }

    /** A colleague signs in or out elsewhere; the signed-in user is told of the change. */
    public static void setOnline(String userId, boolean isOnline) {
        ImContacts contacts = get();
        contacts.core.request(() -> {
            if (isOnline) {
                contacts.online.add(userId);
            } else {
                contacts.online.remove(userId);
            }
            contacts.core.send(USER_STATUS_NOTIFY, Entity.UserStatusData.newBuilder().addUserStatuArray(Entity
                    .UserStatusInfo.newBuilder().setUserID(userId).setOnlineStatus(contacts.onlineStatus(userId)))
                    .build().toByteArray());
        });
    }
}
