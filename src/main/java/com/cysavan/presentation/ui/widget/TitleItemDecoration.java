/*
 * Draws alphabetical section letters in a left-hand column of a vertical RecyclerView of contacts,
 * using the public mData list, whose indices must match the adapter's layout positions. onDraw
 * paints the letter beside the first item of each letter run, and onDrawOver paints a sticky
 * letter for the first visible item on top of everything. The sticky letter is pushed upward as
 * the next group arrives, and its letter is reported to an optional OnTitleChange listener on
 * every draw pass. Both passes share one Paint and one Rect, so each resets color and bounds
 * before use.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miriren.common.entity.proto.EntityOuterClass;
import com.cysavan.miriren.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TitleItemDecoration extends RecyclerView.ItemDecoration {

    private int leftWidth;
    private static int TITLE_BG_COLOR = Color.parseColor("#FFFFFF");
    private static int TITLE_TEXT_COLOR;
    /**
     * Must be filled by the caller; while it is empty, onDraw draws nothing and onDrawOver returns
     * early.
     */
    public List<EntityOuterClass.Entity.ContactInfo> mData = new ArrayList<>();
    private OnTitleChange mOnTitleChange = null;

    private Paint mPaint = new Paint();
    private Rect mBounds = new Rect();

    public TitleItemDecoration(Context context) {
        leftWidth = (int) context.getResources().getDimension(R.dimen.contact_item_margin_left);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        // The text color is static, so the most recently constructed instance sets it for every
        // instance.
        TITLE_TEXT_COLOR = context.getResources().getColor(R.color.color_accent);
        mPaint.setTextSize(px);
        mPaint.setAntiAlias(true);
    }

    public List<EntityOuterClass.Entity.ContactInfo> getContactList() {
        return mData;
    }


    @Override
    public void onDraw(@NotNull Canvas c, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int count = parent.getChildCount();
        if (mData.size() < 1) return;
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int position = params.getViewLayoutPosition();
            // Position 0 always gets a letter; any later position gets one only when its letter
            // differs from the previous item's, compared case-sensitively.
            if (position > -1) {
                if (position == 0) {
                    drawTitle(c, view, position);
                } else if (position < mData.size() && mData.get(position).getLetter()!= null && !mData.get(position).getLetter().equals(mData.get(position - 1).getLetter())) {
                    drawTitle(c, view, position);
                }
            }
        }
    }

    private void drawTitle(Canvas c, View view, int position) {
        mPaint.setColor(TITLE_TEXT_COLOR);
        if (mData.get(position) == null || mData.get(position).getLetter() == null) {
            return;
        }

        mPaint.getTextBounds(mData.get(position).getLetter().toUpperCase(), 0, mData.get(position).getLetter().length(), mBounds);
        // Centers the text in the column, e.g. leftWidth 60 and text width 20 give x = 20.
        int x = (leftWidth - mBounds.width()) / 2;
        // The baseline sits about halfway down the item, e.g. top 100, height 80 and text height
        // 20 give 150.
        c.drawText(mData.get(position).getLetter().toUpperCase(), x, view.getTop() + (mBounds.height() + view.getHeight()) / 2, mPaint);

    }

    @Override
    public void onDrawOver(@NotNull Canvas c, RecyclerView parent, @NotNull RecyclerView.State state) {
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (position == -1 || position >= mData.size()) return;

        String letter = mData.get(position).getLetter();
        if (letter == null) return;
        letter = letter.toUpperCase();
        View child = parent.findViewHolderForLayoutPosition(position).itemView;

        boolean flag = false;
        int child_top = child.getTop();
        // 是否正在切换效果
        if ((position + 1) < mData.size() && letter != null && !letter.equals(mData.get(position + 1).getLetter().toUpperCase()) && child_top < 0) {
            flag = true;
            c.save();
            c.translate(0, child.getTop());
        }
        //绘制悬浮条目的背景
        mPaint.setColor(TITLE_BG_COLOR);
        // Opaque background hides the inline letter drawn underneath by onDraw.
        c.drawRect(0, parent.getPaddingTop(), leftWidth, parent.getChildAt(0).getHeight(), mPaint);
        //绘制悬浮条目的字母
        mPaint.setColor(TITLE_TEXT_COLOR);
        if (letter != null) {
            mPaint.getTextBounds(letter, 0, letter.length(), mBounds);
        }
        int x = (leftWidth - mBounds.width()) / 2;
        c.drawText(letter, x, (parent.getChildAt(0).getHeight() + mBounds.height()) / 2, mPaint);

        // Restores only when save was called, keeping save and restore paired.
        if (flag) {
            c.restore();
        }
        if (mOnTitleChange != null) {
            mOnTitleChange.titleChange(letter);
        }

    }

    public void setOnTitleChange(OnTitleChange onTitleChange) {
        this.mOnTitleChange = onTitleChange;
    }

    public interface OnTitleChange {
        void titleChange(String tag);
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // No space is reserved, so the letter column overlaps the left edge of each item view.
        outRect.set(0, 0, 0, 0);
    }
}
