/*
 * Shows and hides the soft keyboard through the system InputMethodManager. Opening needs the field
 * to take focus first. Closing needs a window token, which comes from the focused view or else
 * from the window's decor view.
 */
package com.cysavan.publiclib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EmoticonsKeyboardUtils {

    public static void openSoftKeyboard(EditText editText) {
        // The field is made focusable first, because requestFocus does nothing on a view that
        // can't take focus, and showSoftInput acts on the view that holds input focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard of the activity's focused view; does nothing for other contexts.
     */
    public static void closeSoftKeyboard(Context context) {
        if (!(context instanceof Activity)) return;
        View focus = ((Activity) context).getCurrentFocus();
        // With nothing focused, the decor view still gives the window's token, so the keyboard is
        // hidden anyway.
        View view = focus != null ? focus : ((Activity) context).getWindow().getDecorView();
        closeSoftKeyboard(view);
    }

    public static void closeSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
