/*
 * Stand-in for the profile part of the native IM core and its server: the signed-in user's QR codes (the login link
 * and the app's links, drawn with zxing), the user name, and the avatar (the picture goes to the server's file store,
 * ImFiles, and its address to the profile).
 */
package com.cysavan.stubs.imcore;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;

final class ImProfile {
    static final int UPDATE_AVATAR_SUCCESS = 13;
    static final int UPDATE_AVATAR_FAILED = 14;
    static final int UPDATE_USERNAME_SUCCESS = 15;
    static final int UPDATE_USERNAME_FAILED = 16;
    static final int USER_QRCODE = 25;
    static final int USER_QRCODE_FAILED = 26;
    static final int URL_SCHEME_QRCODE = 70;
    static final int URL_SCHEME_QRCODE_FAILED = 71;
    static final int ERR_NO_LINK = 1015;
    static final int ERR_UPLOAD_FAILED = 1016;
    private static final int QR_SIZE = 256;

    private ImProfile() {
    }

    /** The signed-in user's login code: the app's link that signs in with the user's session token. */
    static void requestUserQrCode() {
        ImCore core = ImCore.get();
        core.request(() -> {
            if (core.session == null) {
                core.send(USER_QRCODE_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Not signed in"));
                return;
            }
            try {
                core.send(USER_QRCODE, qrCode("miriren://open?action=loginWithToken&token="
                        + URLEncoder.encode(core.token(), "UTF-8")));
            } catch (WriterException | UnsupportedEncodingException e) {
                core.send(USER_QRCODE_FAILED, ImCore.error(ERR_NO_LINK, e.getMessage()));
            }
        });
    }

    /** The code of one of the app's links (null when the core makes no link for the action). */
    static void requestUrlSchemeQrCode(String link) {
        ImCore core = ImCore.get();
        core.request(() -> {
            try {
                if (link == null) {
                    core.send(URL_SCHEME_QRCODE_FAILED, ImCore.error(ERR_NO_LINK, "No link for this action"));
                } else {
                    core.send(URL_SCHEME_QRCODE, qrCode(link));
                }
            } catch (WriterException e) {
                core.send(URL_SCHEME_QRCODE_FAILED, ImCore.error(ERR_NO_LINK, e.getMessage()));
            }
        });
    }

    /** The new name stands on the account, so the profile and the colleagues' contact info show it. */
    static void updateUserName(String name) {
        ImCore core = ImCore.get();
        core.request(() -> {
            if (core.session == null) {
                core.send(UPDATE_USERNAME_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Not signed in"));
            } else if (name.trim().length() < 2 || name.trim().length() > 16) {
                core.send(UPDATE_USERNAME_FAILED, ImCore.error(ImAccounts.ERR_USERNAME_LENGTH, "User name must be 2 to 16 characters"));
            } else {
                put(core.session, "userName", name);
                core.send(UPDATE_USERNAME_SUCCESS, null);
            }
        });
    }

    /** The picture at the path is uploaded to the file store; its address becomes the user's avatar. */
    static void updateUserAvatar(String path) {
        ImCore core = ImCore.get();
        core.request(() -> {
            if (core.session == null) {
                core.send(UPDATE_AVATAR_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Not signed in"));
                return;
            }
            File picture = new File(path);
            try {
                String url = ImFiles.get().put("/avatar/" + core.session.optString("userID") + "/" + picture.getName(),
                        Files.readAllBytes(picture.toPath()));
                put(core.session, "avatarUrl", url);
                core.sendText(UPDATE_AVATAR_SUCCESS, url);
            } catch (IOException e) {
                core.send(UPDATE_AVATAR_FAILED, ImCore.error(ERR_UPLOAD_FAILED, "The picture could not be uploaded"));
            }
        });
    }

    private static void put(JSONObject account, String key, String value) {
        try {
            account.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text as a QR code, black on white, as a PNG. */
    private static byte[] qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
