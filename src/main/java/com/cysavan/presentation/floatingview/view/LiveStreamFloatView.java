/*
 * Shows a live-stream status as a label whose left compound drawable is tinted red or blue, beside
 * a background image running a scale animation. updateStatus packs the state and text into a
 * Message. FloatHandler applies it through setLiveState and setText on the Looper of the thread
 * that built the view.
 */
package com.cysavan.presentation.floatingview.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.cysavan.miriren.R;

import java.lang.ref.WeakReference;

public class LiveStreamFloatView extends BaseFloatView {
    private static final String TAG = "LiveStreamFloatView";
    /**
     * BaseFloatView's constructor runs initLayout before these initializers, so these null
     * assignments overwrite the views found there; setLiveState and setText therefore look the
     * label up again.
     */
    private AppCompatTextView mStatusText = null;
    private ImageView mFloatBg = null;
    /**
     * Created after initLayout, on the constructing thread's Looper, where handleMessage later
     * runs.
     */
    private FloatHandler mFloatHandler = new FloatHandler(this);

    public LiveStreamFloatView(Context context) {
        super(context);
    }

    @Override
    public void initLayout(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.float_livestream_layout, this);
        mStatusText = findViewById(R.id.tv_state);
        mFloatBg = findViewById(R.id.float_icon_bg);
        ScaleAnimation scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.scale);
        mFloatBg.startAnimation(scaleAnimation);
    }

    /**
     * 设置左上角小红点的颜色
     *
     * @param isLive 是否的直播
     */
    public void setLiveState(boolean isLive) {
        mStatusText = findViewById(R.id.tv_state);
        if (mStatusText != null) {
            // API 23 and above tint the drawable already on the label; older versions build a new
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isLive) {
                    TextViewCompat.setCompoundDrawableTintList(mStatusText, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.red_color)));
                } else {
                    TextViewCompat.setCompoundDrawableTintList(mStatusText, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.blue_color)));

                }
            } else {
                int size = getResources().getDimensionPixelSize(R.dimen.rtmp_state_shape_size);
                // mutate keeps the colour filter off other users of the same resource; explicit
                // bounds are needed because setCompoundDrawables uses the bounds as given.
                Drawable lineDrawableV7 = ResourcesCompat.getDrawable(getResources(), R.drawable.rtmp_state_shape, null).mutate();
                lineDrawableV7.setBounds(0, 0, size, size);
                if (isLive) {
                    // Red
                    lineDrawableV7.setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
                } else {
                    // Blue
                    lineDrawableV7.setColorFilter(0xff0000ff, PorterDuff.Mode.SRC_ATOP);
                }

                mStatusText.setCompoundDrawables(lineDrawableV7, null, null, null);
            }
        }
    }

    public void setText(String text) {
        mStatusText = findViewById(R.id.tv_state);
        if (mStatusText != null) {
            mStatusText.setText(text);
        }
    }


    public void updateStatus(boolean isLive, CharSequence msg) {
        // A what of 1 means live and 2 means not live, matching handleMessage; a null msg throws
        // here on the caller's thread.
        Message message = Message.obtain();
        if (isLive) {
            message.what = 1;
        } else {
            message.what = 2;
        }
        message.obj = msg.toString();
        mFloatHandler.sendMessage(message);
    }

    public static class FloatHandler extends Handler {
        /**
         * The weak reference lets the view be collected while messages are queued; such messages
         * are then ignored.
         */
        public WeakReference<LiveStreamFloatView> viewRef;

        public FloatHandler(LiveStreamFloatView floatView) {
            viewRef = new WeakReference<>(floatView);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other what is ignored.
            switch (msg.what) {
                case 1:
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().setLiveState(true);
                        viewRef.get().setText((String) msg.obj);
                    }
                    break;
                case 2:
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().setLiveState(false);
                        viewRef.get().setText((String) msg.obj);
                    }
                    break;
            }
        }
    }
}
