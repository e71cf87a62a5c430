/*
 * Looks up config values in the app's Android string resources. Each path is hashed with SHA-256
 * over its UTF-8 bytes, passed through e_2.a and prefixed with "agc_" to form a resource name.
 * That name is resolved in the given package. A failed hash, an unknown name (identifier 0) or a
 * missing resource each yield the default value.
 */
package com.huawei.agconnect.config.a;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class h implements d_2 {
    private final Context a;
    private final String b;

    public h(Context context, String packageName) {
        this.a = context;
        this.b = packageName;
    }

    private static String a(String path) {
        try {
            String sb = "agc" +
                    '_' +
                    e_2.a(a(path.getBytes("UTF-8")));
            return sb;
        } catch (UnsupportedEncodingException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        // An empty name makes the lookup return the default.
        return "";
    }

    private static byte[] a(byte[] bytes) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(bytes);
    }

    @Override
    public String a(String path, String defValue) {
        String key = a(path);
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        int identifier = a.getResources().getIdentifier(key, "string", b);
        if (identifier == 0) {
            return defValue;
        }
        try {
            return a.getResources().getString(identifier);
        } catch (Resources.NotFoundException e) {
            return defValue;
        }
    }
}
