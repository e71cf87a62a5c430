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
    static final int IM_CONNECTED = 51;
    static final int ERR_WRONG_PASSWORD = 1001;
    static final int ERR_TOKEN_EXPIRED = -2;

    private static ImCore instance;

    private final ExecutorService network = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "imcore-network");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private JSONObject corp = new JSONObject();
    private MessageCallback callback;
    private boolean initialized;
    private JSONObject session;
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

    synchronized void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    synchronized void initialize() {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(
                    new File(System.getProperty("imcore.seed", "stubs/imcore-seed.json")).toPath()), StandardCharsets.UTF_8));
            corp = seed.getJSONObject("corp");
            JSONArray list = seed.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject account = list.getJSONObject(i);
                accounts.put(account.getString("account"), account);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("IM core stand-in: seed data unreadable", e);
        }
        initialized = true;
    }

    synchronized boolean isInitialized() {
        return initialized;
    }

    synchronized void unInitialize() {
        initialized = false;
        session = null;
    }

    void login(String account, String password, boolean rememberSession) {
        request(() -> {
            JSONObject found = accounts.get(account);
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
                .build();
    }

    private static byte[] error(int code, String message) {
        return Entity.Error.newBuilder().setErrCode(code).setErrMsg(message).build().toByteArray();
    }

    /** Runs a request on the network thread, holding the core's state while it is handled. */
    private void request(Runnable handler) {
        network.execute(() -> {
            synchronized (this) {
                handler.run();
            }
        });
    }

    private void send(int messageId, byte[] buffer) {
        MultiVal value = new MultiVal();
        value.type = buffer == null ? MultiVal.MultiType.NIL : MultiVal.MultiType.BUFFER;
        value.buffer = buffer;
        MessageCallback target = callback;
        if (target != null) {
            target.onNewMessage(messageId, value);
        }
    }
}
