/*
 * Draws an alphabetical index letter in a left strip beside a RecyclerView list of contact or
 * corporation items held in mData, taken from each item's name spell. onDraw paints the
 * upper-cased first letter beside position 0 and beside each item whose first letter differs from
 * the previous item's, through drawTitle. onDrawOver pins the first visible item's letter on a
 * background block at the top and shifts it up as the next letter group arrives. Both passes share
 * one Paint and one bounds Rect, and draw nothing until the caller fills mData; items of other
 * types get no letter.
 */
package com.cysavan.presentation.ui.widget.recyclerviewhelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miriren.common.entity.proto.EntityOuterClass;
import com.cysavan.miriren.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class TitleItemDecoration<T> extends RecyclerView.ItemDecoration {

    /**
     * Background color of the pinned letter block painted in onDrawOver.
     */
    private static int TITLE_BG_COLOR = Color.parseColor("#FFFFFF");//标题背景
    /**
     * Set from the color_accent resource by the constructor; being static, one value is shared by
     * every instance.
     */
    private static int TITLE_TEXT_COLOR;//标题字体颜色

    /**
     * Items indexed by layout position; the caller fills this list, and drawing stops at positions
     * it does not cover.
     */
    public List<T> mData = new ArrayList<>();

    /**
     * Width in pixels of the left strip, read from contact_item_margin_left; every letter is
     * centred horizontally within it.
     */
    private int leftWidth;
    private OnTitleChange mOnTitleChange = null;

    /**
     * Reused for both the background and the text, so its color is set before each draw; mBounds
     * receives the measured glyph bounds.
     */
    private Paint mPaint = new Paint();
    private Rect mBounds = new Rect();

    /**
     * Receives the full upper-cased spell of the first visible item each time onDrawOver draws its
     * pinned letter.
     */
    public interface OnTitleChange {
        void titleChange(String title);
    }

    public TitleItemDecoration(Context context) {
        leftWidth = (int) context.getResources().getDimension(R.dimen.contact_item_margin_left);
        // Converts 16sp to pixels; at a scaled density of 2.0 this gives 32.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        TITLE_TEXT_COLOR = ContextCompat.getColor(context, R.color.color_accent);
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
    }


    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // No extra space is reserved, so the letters are drawn over whatever room the item views
        // leave on their left.
        outRect.set(0, 0, 0, 0);
    }

    /**
     * 中间 画
     */
    @Override
    public void onDraw(@NotNull Canvas c, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();

        if (mData.size() < 1) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // A negative layout position means the view is not bound to an item, so it gets no
            // letter.
            int position = params.getViewLayoutPosition();

            if (position <= -1) {
                continue;
            }

            // The first item has no predecessor to compare with, so it always shows its letter.
            if (position == 0) {
                drawTitle(c, view, position);
                continue;
            }

            // Ends the whole pass, not just this child, once a child lies beyond the data.
            if (position >= mData.size()) {
                return;
            }

            // A letter is drawn where the first letter changes, e.g. "bob" after "anna" gives B ≠
            // A and draws B, while "ben" after "bob" draws nothing; the item at position - 1 is
            // cast to the same type.
            if (mData.get(position) instanceof EntityOuterClass.Entity.ContactBaseInfo) {
                EntityOuterClass.Entity.ContactBaseInfo nature = (EntityOuterClass.Entity.ContactBaseInfo) mData.get(position);
                EntityOuterClass.Entity.ContactBaseInfo beforeNature = (EntityOuterClass.Entity.ContactBaseInfo) mData.get(position - 1);

                String currentTag = nature.getNameSpell().toUpperCase(Locale.getDefault());
                String lastTag = beforeNature.getNameSpell().toUpperCase(Locale.getDefault());
                // An empty spell on either side skips this child instead of indexing an empty
                // array.
                if (currentTag.length() <= 0 || lastTag.length() <= 0) {
                    continue;
                }
                char firstChar = currentTag.toCharArray()[0];
                char lastFirstChar = lastTag.toCharArray()[0];


                if (position < mData.size() && nature.getNameSpell() != null && firstChar != lastFirstChar) {
                    drawTitle(c, view, position);
                }
            } else if (mData.get(position) instanceof EntityOuterClass.Entity.CorpInfo) {
                EntityOuterClass.Entity.CorpInfo nature = (EntityOuterClass.Entity.CorpInfo) mData.get(position);
                EntityOuterClass.Entity.CorpInfo beforeNature = (EntityOuterClass.Entity.CorpInfo) mData.get(position - 1);

                String currentTag = nature.getNameSpell().toUpperCase(Locale.getDefault());
                String lastTag = beforeNature.getNameSpell().toUpperCase(Locale.getDefault());
                if (currentTag.length() <= 0 || lastTag.length() <= 0) {
                    continue;
                }
                char firstChar = currentTag.toCharArray()[0];
                char lastFirstChar = lastTag.toCharArray()[0];


                if (position < mData.size() && nature.getNameSpell() != null && firstChar != lastFirstChar) {
                    drawTitle(c, view, position);
                }
            }

        }
    }


    /**
     * Centres the letter in the strip and on the row: with leftWidth 60, glyph width 20, view
     * height 100, glyph height 24 and view top 300, x is 20 and the baseline is (24 + 100) / 2 +
     * 300 = 362.
     */
    private void drawTitle(Canvas c, View view, int position) {
        mPaint.setColor(TITLE_TEXT_COLOR);

        if (mData.get(position) instanceof EntityOuterClass.Entity.ContactBaseInfo) {
            EntityOuterClass.Entity.ContactBaseInfo nature = (EntityOuterClass.Entity.ContactBaseInfo) mData.get(position);
            if (mData.get(position) == null || nature.getNameSpell() == null) {
                return;
            }

            String currentTagTitle = nature.getNameSpell().toUpperCase(Locale.getDefault());

            if (currentTagTitle.length() > 0) {
                char currentChar = currentTagTitle.toCharArray()[0];

                // Measures only the first character, so the centring uses that glyph's own width
                // and height.
                mPaint.getTextBounds(nature.getNameSpell().toUpperCase(), 0, 1, mBounds);
                int textWidth = (leftWidth - mBounds.width()) / 2;

                c.drawText(String.valueOf(currentChar), textWidth, (mBounds.height() + view.getHeight()) / 2 + view.getTop(), mPaint);
            }
        } else if (mData.get(position) instanceof EntityOuterClass.Entity.CorpInfo) {
            EntityOuterClass.Entity.CorpInfo nature = (EntityOuterClass.Entity.CorpInfo) mData.get(position);
            if (mData.get(position) == null || nature.getNameSpell() == null) {
                return;
            }

            String currentTagTitle = nature.getNameSpell().toUpperCase(Locale.getDefault());

            if (currentTagTitle.length() > 0) {
                char currentChar = currentTagTitle.toCharArray()[0];

                mPaint.getTextBounds(nature.getNameSpell().toUpperCase(), 0, 1, mBounds);
                int textWidth = (leftWidth - mBounds.width()) / 2;

                c.drawText(String.valueOf(currentChar), textWidth, (mBounds.height() + view.getHeight()) / 2 + view.getTop(), mPaint);
            }
        }

    }

    /**
     * 悬停 画
     */
    @Override
    public void onDrawOver(@NotNull Canvas c, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        if (mData.size() < 1) {
            return;
        }

        // The layout manager must be a LinearLayoutManager; -1 means no item is visible.
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();

        if (position == -1 || position >= mData.size()) {
            return;
        }

        // Stays null when the first visible item is neither type, and nothing is pinned.
        String title = null;
        if (mData.get(position) instanceof EntityOuterClass.Entity.ContactBaseInfo) {
            title = ((EntityOuterClass.Entity.ContactBaseInfo) mData.get(position)).getNameSpell().toUpperCase();
        } else if (mData.get(position) instanceof EntityOuterClass.Entity.CorpInfo) {
            title = ((EntityOuterClass.Entity.CorpInfo) mData.get(position)).getNameSpell().toUpperCase();
        }


        if (title == null) {
            return;
        }

        View view = parent.findViewHolderForLayoutPosition(position).itemView;
        boolean flag = false;

        // The last item has no successor, so it never pushes the pinned letter.
        if (position + 1 < mData.size()) {
            if (mData.get(position) instanceof EntityOuterClass.Entity.ContactBaseInfo) {
                EntityOuterClass.Entity.ContactBaseInfo beforeNature = (EntityOuterClass.Entity.ContactBaseInfo) mData.get(position + 1);
                // Compares the first letters of the spells; when the next item's letter differs
                // and this one is scrolling off, the pinned letter moves up with it so the next
                // one pushes it out.
                if (title != null && !firstLetter(title).equals(firstLetter(beforeNature.getNameSpell().toUpperCase())) && view.getTop() < 0) {
                    // The flag records this save so the matching restore runs after drawing; a top
                    // of -30 shifts the block and letter 30 pixels up.
                    flag = true;
                    c.save();
                    c.translate(0, view.getTop());
                }
            } else if (mData.get(position) instanceof EntityOuterClass.Entity.CorpInfo) {
                EntityOuterClass.Entity.CorpInfo beforeNature = (EntityOuterClass.Entity.CorpInfo) mData.get(position + 1);
                if (title != null && !firstLetter(title).equals(firstLetter(beforeNature.getNameSpell().toUpperCase())) && view.getTop() < 0) {
                    flag = true;
                    c.save();
                    c.translate(0, view.getTop());
                }
            }

        }

        mPaint.setColor(TITLE_BG_COLOR);
        // The block spans the strip from the top padding down to the first child's height, hiding
        // the letter onDraw painted beneath it.
        c.drawRect(0, parent.getPaddingTop(), leftWidth, parent.getChildAt(0).getHeight(), mPaint);

        mPaint.setColor(TITLE_TEXT_COLOR);
        if (!TextUtils.isEmpty(title)) {
            // An empty title leaves mBounds holding the last measurement.
            mPaint.getTextBounds(title, 0, 1, mBounds);
        }

        int textWidth = (leftWidth - mBounds.width()) / 2;
        String upperTitle = title.toUpperCase(Locale.getDefault());
        if (upperTitle.length() > 0) {
            // Baseline centres the glyph on the first child's height: with height 100 and glyph
            // height 24, (100 + 24) / 2 = 62.
            c.drawText(String.valueOf(upperTitle.toCharArray()[0]), textWidth, (parent.getChildAt(0).getHeight() + mBounds.height()) / 2, mPaint);

            if (mOnTitleChange != null) {
                // Fires on every onDrawOver pass that draws a letter, not only when the letter
                // changes.
                mOnTitleChange.titleChange(title);
            }
        }


        // Undoes the translation so later decorations draw at the normal offset.
        if (flag) {
            c.restore();
        }

    }

    public void setOnTitleChange(OnTitleChange titleChange) {
        mOnTitleChange = titleChange;
    }

    /**
     * Returns "" for an empty spell so the comparison in onDrawOver cannot throw on substring.
     */
    private static String firstLetter(String spell) {
        return spell.length() > 0 ? spell.substring(0, 1) : "";
    }
}
