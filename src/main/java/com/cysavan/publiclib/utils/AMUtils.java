package com.cysavan.publiclib.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Screen and input helpers over PowerManager, KeyguardManager and InputMethodManager.
 */
public class AMUtils {

    /**
     * Focuses the field and opens the keyboard for it once it is laid out.
     */
    public static void onActive(Activity activity, EditText editText) {
        editText.requestFocus();
        // Posted so that the keyboard is asked for after the field has focus and is attached.
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    /**
     * Turns the screen on for a moment and lifts a keyguard that has no secure lock.
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock() {
        Context context = LeiaBoxUtils.getContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Acts only when the screen is off; an interactive screen is left as it is.
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "miriren:wakeup");
            // The timeout releases the lock after 10 s with no explicit release.
            wakeLock.acquire(10 * 1000L);
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A PIN, pattern or password lock is never lifted here.
        if (km != null && km.isKeyguardLocked() && !km.isKeyguardSecure()) {
            km.newKeyguardLock("miriren:unlock").disableKeyguard();
        }
    }
}
