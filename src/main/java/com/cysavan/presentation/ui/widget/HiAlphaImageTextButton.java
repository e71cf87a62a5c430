/*
 * Builds a vertical, centered, clickable button with an image above a single-line title, sized and
 * filled from styled attributes when inflated. Every constructor leads into init, which creates
 * both child views, reads the attributes and turns on press alpha through a helper that is created
 * lazily. Background setters are sent to the image, not the layout. Enabled and pressed changes go
 * to the helper, and enabling also switches the title colour.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.cysavan.miriren.R;
import com.cysavan.presentation.utils.QMUIAlphaViewHelper;

public class HiAlphaImageTextButton extends LinearLayout {

    /**
     * img and tvTitle stay null until init runs, which is after the superclass constructor, so
     * every setter checks for null.
     */
    private ImageView img;
    private TextView tvTitle;
    /**
     * These defaults are in dp (sp for the text size); init replaces them with pixel values, e.g.
     * 30dp becomes 60px at density 2.
     */
    private int imgPadding = 4;
    private int imgWidth = 30;
    private int imgHeight = 30;
    private int titleTextSize = 10;
    private int titleTextColor = Color.WHITE;

    public HiAlphaImageTextButton(Context context) {
        this(context, null);
    }

    public HiAlphaImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiAlphaImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private QMUIAlphaViewHelper mAlphaViewHelper;

    /**
     * The helper is created on the first call, so the calls made from init during construction
     * still get one.
     */
    private QMUIAlphaViewHelper getAlphaViewHelper() {
        if (mAlphaViewHelper == null) {
            mAlphaViewHelper = new QMUIAlphaViewHelper(this);
        }
        return mAlphaViewHelper;
    }

    private void init(Context context, AttributeSet attrs) {
        tvTitle = new TextView(context);
        img = new ImageView(context);
        // Attribute indices within R.styleable.MyAlphaImageText
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyAlphaImageText);
        // getDimension returns pixels; the dp default is converted by display density and the cast
        // truncates, so 4dp at density 1.5 gives 6px.
        imgPadding = (int) typedArray.getDimension(2,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgPadding, getResources().getDisplayMetrics()));
        imgWidth = (int) typedArray.getDimension(3,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgWidth, getResources().getDisplayMetrics()));
        imgHeight = (int) typedArray.getDimension(1,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgHeight, getResources().getDisplayMetrics()));
        img.setImageResource(typedArray.getResourceId(0, 0));
        LayoutParams layoutParams = new LayoutParams(imgWidth, imgHeight);
        // The bottom margin puts imgPadding pixels between the image and the title added below it.
        layoutParams.setMargins(0, 0, 0, imgPadding);
        addView(img, layoutParams);

        tvTitle.setText(typedArray.getString(4));
        tvTitle.setTextColor(typedArray.getColor(5, titleTextColor));
        // The sp default scales with the user's font setting; the size is then applied in raw
        // pixels so it is not scaled a second time.
        titleTextSize = (int) typedArray.getDimension(6,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleTextSize, getResources().getDisplayMetrics()));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(tvTitle);
        // Recycled only after the last attribute read.
        typedArray.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        setClickable(true);
        setChangeAlphaWhenPress(true);
        setChangeAlphaWhenDisable(false);

    }

    /**
     * Shows the drawable in the image instead of the layout, so this method never sets a
     * background on the layout itself.
     */
    @Override
    public void setBackground(Drawable background) {
        if(img != null) img.setImageDrawable(background);
    }

    @Override
    public void setBackgroundResource(@DrawableRes int backgroundResource) {
        if(img != null) img.setImageResource(backgroundResource);
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getAlphaViewHelper().onEnabledChanged(this, enabled);
        // This colour replaces any title colour from the attributes; init never calls setEnabled,
        // so these colours appear only after setEnabled is first called.
        if (enabled) {
            setTvTitleColor(R.color.workspace_item_enable_color);
        } else {
            setTvTitleColor(R.color.workspace_item_disable_color);
        }
    }

    public void setImageResource(int resId) {
        if(img != null) img.setImageResource(resId);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaViewHelper().onPressedChanged(this, pressed);
    }

    public void setTvTitle(@StringRes int title) {
        if(tvTitle != null) tvTitle.setText(title);
    }

    public void setTvTitle(String title) {
        if(tvTitle != null) tvTitle.setText(title);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it against the current context.
     */
    public void setTvTitleColor(int colorResId) {
        if(tvTitle != null) tvTitle.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

}
