/*
 * Turns raw key down and up events into single-click, double-click, long-press and long-press-end
 * callbacks. dispatchKeyEvent is the entry point. A down event arms a long-press timer. An up
 * event cancels that timer, then either ends a long press or opens or completes a double-click
 * window. Both timers run as Runnables on mHandler. The gesture flags are static, so all instances
 * share them, and three held-key flags are also kept for the listed key codes.
 */
package com.drasarex.inspection_module.utils;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

public class A928KeyUtil {
    public Context mContext;
    /**
     * Each is set on a down event of its matching key code; all three are reset together on a down
     * event of one of those keys once all three are set.
     */
    private boolean isVolumeDown = false;
    private boolean isVolumeUp = false;
    private boolean isMenu = false;

    public static int A928KEYCODE_MARK = 2;
    public static int A928KEYCODE_RECORE = 3;
    public static int A928KEYCODE_CENTER = 1;

    /**
     * Key code of the last first-down event; any event with another code cancels a pending long
     * press and drops a half-made double click.
     */
    private int currentKeyCode = 0;
    /**
     * isLongClick tells the next up event that a long press has already fired, so that up reports
     * the end of the long press instead of a click.
     */
    private static Boolean isLongClick = false;
    private static Boolean isDoubleClick = false;

    private static final int LONG_PRESS_DURATION = 1000;
    private static final int DOUBLE_CLICK_INTERNAL = 500;

    private ClickCallback clickCallback;

    public interface ClickCallback { // 添加回调接口
        void onDoubleClick(int keyCode);

        void onLongPressed(int keyCode);

        void onLongPressedEnd(int keyCode);

        void onSignalClick(int keyCode);
    }

    public CheckForLongPress mPendingCheckForLongPress = null;  // 按下定时器
    public CheckForDoublePress mPendingCheckForDoublePress = null; // 双击判断定时器

    public A928KeyUtil(Context context) {
        mContext = context;
    }

    /**
     * Only the first down of a press (repeatCount 0) arms the timer, so auto-repeat downs while
     * the key is held do not push it back; one Runnable is reused for every key.
     */
    private void checkForLongClick(KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        int keyCode = event.getKeyCode();

        if (repeatCount == 0) {
            currentKeyCode = keyCode;
            if (mPendingCheckForLongPress == null) {
                mPendingCheckForLongPress = new CheckForLongPress();
            }
            mPendingCheckForLongPress.setKeycode(event.getKeyCode());
            mHandler.postDelayed(mPendingCheckForLongPress, LONG_PRESS_DURATION);
        }
    }

    private void removeDoublePressCallback() {
        if (mPendingCheckForDoublePress != null) {
            mHandler.removeCallbacks(mPendingCheckForDoublePress);
        }
    }

    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    /**
     * Worked case: a down at 0 ms posts the long press for 1000 ms, and an up at 200 ms cancels it
     * and opens a double-click window until 700 ms. With no second up by then, the Runnable
     * reports a single click. A second up at 500 ms instead reports a double click, and the
     * Runnable later finds the flag cleared and does nothing.
     */
    private void checkForDoubleClick(KeyEvent event) {
        // 双击只能是在有按下事件的基础上，双击后如果没有执行长按，那么就是要执行单击
        removeLongPressCallback();
        if (isLongClick) { // 如果长按刚刚结束，那么解除长按对双击的抑制行为
            isLongClick = false;
            longPressedEnd(event.getKeyCode());
            return;
        }
        if (!isDoubleClick) { // 如果认定未双击，尝试认定双击，设定有效时间内重复点击的机会
            isDoubleClick = true;
            if (mPendingCheckForDoublePress == null) {
                mPendingCheckForDoublePress = new CheckForDoublePress();
            }
            mPendingCheckForDoublePress.setKeycode(event.getKeyCode());
            mHandler.postDelayed(mPendingCheckForDoublePress, DOUBLE_CLICK_INTERNAL);
        } else { // 已经认定为双击，那么直到按下为止都是双击的有效时间长度，因此单独判断抬起时间即可
            // The posted double-press Runnable stays scheduled; clearing the flag is what makes it
            // skip the single click when it runs.
            isDoubleClick = false;
            doublePress(event.getKeyCode());
        }
    }

    public class CheckForDoublePress implements Runnable {  // 双击判定，超时仍无第二次点击则按单击处理
        public int currentKeycode = 0;  // 当前按键

        @Override
        public void run() {
            if (isDoubleClick) {
                singleClick(currentKeycode);
            }
            isDoubleClick = false;
        }

        public void setKeycode(int keycode) {  // 设置当前按键
            this.currentKeycode = keycode;
        }
    }

    public class CheckForLongPress implements Runnable {  // 长按判定
        public int currentKeycode = 0;  // 当前按键

        @Override
        public void run() {
            isLongClick = true;
            longPress(currentKeycode);
        }

        public void setKeycode(int keycode) {  // 设置当前按键
            this.currentKeycode = keycode;
        }
    }

    /**
     * The no-argument constructor binds it to the Looper of the thread that builds this object, so
     * every timer callback runs on that thread.
     */
    public Handler mHandler = new Handler(); // 回调的handler

    public void dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();

        if (currentKeyCode != keycode) {  // 如果不是当前点击按键，则重置长按双击判定
            removeLongPressCallback();
            isDoubleClick = false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {  // 按下事件
            checkForLongClick(event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {  // 抬起事件
            checkForDoubleClick(event);
        }

        if (keycode == A928KEYCODE_RECORE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isVolumeDown = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                isVolumeDown = false;
            }
        } else if (keycode == A928KEYCODE_MARK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isVolumeUp = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                isVolumeUp = false;
            }
        } else if (keycode == A928KEYCODE_CENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isMenu = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                isMenu = true;
            }
        }

        if (isVolumeDown && isVolumeUp && isMenu) { // 组合按键时的情况处理
            if ((keycode == A928KEYCODE_MARK || keycode == A928KEYCODE_RECORE || keycode == A928KEYCODE_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                isVolumeDown = false;
                isVolumeUp = false;
                isMenu = false;
            }
        }
    }

    /**
     * With no callback set, gestures are still tracked, but each reporting method skips the call.
     */
    public void setClickCallback(ClickCallback callback) { // 注册回调接口
        this.clickCallback = callback;
    }

    private void doublePress(int keyCode) { // 将回调接口得到的数据用户使用
        if (this.clickCallback != null) {
            this.clickCallback.onDoubleClick(keyCode);
        }
    }

    private void longPress(int keyCode) { // 将回调接口得到的数据用户使用
        if (this.clickCallback != null) {
            this.clickCallback.onLongPressed(keyCode);
        }
    }

    private void longPressedEnd(int keyCode) { // 将回调接口得到的数据用户使用
        if (this.clickCallback != null) {
            this.clickCallback.onLongPressedEnd(keyCode);
        }
    }

    private void singleClick(int keyCode) { // 将回调接口得到的数据用户使用
        if (this.clickCallback != null) {
            this.clickCallback.onSignalClick(keyCode);
        }
    }


}
