/*
 * Each setting is one key in the MMKV instance with the ID setting_shared, and every accessor
 * reopens that instance through store() before reading or writing a single value. A getter returns
 * its hard-coded default until the matching setter has written the key; most flags default to
 * false, but the hardware codecs, the mic and the setting hint default to true. Some keys have
 * only a setter here and some only a getter. Ints are stored as given, with no range check.
 */
package com.cysavan.publiclib.storage;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * The user's settings, kept in one MMKV store. Every accessor takes a Context so that the store
 * can be opened on first use even before the app's initializer has run.
 */
public class SettingShared {

    /**
     * The ID of the MMKV instance; a different ID opens a separate store, so every getter would
     * return its default again.
     */
    private static final String SETTING_NAME = "setting_shared";

    /**
     * These strings are the stored keys; renaming one leaves its old value unreachable and its
     * getter back on the default.
     */
    private static final String KEY_FIRST = "is_first";
    private static final String KEY_REMEMBER_PASSWORD = "remember_password";
    private static final String KEY_AUTO_ANSWER = "auto_answer";
    private static final String KEY_SMART_DEVICE = "smart_device";
    private static final String KEY_USB_CAMERA = "usb_camera";
    private static final String KEY_CBR = "cbr";
    private static final String KEY_BACK_STAGE = "back_stage";
    private static final String KEY_FLUENCY_PREFERRED = "fluency_preferred";
    private static final String KEY_CALL_RESOLUTION = "call_resolution";
    private static final String KEY_CALL_FPS = "call_fps";
    private static final String KEY_CALL_MAX_BPS = "call_max_bps";
    private static final String KEY_CALL_MIN_BPS = "call_min_bps";
    private static final String KEY_HARDWARE_ENCODE = "hardware_encode";
    private static final String KEY_HARDWARE_DECODE = "hardware_decode";
    private static final String KEY_RETOUCH = "retouch";
    private static final String KEY_TCP_TRANSFER = "tcp_transfer";
    private static final String KEY_DEBUG_MODE = "debug_mode";
    private static final String KEY_FULL_PREVIEW = "full_preview";
    private static final String KEY_SMALL_WINDOW = "small_window";
    private static final String KEY_MIC = "mic";
    private static final String KEY_SPEAKER = "speaker";
    private static final String KEY_CAMERA = "camera";
    private static final String KEY_DXB_NOTIFIABILITY = "dxb_notifiability";
    private static final String KEY_NEED_SETTING_HINT = "need_setting_hint";
    private static final String KEY_PRIVACY_PROTOCOL = "privacy_protocol_state";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_FLOAT_LOCATION = "float_location";

    /**
     * MMKV.getRootDir() stays null until MMKV.initialize has run in this process, so the first
     * accessor to run sets MMKV up, and later calls skip it.
     */
    private static MMKV store(Context context) {
        if (MMKV.getRootDir() == null) {
            // The application context is used whichever context the caller passed, so MMKV is not
            // set up with an activity.
            MMKV.initialize(context.getApplicationContext());
        }
        return MMKV.mmkvWithID(SETTING_NAME);
    }

    /**
     * True only on the first call after install: the flag is cleared as it is read.
     */
    public static boolean isFirst(Context context) {
        MMKV kv = store(context);
        boolean first = kv.getBoolean(KEY_FIRST, true);
        // Clearing the flag at once means any later call, even in the same process, returns false.
        // Example: on a fresh install the first call reads the default true, stores false and
        // returns true.
        if (first) kv.putBoolean(KEY_FIRST, false);
        return first;
    }

    /**
     * Only the setter of this key is here.
     */
    public static void setEnableRememberPassword(Context context, boolean enable) {
        store(context).putBoolean(KEY_REMEMBER_PASSWORD, enable);
    }

    /**
     * Defaults to false until setEnableAutoAnswer writes it.
     */
    public static boolean isEnableAutoAnswer(Context context) {
        return store(context).getBoolean(KEY_AUTO_ANSWER, false);
    }

    public static void setEnableAutoAnswer(Context context, boolean enable) {
        store(context).putBoolean(KEY_AUTO_ANSWER, enable);
    }

    public static boolean isEnableSmartDevice(Context context) {
        return store(context).getBoolean(KEY_SMART_DEVICE, false);
    }

    public static void setEnableSmartDevice(Context context, boolean enable) {
        store(context).putBoolean(KEY_SMART_DEVICE, enable);
    }

    public static boolean isEnableUSBCamera(Context context) {
        return store(context).getBoolean(KEY_USB_CAMERA, false);
    }

    public static void setEnableUSBCamera(Context context, boolean enable) {
        store(context).putBoolean(KEY_USB_CAMERA, enable);
    }

    public static boolean isEnableCBR(Context context) {
        return store(context).getBoolean(KEY_CBR, false);
    }

    public static void setEnableCBR(Context context, boolean enable) {
        store(context).putBoolean(KEY_CBR, enable);
    }

    public static boolean isEnableBackStage(Context context) {
        return store(context).getBoolean(KEY_BACK_STAGE, false);
    }

    public static void setEnableBackStage(Context context, boolean enable) {
        store(context).putBoolean(KEY_BACK_STAGE, enable);
    }

    public static boolean isEnableFluencyPreferred(Context context) {
        return store(context).getBoolean(KEY_FLUENCY_PREFERRED, false);
    }

    public static void setEnableFluencyPreferred(Context context, boolean enable) {
        store(context).putBoolean(KEY_FLUENCY_PREFERRED, enable);
    }

    /**
     * Index into the call_resolutions array: 0 = 360p, 1 = 720p, 2 = 1080p.
     */
    public static int getCallResolution(Context context) {
        // Defaults to index 1, which is 720p in the list above.
        return store(context).getInt(KEY_CALL_RESOLUTION, 1);
    }

    /**
     * Stores any int, so the caller must keep it within the indices of the call_resolutions array.
     */
    public static void setCallResolution(Context context, int resolution) {
        store(context).putInt(KEY_CALL_RESOLUTION, resolution);
    }

    public static int getCallFps(Context context) {
        // Defaults to 15 until setCallFps writes it.
        return store(context).getInt(KEY_CALL_FPS, 15);
    }

    public static void setCallFps(Context context, int fps) {
        store(context).putInt(KEY_CALL_FPS, fps);
    }

    /**
     * Bit rates in kbps.
     */
    public static int getCallMaxBps(Context context) {
        // Defaults to 1500 kbps; max and min are stored separately, and nothing here keeps max
        // above min.
        return store(context).getInt(KEY_CALL_MAX_BPS, 1500);
    }

    public static void setCallMaxBps(Context context, int bps) {
        store(context).putInt(KEY_CALL_MAX_BPS, bps);
    }

    public static int getCallMinBps(Context context) {
        // Defaults to 300 kbps.
        return store(context).getInt(KEY_CALL_MIN_BPS, 300);
    }

    public static void setCallMinBps(Context context, int bps) {
        store(context).putInt(KEY_CALL_MIN_BPS, bps);
    }

    public static boolean isEnableHardwareEncode(Context context) {
        // Hardware encoding and decoding default to on, unlike most flags here.
        return store(context).getBoolean(KEY_HARDWARE_ENCODE, true);
    }

    public static void setEnableHardwareEncode(Context context, boolean enable) {
        store(context).putBoolean(KEY_HARDWARE_ENCODE, enable);
    }

    public static boolean isEnableHardwareDecode(Context context) {
        return store(context).getBoolean(KEY_HARDWARE_DECODE, true);
    }

    public static void setEnableHardwareDecode(Context context, boolean enable) {
        store(context).putBoolean(KEY_HARDWARE_DECODE, enable);
    }

    public static boolean isEnableRetouch(Context context) {
        return store(context).getBoolean(KEY_RETOUCH, false);
    }

    public static void setEnableRetouch(Context context, boolean enable) {
        store(context).putBoolean(KEY_RETOUCH, enable);
    }

    /**
     * True means TCP transfer is on; the default is false.
     */
    public static boolean getTCPTransferMode(Context context) {
        return store(context).getBoolean(KEY_TCP_TRANSFER, false);
    }

    public static void setTCPTransferMode(Context context, boolean useTcp) {
        store(context).putBoolean(KEY_TCP_TRANSFER, useTcp);
    }

    public static boolean isEnableDebugMode(Context context) {
        return store(context).getBoolean(KEY_DEBUG_MODE, false);
    }

    public static void setEnableDebugMode(Context context, boolean enable) {
        store(context).putBoolean(KEY_DEBUG_MODE, enable);
    }

    /**
     * Same setting as setDefaultFullPreview.
     */
    public static boolean isEnableFullScreen(Context context) {
        return store(context).getBoolean(KEY_FULL_PREVIEW, false);
    }

    public static void setDefaultFullPreview(Context context, boolean enable) {
        store(context).putBoolean(KEY_FULL_PREVIEW, enable);
    }

    public static boolean isEnableSmallWindow(Context context) {
        return store(context).getBoolean(KEY_SMALL_WINDOW, false);
    }

    public static void setEnableSmallWindow(Context context, boolean enable) {
        store(context).putBoolean(KEY_SMALL_WINDOW, enable);
    }

    public static boolean isEnableMic(Context context) {
        // The mic defaults to on.
        return store(context).getBoolean(KEY_MIC, true);
    }

    public static void setEnableMic(Context context, boolean enable) {
        store(context).putBoolean(KEY_MIC, enable);
    }

    /**
     * Only the setter of this key is here.
     */
    public static void setEnableSpeaker(Context context, boolean enable) {
        store(context).putBoolean(KEY_SPEAKER, enable);
    }

    public static boolean isEnableCamera(Context context) {
        // Defaults to off; only the getter of this key is here.
        return store(context).getBoolean(KEY_CAMERA, false);
    }

    public static boolean getDXBNotifiability(Context context) {
        return store(context).getBoolean(KEY_DXB_NOTIFIABILITY, false);
    }

    public static boolean isNeedSettingHint(Context context) {
        // Defaults to true, so the hint counts as needed until setNeedSettingHint(context, false)
        // is called.
        return store(context).getBoolean(KEY_NEED_SETTING_HINT, true);
    }

    public static void setNeedSettingHint(Context context, boolean need) {
        store(context).putBoolean(KEY_NEED_SETTING_HINT, need);
    }

    /**
     * 0 = not answered yet, 1 = agreed, 2 = refused.
     */
    public static int getPrivacyProtocolHandleState(Context context) {
        // Defaults to 0, so a fresh install counts as not answered yet.
        return store(context).getInt(KEY_PRIVACY_PROTOCOL, 0);
    }

    public static void setPrivacyProtocolHandleState(Context context, int state) {
        // Stores any int as given; values outside 0 to 2 come back unchanged.
        store(context).putInt(KEY_PRIVACY_PROTOCOL, state);
    }

    public static String getDeviceToken(Context context) {
        // Returns an empty string rather than null when no token has been saved.
        return store(context).getString(KEY_DEVICE_TOKEN, "");
    }

    public static void setDeviceToken(Context context, String deviceToken) {
        store(context).putString(KEY_DEVICE_TOKEN, deviceToken);
    }

    /**
     * The floating window's position as "x|y".
     */
    public static void setFloatLocation(Context context, String location) {
        // The string is stored as given; it is not parsed or checked here.
        store(context).putString(KEY_FLOAT_LOCATION, location);
    }
}
