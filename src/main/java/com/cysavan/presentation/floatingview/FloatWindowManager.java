/*
 * Keeps one floating view with its window parameters and shows or hides it as a system overlay.
 * createFloatWindow must run first to store the view, the parameters and the WindowManager; show
 * adds the view and hide removes it. pause hides the view and sets a flag that blocks show until
 * resume clears it. removeFloatWindowManager removes the view and clears both flags. Hiding also
 * stops an active live push.
 */
package com.cysavan.presentation.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.livepush.LivePushManager;
import com.cysavan.presentation.floatingview.view.BaseFloatView;

public class FloatWindowManager {

    private static final String TAG = "FloatWindowManager";

    private FloatWindowManager() {
    }

    /**
     * The holder idiom creates the instance on first call, and class initialisation makes that
     * creation thread-safe.
     */
    public static FloatWindowManager getInstance() {
        return FloatWindowManager.SingletonHolder.instance;
    }

    public static class SingletonHolder {
        public static final FloatWindowManager instance = new FloatWindowManager();

        private SingletonHolder() {
        }
    }

    private BaseFloatView mFloatLayout;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    private static boolean mHasShown = false;
    private static boolean mHasPause = false;

    /**
     * Cached from the first context passed in; later contexts are ignored.
     */
    private WindowManager getWindowManager(Context context) {
        if(mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public void createFloatWindow(Context context, BaseFloatView floatLayout, WindowManager.LayoutParams layoutParams) {
        XLog.i(TAG, "createFloatWindow");
        mWindowManager = getWindowManager(context);
        mWmParams = layoutParams;
        mFloatLayout = floatLayout;
        //设置WindowManager的type，有TYPE_PHONE、TYPE_SYSTEM_ALERT、TYPE_TOAST等常量值
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
            // the system alert type.
            mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }else {
            mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // 设置参数
        mWmParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the view reach windows behind it, and NOT_FOCUSABLE
        // leaves key input with the underlying app.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mFloatLayout.setParams(mWmParams);
    }

    public BaseFloatView getFloatView() {
        return mFloatLayout;
    }

    public void hide() {
        XLog.i(TAG, "hide isShow: " + mHasShown);
        // No-op when not shown; the shown flag is cleared even if the view or manager is missing.
        if(mHasShown) {
            if (LivePushManager.getInstance().isInPush()) {
                LivePushManager.getInstance().stopPush(false);
            }
            if (mFloatLayout != null && mWindowManager != null) {
                mFloatLayout.setIsShowing(false);
                // Removes the view synchronously rather than waiting for the next layout pass.
                mWindowManager.removeViewImmediate(mFloatLayout);
            }
            mHasShown = false;
        }
    }

    public void pause() {
        XLog.i(TAG, "pause isShow: " + mHasShown);
        if (mHasShown) {
            // hide does not clear this flag, so later show calls are refused until resume.
            mHasPause = true;
            hide();
        }
    }

    public void removeFloatWindowManager() {
        XLog.i(TAG, "removeFloatWindowManager");
        boolean isAttachedToWindow = true;
        // isAttachedToWindow exists from API 19; below that the view is assumed attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mFloatLayout != null) {
            isAttachedToWindow = mFloatLayout.isAttachedToWindow();
        }
        if (mHasShown && isAttachedToWindow) {
            if (mWindowManager!=null) {
                mWindowManager.removeView(mFloatLayout);
            }
        }
        mHasShown = false;
        mHasPause = false;
    }

    public void resume() {
        XLog.i(TAG, "resume isPause: " + mHasPause);
        // Only acts after pause; the pause flag must be cleared first because show refuses while
        // it is set.
        if (mHasPause) {
            mHasPause = false;
            mHasShown = false;
            show();
        }
    }

    public void show() {
        XLog.i(TAG, "show isShow: "+ mHasShown + "; isPause: " + mHasPause);
        // Ignored when already shown or paused; the shown flag is set even when the view or
        // manager is missing, so further show calls do nothing until hide.
        if (!mHasShown && !mHasPause) {
            if (mFloatLayout != null && mWindowManager != null) {
                XLog.i(TAG, "addView mFloatLayout");
                mFloatLayout.setIsShowing(true);
                mWindowManager.addView(mFloatLayout, mWmParams);
            }
            mHasShown = true;
        }
    }

}
