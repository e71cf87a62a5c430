package com.cysavan.publiclib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {

    /**
     * The UTF-8 text carried Base64-encoded in a link parameter.
     */
    public static String decode(String encoded) {
        // Malformed Base64 throws IllegalArgumentException.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
