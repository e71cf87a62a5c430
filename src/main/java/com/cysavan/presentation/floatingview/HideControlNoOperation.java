/*
 * Runs an inactivity countdown: if it is not reset within the timeout, a handler message calls the
 * callback's exitApp. Starting or resetting cancels any pending run before posting again, so only
 * one countdown is pending; ending cancels it.
 */
package com.cysavan.presentation.floatingview;

import android.os.Handler;
import android.os.Message;

import com.miriren.common.utils.XLog;
import com.cysavan.presentation.floatingview.callback.NoOperationCallback;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class HideControlNoOperation {
    public static final int MSG_QUIT_SERVICE = 1;

    /**
     * Delay in milliseconds, 60000 ms being 60 seconds.
     */
    private final long timeout = 60000;

    private final HideHandler mHideHandler;

    public HideControlNoOperation(NoOperationCallback callback) {
        mHideHandler = new HideHandler(callback);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes through a message so exitApp runs in handleMessage on the handler's thread.
            mHideHandler.obtainMessage(MSG_QUIT_SERVICE).sendToTarget();
        }
    };

    public static class HideHandler extends Handler {
        /**
         * Held weakly so a pending timer does not keep the callback alive; if it has been
         * collected, the timeout is ignored.
         */
        private final WeakReference<NoOperationCallback> mCallback;

        /**
         * The no-argument Handler constructor binds to the current thread's Looper, so this must
         * be built on a looper thread.
         */
        public HideHandler(NoOperationCallback callback) {
            mCallback = new WeakReference<NoOperationCallback>(callback);
        }

        @Override
        public void handleMessage(@NotNull Message message) {
            switch (message.what) {
                case MSG_QUIT_SERVICE:
                    NoOperationCallback callback = mCallback.get();
                    if (callback != null) {
                        XLog.i("HideControlNoOperation", "no operation timeout exitApp");
                        callback.exitApp();
                    }
                    break;
            }
        }
    }

    public void startHideTimer() {
        mHideHandler.removeCallbacks(hideRunnable);
        mHideHandler.postDelayed(hideRunnable, timeout);
    }

    public void endHideTimer() {
        mHideHandler.removeCallbacks(hideRunnable);
    }

    public void resetHideTimer() {
        mHideHandler.removeCallbacks(hideRunnable);
        mHideHandler.postDelayed(hideRunnable, timeout);
    }
}
