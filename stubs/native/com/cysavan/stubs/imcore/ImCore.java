/*
 * Stand-in for the native IM core (libmiriren_common_jni) and the server behind it, for runs under Robolectric.
 * It keeps the server's state in memory, seeded from stubs/imcore-seed.json, checks what it is given and answers
 * each request on its own thread, as the network would, with the message id and payload that the app's dispatcher
 * (MessageDispatchService.onNewMessage) handles for it.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.entity.MessageCallback;
import com.miriren.common.entity.MultiVal;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImCore {
    static final int LOGIN_SUCCESS = 1;
    static final int LOGIN_FAILED = 2;
    static final int LOGOUT_SUCCESS = 3;
    static final int TOKEN_VALID = 23;
    static final int NOT_LOGGED_IN = 24;
    static final int LATEST_VERSION = 40;
    static final int IM_CONNECTED = 51;
    static final int CORP_LIST = 902;
    static final int INVITE_LIST = 914;
    static final int CORP_ORGANIZATION = 918;
    static final int CORP_ORGANIZATION_FAILED = 919;
    static final int ERR_NO_SUCH_CORP = 1002;
    static final int ERR_WRONG_PASSWORD = 1001;
    static final int ERR_TOKEN_EXPIRED = -2;
    static final int ERR_NO_CONNECTION = 6;

    private static ImCore instance;

    private final ExecutorService network = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "imcore-network");
        t.setDaemon(true);
        return t;
    });
    final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();
    JSONObject seed = new JSONObject();
    JSONObject corp = new JSONObject();
    private JSONObject release = new JSONObject();
    private JSONObject server = new JSONObject();
    private JSONObject band = new JSONObject();
    private JSONObject config = new JSONObject();
    private Entity.ServerConfigInfo serverConfig = Entity.ServerConfigInfo.getDefaultInstance();
    private int runningEnv;
    private File rootDir = new File("target/imcore");
    private MessageCallback callback;
    private boolean initialized;
    JSONObject session;
    final Map<String, Entity.RecentContactList> recent = new HashMap<>();
    private String token = "";
    private boolean remembered;

    public static synchronized ImCore get() {
        if (instance == null) {
            instance = new ImCore();
        }
        return instance;
    }

    static synchronized void reset() {
        if (instance != null) {
            instance.network.shutdownNow();
            instance = null;
        }
    }

    /** A part of the core's state (chats, calls, conferences ...), made on first use and dropped with the core. */
    @SuppressWarnings("unchecked")
    synchronized <T> T part(Class<T> type, java.util.function.Function<ImCore, T> make) {
        return (T) parts.computeIfAbsent(type, k -> make.apply(this));
    }

    synchronized void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    /** The app hands the core its files folder as the first argument of initialize. */
    synchronized void initialize(String rootDir) {
        if (rootDir != null && !rootDir.isEmpty()) {
            this.rootDir = new File(rootDir);
        }
        try {
            seed = new JSONObject(new String(Files.readAllBytes(
                    new File(System.getProperty("imcore.seed", "stubs/imcore-seed.json")).toPath()), StandardCharsets.UTF_8));
            corp = seed.getJSONObject("corp");
            release = seed.getJSONObject("release");
            server = seed.getJSONObject("server");
            band = seed.getJSONObject("band");
            config = seed.getJSONObject("config");
            restoreServerConfig();
            JSONArray list = seed.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject account = list.getJSONObject(i);
                accounts.put(account.getString("account"), account);
            }
            part(ImGroups.class, ImGroups::new).seed();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("IM core stand-in: seed data unreadable", e);
        }
        initialized = true;
    }

    /** A folder of the core's, made on first use. */
    synchronized String dir(String name) {
        File dir = new File(rootDir, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    synchronized byte[] serverConfig() {
        return serverConfig.toByteArray();
    }

    synchronized void setServerConfig(int protocol, String address, String port) {
        serverConfig = Entity.ServerConfigInfo.newBuilder().setProtocol(protocol).setServerAddress(address)
                .setServerPort(port == null ? "" : port).build();
    }

    synchronized String serverDomain() {
        return serverConfig.getServerAddress();
    }

    synchronized void restoreServerConfig() {
        setServerConfig(server.optInt("protocol"), server.optString("address"), server.optString("port"));
    }

    synchronized int runningEnv() {
        return runningEnv;
    }

    synchronized void setRunningEnv(int env) {
        runningEnv = env;
    }

    synchronized boolean isInitialized() {
        return initialized;
    }

    synchronized void unInitialize() {
        initialized = false;
        session = null;
    }

    /** The core reaches this server only when the configured address and port are the server's own. */
    private boolean serverReachable() {
        return serverConfig.getServerAddress().equals(server.optString("address"))
                && serverConfig.getServerPort().equals(server.optString("port"));
    }

    void login(String account, String password, boolean rememberSession) {
        request(() -> {
            JSONObject found = accounts.get(account);
            if (!serverReachable()) {
                send(LOGIN_FAILED, error(ERR_NO_CONNECTION, "Cannot connect to the server"));
                return;
            }
            if (found == null || !found.optString("password").equals(password)) {
                send(LOGIN_FAILED, error(ERR_WRONG_PASSWORD, "Wrong account or password"));
                return;
            }
            session = found;
            token = UUID.randomUUID().toString();
            remembered = rememberSession;
            send(LOGIN_SUCCESS, userInfo().toByteArray());
            send(IM_CONNECTED, null);
        });
    }

    void autoLogin() {
        request(() -> {
            if (!serverReachable()) {
                send(LOGIN_FAILED, error(ERR_NO_CONNECTION, "Cannot connect to the server"));
                return;
            }
            if (session == null || !remembered) {
                send(LOGIN_FAILED, error(ERR_TOKEN_EXPIRED, "Session expired"));
                return;
            }
            send(LOGIN_SUCCESS, userInfo().toByteArray());
            send(IM_CONNECTED, null);
        });
    }

    void checkLogined() {
        request(() -> send(session != null && remembered ? TOKEN_VALID : NOT_LOGGED_IN, null));
    }

    void logout() {
        request(() -> {
            session = null;
            token = "";
            remembered = false;
            send(LOGOUT_SUCCESS, null);
        });
    }

    /** Answers with the newest release the server holds; the app decides whether it is newer than its own. */
    void requestLatestVersion() {
        request(() -> send(LATEST_VERSION, Entity.LatestVersionInfo.newBuilder()
                .setVersion(release.optString("version"))
                .setVersionCode(release.optInt("versionCode"))
                .setDescription(release.optString("description"))
                .setDownloadUrl(release.optString("downloadUrl"))
                .setFileMd5(release.optString("fileMd5"))
                .build().toByteArray()));
    }

    /** The company's branding, as the core keeps it. */
    synchronized byte[] bandConfig() {
        return Entity.BandConfigInfo.newBuilder().setAndroidLogo(band.optString("androidLogo"))
                .setAppName(band.optString("appName")).build().toByteArray();
    }

    /** The company's limits and media engine, as the server sends them at sign-in. */
    synchronized byte[] configInfo() {
        return Entity.ConfigInfo.newBuilder().setMaxRoomMember(config.optInt("maxRoomMember"))
                .setMediaType(config.optInt("mediaType")).build().toByteArray();
    }

    /** Each engine's part (Agora, HisRtc, LeiaRtc) from the company's config; the media type picks the one used. */
    synchronized byte[] mediaEngineConfig() {
        return Entity.MediaEngineConfigInfo.newBuilder().setMediaType(config.optInt("mediaType"))
                .setAgora(rtcConfig("agora")).setHisrtc(rtcConfig("hisrtc")).setLeiartc(rtcConfig("leiartc"))
                .build().toByteArray();
    }

    private Entity.RtcConfigInfo.Builder rtcConfig(String engine) {
        JSONObject rtc = config.optJSONObject(engine);
        Entity.RtcConfigInfo.Builder info = Entity.RtcConfigInfo.newBuilder();
        if (rtc != null) {
            info.setAppKey(rtc.optString("appKey")).setAppId(rtc.optString("appId"))
                    .setAppSecret(rtc.optString("appSecret"));
            JSONArray addresses = rtc.optJSONArray("serverAddress");
            for (int i = 0; addresses != null && i < addresses.length(); i++) {
                info.addServerAddress(addresses.optString(i));
            }
        }
        return info;
    }

    /** The company's administrator picks its media engine (1 Agora, 2 HisRtc, 3 LeiaRtc) for the calls to come. */
    public synchronized void setMediaType(int mediaType) {
        try {
            config.put("mediaType", mediaType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account last signed in on this device, kept by the core for the login screen. */
    synchronized byte[] accountInfo() {
        return session == null ? null : Entity.AccountInfo.newBuilder().setUserID(session.optString("userID"))
                .setUserName(session.optString("account")).build().toByteArray();
    }

    /** The signed-in user's recent chats, newest first; none until a chat starts. */
    synchronized byte[] recentContacts() {
        Entity.RecentContactList list = session == null ? null : recent.get(session.optString("userID"));
        return (list == null ? Entity.RecentContactList.getDefaultInstance() : list).toByteArray();
    }

    /** The companies the user works with: the user's own first, then the partners. */
    void requestCorpList() {
        request(() -> send(CORP_LIST, part(ImContacts.class, ImContacts::new).corpData().toByteArray()));
    }

    /** The invitations and shared cards that concern the user. */
    void requestInviteList() {
        request(() -> send(INVITE_LIST, part(ImContacts.class, ImContacts::new).inviteList().toByteArray()));
    }

    /** The company's organization: one department holding all its members; a partner's likewise. */
    void requestCorpOrganization(String corpId) {
        request(() -> {
            Entity.CorpOrganizationInfo partner = part(ImContacts.class, ImContacts::new).organization(corpId);
            if (partner != null) {
                send(CORP_ORGANIZATION, partner.toByteArray());
                return;
            }
            if (!corp.optString("corpID").equals(corpId)) {
                send(CORP_ORGANIZATION_FAILED, error(ERR_NO_SUCH_CORP, "No such company"));
                return;
            }
            Entity.CorpOrganizationNode.Builder node = Entity.CorpOrganizationNode.newBuilder().setOrgId(1)
                    .setName(corp.optString("corpName")).setCorpId(corpId);
            for (JSONObject account : accounts.values()) {
                node.addUsers(account.optString("userID"));
            }
            node.setCount(node.getUsersCount());
            send(CORP_ORGANIZATION, Entity.CorpOrganizationInfo.newBuilder().setNode(node).build().toByteArray());
        });
    }

    /** The account of a user id, or null for someone the server doesn't know. */
    JSONObject account(String userId) {
        for (JSONObject account : accounts.values()) {
            if (account.optString("userID").equals(userId)) {
                return account;
            }
        }
        return null;
    }

    /** The name of a user id, or null for someone the server doesn't know: the company's other services ask it. */
    public synchronized String userName(String userId) {
        JSONObject account = account(userId);
        return account == null ? null : account.optString("userName");
    }

    /** A member of the company by id, or null for someone the server doesn't know. */
    synchronized byte[] contactBaseInfo(String userId) {
        for (JSONObject account : accounts.values()) {
            if (account.optString("userID").equals(userId)) {
                return Entity.ContactBaseInfo.newBuilder().setUserId(userId).setName(account.optString("userName"))
                        .setMobile(account.optString("mobile")).setCorpId(corp.optString("corpID")).setStatus(1)
                        .setCorpName(corp.optString("corpName")).build().toByteArray();
            }
        }
        return null;
    }

    synchronized byte[] currentUserInfo() {
        return session == null ? null : userInfo().toByteArray();
    }

    synchronized String token() {
        return token;
    }

    private Entity.UserInfo userInfo() {
        return Entity.UserInfo.newBuilder()
                .setUserID(session.optString("userID"))
                .setName(session.optString("userName"))
                .setMobile(session.optString("mobile"))
                .setCorpID(corp.optString("corpID"))
                .setCorpName(corp.optString("corpName"))
                .setToken(token)
                .setEnableLiveStream(session.optBoolean("enableLiveStream"))
                .setEnableDeregister(session.optBoolean("enableDeregister"))
                .setAvatarUrl(session.optString("avatarUrl")).setHasPhoto(session.has("avatarUrl"))
                .setEnableInspection(session.optBoolean("enableInspection"))
                .build();
    }

    static byte[] error(int code, String message) {
        return Entity.Error.newBuilder().setErrCode(code).setErrMsg(message).build().toByteArray();
    }

    /** Runs a request on the network thread, holding the core's state while it is handled. */
    void request(Runnable handler) {
        network.execute(() -> {
            synchronized (this) {
                handler.run();
            }
        });
    }

    void send(int messageId, byte[] buffer) {
        MultiVal value = new MultiVal();
        value.type = buffer == null ? MultiVal.MultiType.NIL : MultiVal.MultiType.BUFFER;
        value.buffer = buffer;
        MessageCallback target = callback;
        if (target != null) {
            target.onNewMessage(messageId, value);
        }
    }

    void sendText(int messageId, String text) {
        MultiVal value = new MultiVal();
        value.type = MultiVal.MultiType.STRING;
        value.string = text;
        MessageCallback target = callback;
        if (target != null) {
            target.onNewMessage(messageId, value);
        }
    }
}
