/*
 * Stand-in for the account part of the native IM core and its server: the picture code, the codes sent by text
 * message (kept in an inbox here, none is sent), sign-up of a new mobile, the password reset of a known one and the
 * closing of the signed-in account.
 */
package com.cysavan.stubs.imcore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ImAccounts {
    static final int IMAGE_VERIFICATION = 5;
    static final int MOBILE_VERIFICATION = 7;
    static final int MOBILE_VERIFICATION_FAILED = 8;
    static final int SIGNUP_SUCCESS = 11;
    static final int SIGNUP_FAILED = 12;
    static final int RESET_CODE_SENT = 17;
    static final int RESET_CODE_FAILED = 18;
    static final int RESET_CODE_CHECKED = 19;
    static final int RESET_CODE_WRONG = 20;
    static final int RESET_PASSWORD_SUCCESS = 21;
    static final int RESET_PASSWORD_FAILED = 22;
    static final int DEREGISTER_CODE_SENT = 1401;
    static final int DEREGISTER_CODE_FAILED = 1402;
    static final int DEREGISTER_SUCCESS = 1403;
    static final int DEREGISTER_FAILED = 1404;
    static final int ERR_WRONG_IMAGE_CODE = 1010;
    static final int ERR_MOBILE_REGISTERED = 1011;
    static final int ERR_WRONG_CODE = 1012;
    static final int ERR_NO_SUCH_ACCOUNT = 1013;
    static final int ERR_USERNAME_LENGTH = 1038;
    static final int ERR_DEREGISTER_NOT_ALLOWED = 1014;
    private static final int CODE_LENGTH = 4;

    private final ImCore core;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> inbox = new HashMap<>();
    private final Map<String, String> resetKeys = new HashMap<>();
    private String imageCode;

    ImAccounts(ImCore core) {
        this.core = core;
    }

    private static ImAccounts get() {
        return ImCore.get().part(ImAccounts.class, ImAccounts::new);
    }

    /** The last code a text message brought to the mobile, as its owner would read it; for tests. */
    public static String lastSms(String mobile) {
        synchronized (ImCore.get()) {
            return get().inbox.get(mobile);
        }
    }

    /** The code the last picture shows, as its viewer would read it; for tests. */
    public static String imageCode() {
        synchronized (ImCore.get()) {
            return get().imageCode;
        }
    }

    private String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private void sendSms(String purpose, String mobile) {
        String code = newCode();
        codes.put(purpose + ":" + mobile, code);
        inbox.put(mobile, code);
    }

    /** A new picture code, drawn as a PNG. */
    static void requestImageVerification() {
        ImAccounts accounts = get();
        accounts.core.request(() -> {
            accounts.imageCode = accounts.newCode();
            Bitmap bitmap = Bitmap.createBitmap(96, 40, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(28);
            canvas.drawText(accounts.imageCode, 12, 30, paint);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            accounts.core.send(IMAGE_VERIFICATION, png.toByteArray());
        });
    }

    /** A sign-up code for a mobile not yet registered, once the picture code is read right. */
    static void requestMobileVerification(String mobile, String imageCode) {
        ImAccounts accounts = get();
        accounts.core.request(() -> {
            if (accounts.imageCode == null || !accounts.imageCode.equals(imageCode)) {
                accounts.core.send(MOBILE_VERIFICATION_FAILED, ImCore.error(ERR_WRONG_IMAGE_CODE, "Wrong picture code"));
            } else if (accounts.core.accounts.containsKey(mobile)) {
                accounts.core.send(MOBILE_VERIFICATION_FAILED, ImCore.error(ERR_MOBILE_REGISTERED, "This mobile is already registered"));
            } else {
                accounts.sendSms("signup", mobile);
                accounts.core.send(MOBILE_VERIFICATION, null);
            }
        });
    }

    static void signUp(String mobile, String code, String password, String name) {
        ImAccounts accounts = get();
        accounts.core.request(() -> {
            ImCore core = accounts.core;
            if (core.accounts.containsKey(mobile)) {
                core.send(SIGNUP_FAILED, ImCore.error(ERR_MOBILE_REGISTERED, "This mobile is already registered"));
            } else if (code == null || !code.equals(accounts.codes.get("signup:" + mobile))) {
                core.send(SIGNUP_FAILED, ImCore.error(ERR_WRONG_CODE, "Wrong verification code"));
            } else if (name == null || name.trim().length() < 2 || name.trim().length() > 16) {
                core.send(SIGNUP_FAILED, ImCore.error(ERR_USERNAME_LENGTH, "User name must be 2 to 16 characters"));
            } else {
                accounts.codes.remove("signup:" + mobile);
                int id = 1001;
                while (core.contactBaseInfo(String.valueOf(id)) != null) {
                    id++;
                }
                try {
                    core.accounts.put(mobile, new JSONObject().put("account", mobile).put("password", password)
                            .put("userID", String.valueOf(id)).put("userName", name).put("mobile", mobile));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                core.send(SIGNUP_SUCCESS, null);
            }
        });
    }

    static void requestResetPwdCode(String mobile) {
        ImAccounts accounts = get();
        accounts.core.request(() -> {
            if (!accounts.core.accounts.containsKey(mobile)) {
                accounts.core.send(RESET_CODE_FAILED, ImCore.error(ERR_NO_SUCH_ACCOUNT, "No account with this mobile"));
                return;
            }
            accounts.sendSms("reset", mobile);
            accounts.core.send(RESET_CODE_SENT, null);
        });
    }

    /** A right code is spent for a one-time key that lets the new password be set. */
    static void checkResetPwdCode(String mobile, String code) {
        ImAccounts accounts = get();
        accounts.core.request(() -> {
            if (code == null || !code.equals(accounts.codes.get("reset:" + mobile))) {
                accounts.core.send(RESET_CODE_WRONG, ImCore.error(ERR_WRONG_CODE, "Wrong verification code"));
                return;
            }
            accounts.codes.remove("reset:" + mobile);
            String key = UUID.randomUUID().toString();
            accounts.resetKeys.put(key, mobile);
            accounts.core.sendText(RESET_CODE_CHECKED, key);
        });
    }

    static void resetPassword(String password, String key) {
        ImAccounts accounts = get();
        accounts.core.request(() -> {
            JSONObject account = accounts.core.accounts.get(accounts.resetKeys.remove(key));
            if (account == null) {
                accounts.core.send(RESET_PASSWORD_FAILED, ImCore.error(ERR_WRONG_CODE, "The verification has expired"));
                return;
            }
            try {
                account.put("password", password);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            accounts.core.send(RESET_PASSWORD_SUCCESS, null);
        });
    }

    /** The code that confirms closing the signed-in account goes to its mobile, where the account may be closed. */
    static void sendDeregisterCode() {
        ImAccounts accounts = get();
        accounts.core.request(() -> {
            JSONObject session = accounts.core.session;
            if (session == null) {
                accounts.core.send(DEREGISTER_CODE_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Not signed in"));
            } else if (!session.optBoolean("enableDeregister")) {
                accounts.core.send(DEREGISTER_CODE_FAILED, ImCore.error(ERR_DEREGISTER_NOT_ALLOWED, "This account cannot be closed"));
            } else {
                accounts.sendSms("deregister", session.optString("mobile"));
                accounts.core.send(DEREGISTER_CODE_SENT, null);
            }
        });
    }

    /**
     * With the code its mobile received, the signed-in account is closed: the server no longer knows it, and it is
     * dropped from its groups.
     */
    static void deregister(String code) {
        ImAccounts accounts = get();
        accounts.core.request(() -> {
            JSONObject session = accounts.core.session;
            if (session == null) {
                accounts.core.send(DEREGISTER_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Not signed in"));
            } else if (code == null || !code.equals(accounts.codes.get("deregister:" + session.optString("mobile")))) {
                accounts.core.send(DEREGISTER_FAILED, ImCore.error(ERR_WRONG_CODE, "Wrong verification code"));
            } else {
                accounts.codes.remove("deregister:" + session.optString("mobile"));
                accounts.core.accounts.remove(session.optString("account"));
                accounts.core.part(ImGroups.class, ImGroups::new).dropAccount(session.optString("userID"));
                accounts.core.send(DEREGISTER_SUCCESS, null);
            }
        });
    }
}
