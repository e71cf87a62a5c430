/*
 * init builds one Toast whose view is a styled TextView and keeps both in static fields. The show
 * overloads funnel into show(CharSequence), which moves to the main thread when needed and then
 * sets the text on that same view. init must run before any show, or checkInit throws an
 * IllegalStateException. Because the Toast and its TextView are reused, a new message replaces the
 * text of one still on screen.
 */
package com.cysavan.publiclib.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.cysavan.publiclib.toast.style.IToastStyle;

/**
 * One toast for the whole app, drawn in the style given to init; show may be called from any
 * thread and replaces the text of a toast still on screen.
 */
public final class ToastUtils {

    private static Toast sToast;
    private static TextView sMessageView;
    /**
     * Bound to the main looper, so a show from a background thread is posted to the thread the
     * toast's view belongs to.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void init(Application application, IToastStyle style) {
        float density = application.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(application);
        textView.setId(android.R.id.message);
        textView.setTextColor(style.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTextSize());
        // Style sizes are in dp and become pixels here. Example: 20 dp at density 2.0 gives 40 px,
        // and the cast drops any fraction.
        int paddingX = (int) (style.getPaddingHorizontal() * density);
        int paddingY = (int) (style.getPaddingVertical() * density);
        textView.setPadding(paddingX, paddingY, paddingX, paddingY);
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.getBackgroundColor());
        // The corner radius and, below, the y offset are scaled by density too; the text size is
        // passed as sp, so Android scales it.
        background.setCornerRadius(style.getCornerRadius() * density);
        textView.setBackground(background);

        Toast toast = new Toast(application);
        toast.setView(textView);
        toast.setGravity(style.getGravity(), 0, (int) (style.getYOffset() * density));
        toast.setDuration(Toast.LENGTH_SHORT);
        sMessageView = textView;
        sToast = toast;
    }

    public static Toast getToast() {
        return sToast;
    }

    public static void show(int resId) {
        checkInit();
        // checkInit runs first because sToast is dereferenced here; the string comes from the
        // toast view's context, which is the Application.
        show(sToast.getView().getContext().getString(resId));
    }

    /**
     * Shows the object's text; null shows nothing.
     */
    public static void show(Object object) {
        if (object != null) show(object.toString());
    }

    /**
     * Empty text shows nothing.
     */
    public static void show(CharSequence text) {
        checkInit();
        if (TextUtils.isEmpty(text)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            // The toast is shown later on the main thread, not before show returns.
            sHandler.post(() -> showNow(text));
        }
    }

    private static void showNow(CharSequence text) {
        sMessageView.setText(text);
        // Example: a message of 21 characters gets LENGTH_LONG, while one of exactly 20 stays
        // LENGTH_SHORT.
        sToast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        sToast.show();
    }

    private static void checkInit() {
        if (sToast == null) {
            throw new IllegalStateException("ToastUtils has not been initialized, call init first");
        }
    }
}
