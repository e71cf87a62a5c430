/*
 * Created with with() and the bind calls, it swaps the bottom panel for the keyboard. with() makes
 * the window start with the keyboard hidden and resize when it opens. hideBottomLayout(true) pins
 * the content's height, hides the panel, opens the keyboard and frees the height 200 ms later, so
 * the content keeps its size while the window resizes.
 */
package com.cysavan.imui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Switches the chat screen's input area between the soft keyboard and the bottom panel without
 * the message list jumping.
 */
public class ChatUiHelper {
    private Activity mActivity;
    private View mContentLayout;
    private EditText mEditText;
    private View mBottomLayout;
    private InputMethodManager mInputManager;

    public static ChatUiHelper with(Activity activity) {
        ChatUiHelper helper = new ChatUiHelper();
        helper.mActivity = activity;
        helper.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return helper;
    }

    public ChatUiHelper bindContentLayout(View contentLayout) {
        mContentLayout = contentLayout;
        return this;
    }

    public ChatUiHelper bindEditText(EditText editText) {
        mEditText = editText;
        return this;
    }

    public ChatUiHelper bindBottomLayout(View bottomLayout) {
        mBottomLayout = bottomLayout;
        return this;
    }

    /**
     * Hides the bottom panel if it shows; with showSoftInput the keyboard takes its place while the
     * content keeps its height.
     */
    public void hideBottomLayout(boolean showSoftInput) {
        // isShown() is false when the panel or any parent isn't visible; then nothing happens, not
        // even the keyboard.
        if (mBottomLayout == null || !mBottomLayout.isShown()) {
            return;
        }
        if (showSoftInput) {
            // Needs a bound EditText: both the keyboard request and the delayed unlock use it.
            lockContentHeight();
            mBottomLayout.setVisibility(View.GONE);
            showSoftInput();
            unlockContentHeightDelayed();
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    public void hideSoftInput() {
        // Without a bound EditText the focused view's window is used; with no focus nothing is
        // hidden.
        if (mEditText != null) {
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } else if (mActivity.getCurrentFocus() != null) {
            mInputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        mEditText.requestFocus();
        // Posted so the request runs after the focus change is handled.
        mEditText.post(() -> mInputManager.showSoftInput(mEditText, 0));
    }

    private void lockContentHeight() {
        if (mContentLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();
        // Fixes the current pixel height; weight is zeroed because a LinearLayout would otherwise
        // stretch the view past it.
        params.height = mContentLayout.getHeight();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).weight = 0f;
        }
        mContentLayout.setLayoutParams(params);
    }

    /**
     * Gives the height back once the keyboard has come up.
     */
    private void unlockContentHeightDelayed() {
        if (mContentLayout == null) {
            return;
        }
        mEditText.postDelayed(() -> {
            // A LinearLayout child gets weight 1 and height 0 to share space again; other parents
            // get MATCH_PARENT.
            ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).weight = 1f;
                params.height = 0;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mContentLayout.setLayoutParams(params);
        }, 200L);
    }
}
