/*
 * Gives the app one singleton through which code can show, hide, pause or resume a floating view
 * without holding a reference to it. The view side registers a FloatControlCallBack, and each
 * command is logged and then forwarded to that callback if it still exists.
 */
package com.cysavan.presentation.floatingview;

import android.util.Log;

import com.cysavan.presentation.floatingview.callback.FloatControlCallBack;

import java.lang.ref.WeakReference;

public class FloatActionController {
    private final static String TAG = "FloatActionController";
    private FloatActionController() {
    }

    /**
     * A weak reference does not keep the registered callback alive, so once it is
     * garbage-collected every command silently does nothing.
     */
    private WeakReference<FloatControlCallBack> mFloatControlCallBack;

    /**
     * The nested holder class is initialised on the first getInstance call, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class LittleMonkProviderHolder {
        private static final FloatActionController sInstance = new FloatActionController();
    }

    public static FloatActionController getInstance() {
        return LittleMonkProviderHolder.sInstance;
    }

    /**
     * Only one callback is kept, and a new registration replaces the previous one.
     */
    public void registerCallLittleMonk(FloatControlCallBack callLittleMonk) {
        this.mFloatControlCallBack = new WeakReference<FloatControlCallBack>(callLittleMonk);
    }

    public void show() {
        Log.i(TAG, "FloatActionController show");
        // Both checks are needed: before any registration the reference is null, and after
        // collection get() returns null.
        if (mFloatControlCallBack != null && mFloatControlCallBack.get() != null) {
            mFloatControlCallBack.get().show();
        }
    }

    public void hide() {
        Log.i(TAG, "FloatActionController hide");
        if (mFloatControlCallBack != null && mFloatControlCallBack.get() != null) {
            mFloatControlCallBack.get().hide();
        }
    }

    public void pause() {
        Log.i(TAG, "FloatActionController pause");
        if (mFloatControlCallBack != null && mFloatControlCallBack.get() != null) {
            mFloatControlCallBack.get().pause();
        }
    }

    public void resume() {
        Log.i(TAG, "FloatActionController resume");
        if (mFloatControlCallBack != null && mFloatControlCallBack.get() != null) {
            mFloatControlCallBack.get().resume();
        }
    }

}
