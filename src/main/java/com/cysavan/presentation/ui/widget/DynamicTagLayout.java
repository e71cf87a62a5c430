/*
 * Lays out a single row of tag labels and stops once the row is full, ending it with a clipped tag
 * or a preview_tag marker. setTags clears the row, builds a styled TextView for each non-empty
 * string and sums the widths against the layout's measured width. mAddView attaches each view and
 * applies margins, padding and background. The colour, size, margin and padding setters only store
 * values that the next setTags call reads, so they must be called before it. setTags needs a
 * finished measure pass, since it reads getMeasuredWidth.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cysavan.miriren.R;
import com.cysavan.publiclib.utils.DensityUtil;

import java.util.List;

public class DynamicTagLayout extends LinearLayout {

    private Context mContext;
    private int marginLeft;
    private int marginRight;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    @ColorInt
    private int textColor;
    /**
     * In sp, because TextView.setTextSize(float) takes scaled pixels.
     */
    private float textSize = 13;

    public DynamicTagLayout(Context context) {
        this(context, null);
    }

    public DynamicTagLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        setGravity(Gravity.CENTER_VERTICAL);
        paddingLeft = paddingRight = DensityUtil.dp2px(mContext, 8);
        marginRight = DensityUtil.dp2px(mContext, 8);
        textColor = ContextCompat.getColor(mContext, R.color.gray_color_level_4);
    }

    private TextView initTextView(String content) {
        TextView textView = new TextView(mContext);
        textView.setText(content);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        return textView;

    }

    /**
     * Adds the view first so the layout creates LinearLayout params for it, which are then cast
     * and edited. The last tag gets no right margin, so nothing trails the row.
     */
    private void mAddView(TextView textView, Boolean isLast) {
        addView(textView);
        LinearLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.setMargins(marginLeft, 0, isLast ? 0 : marginRight, 0);

        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_tag_unselected);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(params);
    }

    /**
     * 设置tag左边的间距
     */
    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    /**
     * 设置tag之间的间距
     */
    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * These tag padding setters are separate from the layout's own padding, which setTags reads
     * through getPaddingLeft and getPaddingRight.
     */
    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /**
     * 设置tag内文字左侧的间距
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setTags(List<String> tagList) {
        removeAllViews();
        if (tagList == null || tagList.size() == 0) {
            return;
        }
        int totalMeasuredWidth = getMeasuredWidth(); //这个View控件的最大宽度
        // The running width starts from the layout's own horizontal padding and grows by each
        // tag's content width, left margin and right margin.
        int realWidth = getPaddingLeft() + getPaddingRight();
        //循环遍历标签集合
        for (int i = 0; i < tagList.size(); i++) {
            // Blank entries are skipped without adding a child.
            if (TextUtils.isEmpty(tagList.get(i))) {
                continue;
            }
            //生成TextView控件
            TextView textView = initTextView(tagList.get(i));
            //测量TextView控件的宽度
            TextPaint paint = textView.getPaint();
            int tvContentWidth = (int) (paint.measureText(tagList.get(i)) + paddingLeft + paddingRight);
            int tvTotalWidth = tvContentWidth + marginLeft;
            realWidth += tvTotalWidth + marginRight;
            // The overflow test leaves out this tag's trailing margin and reserves room for the
            // marker. Example: a width of 300, tag padding of 16+16, a right margin of 16 and a
            // marker of 20. A first tag measuring 100 gives 148 with a check of 152, so it fits. A
            // second tag measuring 150 brings the sum to 346 with a check of 350, which overflows.
            if (realWidth - marginRight + paint.measureText(String.format(getResources().getString(R.string.preview_tag), "")) > totalMeasuredWidth) {
                // This equals the running width before this tag; in the example, 300 - 148 = 152.
                int canUseWidth = totalMeasuredWidth - (realWidth - tvContentWidth - marginLeft - marginRight);
                int cantUseWidth = (int) (paint.measureText(String.format(getResources().getString(R.string.preview_tag), "")) + paddingLeft + paddingRight + marginRight);
                // If there is too little space for even the marker, the marker is appended to the
                // previous tag instead.
                if (canUseWidth < cantUseWidth) {
                    // Takes the last child added, which is null when no tag was added yet, so
                    // nothing is labelled then.
                    TextView tmp = (TextView) getChildAt(getChildCount() - 1);
                    if (tmp != null) {
                        tmp.setText(String.format(getResources().getString(R.string.preview_tag), tmp.getText()));
                    }
                    break;
                } else if (canUseWidth < cantUseWidth + paint.measureText("我")) {
                    textView.setText(String.format(getResources().getString(R.string.preview_tag), ""));
                    mAddView(textView, true);
                    break;
                }
                // Otherwise, as in the example (152 against 68, and 68 plus one character), the
                // tag is cut to the remaining width and ellipsized.
                textView.setWidth(canUseWidth);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                mAddView(textView, true);
                break;
            }

            // isLast compares against the end of the list, so a tag followed only by empty entries
            // keeps its right margin.
            Boolean isLast = i == tagList.size() - 1;
            mAddView(textView, isLast);
        }
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
