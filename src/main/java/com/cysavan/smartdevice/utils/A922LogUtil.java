/*
 * Static wrappers over android.util.Log; String.valueOf turns a null message into the text "null"
 * before it reaches Log.
 */
package com.cysavan.smartdevice.utils;

import android.util.Log;

/**
 * 日志，消息可为 null
 */
public class A922LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
