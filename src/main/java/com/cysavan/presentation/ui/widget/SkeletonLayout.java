/*
 * Covers a list with one of three states built in code (a spinner, an image with text for empty, a
 * tappable error text for retry) or hides itself for content. Every show method goes through
 * show(), which makes the chosen child and the layout visible and the others gone, or the whole
 * layout gone for content. A tap on the retry text goes to the listener if one is set. It starts
 * in the content state, so it stays hidden until a state is asked for.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysavan.miriren.R;

/**
 * A cover over a list while it has nothing to show: loading, empty (image and text) or failed
 * (tap to retry). Showing the content hides the cover.
 */
public class SkeletonLayout extends FrameLayout {

    /**
     * Implemented by the screen to reload after a failure.
     */
    public interface OnSkeletonListener {
        void onSkeletonRetry();
    }

    private final ProgressBar mLoading;
    private final LinearLayout mEmpty;
    private final ImageView mEmptyImage;
    private final TextView mEmptyText;
    private final TextView mRetry;
    private OnSkeletonListener mListener;

    public SkeletonLayout(Context context) {
        this(context, null);
    }

    public SkeletonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clickable so touches on the cover are consumed and do not reach the list below.
        setClickable(true);
        mLoading = new ProgressBar(context);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mEmpty = new LinearLayout(context);
        mEmpty.setOrientation(LinearLayout.VERTICAL);
        mEmpty.setGravity(Gravity.CENTER_HORIZONTAL);
        mEmptyImage = new ImageView(context);
        mEmpty.addView(mEmptyImage);
        mEmptyText = new TextView(context);
        mEmptyText.setTextColor(Color.GRAY);
        mEmpty.addView(mEmptyText);
        addView(mEmpty, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mRetry = new TextView(context);
        mRetry.setText(R.string.label_request_error);
        mRetry.setTextColor(Color.GRAY);
        // Only the retry text reacts to taps; with no listener a tap does nothing.
        mRetry.setOnClickListener(v -> {
            if (mListener != null) mListener.onSkeletonRetry();
        });
        addView(mRetry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showSkeletonContent();
    }

    public void setOnSkeletonListener(OnSkeletonListener listener) {
        mListener = listener;
    }

    /**
     * resId is a drawable shown above the empty text; until it is set the image is blank.
     */
    public void setEmptyBg(int resId) {
        mEmptyImage.setImageResource(resId);
    }

    private void show(View shown) {
        // Null means content: the whole cover goes, and all three children are set gone as well.
        setVisibility(shown == null ? View.GONE : View.VISIBLE);
        mLoading.setVisibility(shown == mLoading ? View.VISIBLE : View.GONE);
        mEmpty.setVisibility(shown == mEmpty ? View.VISIBLE : View.GONE);
        mRetry.setVisibility(shown == mRetry ? View.VISIBLE : View.GONE);
    }

    public void showSkeletonLoading() {
        show(mLoading);
    }

    public void showSkeletonEmpty(String text) {
        mEmptyText.setText(text);
        show(mEmpty);
    }

    public void showSkeletonRetry() {
        show(mRetry);
    }

    public void showSkeletonContent() {
        show(null);
    }
}
