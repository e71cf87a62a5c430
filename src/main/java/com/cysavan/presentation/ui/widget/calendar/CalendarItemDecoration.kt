/*
 * Reserves space above RecyclerView items and paints group header bands and dividers into that
 * space. A group is a run of adjacent positions whose listener.getGroupName values are equal.
 * getItemOffsets first stores the adapter's item count, which the group-end checks rely on. It
 * then opens a gap above each item: groupHeight at the start of a group (or on its first grid
 * row), dividerHeight otherwise, and optionally a bottom gap on a group's last item or row. onDraw
 * walks the attached children and fills those gaps with header rectangles and text, or with
 * divider rectangles, reusing two shared paints.
 */
package com.cysavan.presentation.ui.widget.calendar

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The constructor is private, so instances come only from Builder. The listener is queried for
 * neighbouring positions on every offset and draw pass.
 */
class CalendarItemDecoration private constructor(private val listener: ItemDecorationListener) : RecyclerView.ItemDecoration() {
    /**
     * 显示分组 设置为ALL是全部显示，设置LEFT或者RIGHT时只显示一边。
     */
    private var showType = ShowType.ALL

    /**
     * 分组背景Item高度
     */
    private var groupHeight = 80
    /**
     * 分组背景色
     */
    @ColorInt
    private var groupColor = Color.DKGRAY
    /**
     * 默认字体颜色
     */
    @ColorInt
    private var defaultTextColor = Color.parseColor("#B2B4BE")
    /**
     * 分组文字字体颜色
     */
    @ColorInt
    private var leftTextColor = Color.WHITE

    /**
     * 右侧扩展提醒字体颜色
     */
    @ColorInt
    private var rightTextColor = Color.WHITE
    /*** 左侧文本字体大小*/
    private var leftTextSize = 35f
    /*** 右侧文本字体大小*/
    private var rightTextSize = 25f
    /**
     * 分组背景左侧PaddingLeft
     */
    private var leftTextPadding = 0f
    /**
     * 分组背景右侧PaddingRight
     */
    private var rightTextPadding = 0f
    /**
     * text居中后往上或者下偏移量
     */
    private var textPaddingTop = 0
    /**
     * 分割线高度
     */
    private var dividerHeight = 0
    /**
     * 分割线颜色
     */
    @ColorInt
    private var dividerColor = Color.DKGRAY
    /*** 第一个分组布局顶部留白值*/
    private var firstGroupTopPadding = 0
    /*** 每组最后一行底部预留空间*/
    private var lastLineBottom = 0
    /*** Adapter item count as of the latest getItemOffsets call*/
    private var itemCount = 0
    /*** 背景画笔*/
    private val bgPaint = Paint()
    /*** 文字画笔*/
    private val textPaint = TextPaint()

    /**
     * Only getGroupName has no default. Group boundaries come from comparing the names of adjacent
     * positions with !=, so two separate runs with the same name are treated as one group when
     * they touch.
     */
    interface ItemDecorationListener {
        /**
         * Item是否是左侧TextView定义的字体颜色
         */
        fun isDefaultTextColor(position: Int): Boolean = false

        /**
         * @param position Item对应的分组名称
         * @return 自定义分组折叠事件，例如不同分组名称相同可以折叠
         */
        fun getGroupName(position: Int): String

        /**
         * @param position Item对应的左侧文本text，若不实现默认不显示
         */
        fun getLeftText(position: Int): String = ""

        /**
         * @param position Item对应的右侧文本text，若不实现默认不显示
         */

        fun getRightText(position: Int): String = ""
    }

    /**
     * Only settings that never change are fixed here; colour, size and alignment are set on the
     * paints right before each draw.
     */
    init {
        bgPaint.apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL_AND_STROKE
        }

        textPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    /**
     * ALL draws both the left and right text, LEFT draws only the left text, RIGHT draws only the
     * right text.
     */
    enum class ShowType {
        LEFT, RIGHT, ALL
    }

    /**
     * 绘制Divider
     * @param c Canvas
     * @param rect Rect
     */
    private fun drawDivider(c: Canvas, rect: Rect) {
        bgPaint.color = dividerColor
        c.drawRect(rect, bgPaint)
    }

    /**
     * 绘制Group，包括背景与文字
     * @param c Canvas
     * @param rect Rect
     * @param position Int
     */
    private fun drawGroup(c: Canvas, rect: Rect, position: Int) { // 1.绘制背景
        bgPaint.color = groupColor
        c.drawRect(rect, bgPaint)
        // 2.绘制文字
        val centerY = (rect.bottom + (if (position == 0) rect.top + firstGroupTopPadding else rect.top)) / 2
        // For position 0 the rectangle also holds firstGroupTopPadding above the band, so the
        // centre is taken from the band only: with top 0, padding 20 and bottom 100, centerY is
        // (100 + 20) / 2 = 60.
        when (showType) {
            ShowType.ALL -> {
                drawLeftText(c, centerY, position)
                drawRightText(c, centerY, rect.right, position)
            }

            ShowType.LEFT -> drawLeftText(c, centerY, position)
            ShowType.RIGHT -> drawRightText(c, centerY, rect.right, position)
        }
    }

    private fun drawLeftText(c: Canvas, centerY: Int, position: Int) {
        textPaint.isFakeBoldText = true
        textPaint.textSize = leftTextSize
        textPaint.color = if (listener.isDefaultTextColor(position))
            defaultTextColor
        else
            leftTextColor
        textPaint.textAlign = Paint.Align.LEFT
        val fontMetrics = textPaint.fontMetrics
        // Ascent is negative, so this centres the glyph box on centerY: with ascent -30 and
        // descent 8, (38 / 2) - 8 = 11, so the baseline sits 11 below centerY. textPaddingTop then
        // shifts it.
        val baseline = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent + centerY + textPaddingTop
        // The x position is leftTextPadding on the canvas, not offset by the header rectangle's
        // left edge.
        c.drawText(listener.getLeftText(position), leftTextPadding, baseline, textPaint)
    }

    private fun drawRightText(c: Canvas, centerY: Int, right: Int, position: Int) {
        textPaint.textSize = rightTextSize
        textPaint.color = rightTextColor
        textPaint.textAlign = Paint.Align.RIGHT
        val fontMetrics = textPaint.fontMetrics
        val baseline =
            (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent + centerY + textPaddingTop
        // With RIGHT alignment, the end of the text lands rightTextPadding inside the header's
        // right edge.
        c.drawText(listener.getRightText(position), right - rightTextPadding, baseline, textPaint)
    }

    /**
     * @param realPosition Int
     * @return Int 所在分组第一个item的position
     */
    private fun getFirstInGroup(realPosition: Int): Int {
        // Steps back one position per recursive call until a group boundary, so the call depth
        // equals the distance to the group start; negative input maps to 0.
        if (realPosition <= 0) {
            return 0
        } else if (isGroupFirstItem(realPosition)) {
            return realPosition
        } else {
            return getFirstInGroup(realPosition - 1)
        }
    }

    /**
     * @param position Int
     * @return Int last item 的position
     */
    private fun getLastInGroup(position: Int): Int {
        // Steps forward until isGroupLastItem is true. That check is true for any position at or
        // past itemCount - 1, so the walk stops there, using the count stored by the latest
        // getItemOffsets.
        return if (isGroupLastItem(position)) {
            position
        } else {
            getLastInGroup(position + 1)
        }
    }

    /**
     * group item的第一行
     * @param realPosition Int
     * @param spanCount Int
     * @return Boolean
     */
    private fun isFirstLineInGroup(realPosition: Int, spanCount: Int): Boolean {
        // 第一个一定是第一个分组里的第一个
        if (realPosition < 0) {
            // Negative positions such as NO_POSITION are never on a first line.
            return false
        }
        if (realPosition == 0) {
            return true
        }
        // Rows are counted by item index from the group start: with the group starting at 10 and
        // spanCount 3, positions 10 to 12 give 0 to 2 (first line) and 13 gives 3 (not).
        val groupItemCount = realPosition - getFirstInGroup(realPosition)
        return groupItemCount < spanCount
    }

    /**
     * item是否是group item的第一个
     * @param position Int
     * @return Boolean
     */
    private fun isGroupFirstItem(position: Int): Boolean {
        // Position 0 and any negative position, including NO_POSITION, count as a group start
        // without asking the listener.
        if (position <= 0) {
            return true
        } else {
            return listener.getGroupName(position) != listener.getGroupName(position - 1)
        }
    }

    /**
     * item是否是group item的最后一个
     * @param position Int
     * @return Boolean
     */
    private fun isGroupLastItem(position: Int): Boolean {
        // Negative positions are never treated as a group end.
        if (position < 0) {
            return false
        } else if (position >= itemCount - 1) {
            // The last adapter item always ends its group, so no name is asked for past the end.
            return true
        } else {
            // getGroupName is called with position + 1, which is still inside the adapter here.
            return listener.getGroupName(position) != listener.getGroupName(position + 1)
        }
    }

    /**
     * group item的最后一行
     *
     * @param position Int
     * @return Boolean
     */
    private fun isGroupLastLine(position: Int, spanCount: Int): Boolean {
        // Counts the items left until the group's end: with the group ending at 20 and spanCount
        // 3, positions 18 to 20 give 2, 1 and 0 (true), and 17 gives 3 (false).
        if (position < 0) {
            return false
        }
        val lastInGroup = getLastInGroup(position)
        val lastGroupItemCount = lastInGroup - position
        return lastGroupItemCount < spanCount
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The count is stored before any group-end check below runs, because isGroupLastItem reads
        // it to stop at the adapter's end.
        itemCount = parent.adapter?.itemCount ?: 0
        val manager = parent.layoutManager

        // A view being removed can report NO_POSITION (-1). The grid branch then treats it as a
        // non-first line, and the list branch treats it as a group start.
        val position = parent.getChildAdapterPosition(view)
        if (manager is GridLayoutManager) {
            val spanCount = manager.spanCount
            if (isFirstLineInGroup(position, spanCount)) {
                // 是第一个Item
                if (position == 0) {
                    // Only the very first item gets the extra blank space, and onDraw reserves the
                    // same sum when it places that header.
                    outRect.set(0, groupHeight + firstGroupTopPadding, 0, 0)
                } else {
                    outRect.set(0, groupHeight, 0, 0)
                }
            } else {
                // 非分组第一行Item
                outRect.set(0, dividerHeight, 0, 0)
            }

            // set() already zeroed the bottom; this either replaces it with lastLineBottom or
            // keeps it at 0 when the feature is off (not positive).
            if (lastLineBottom > 0 && isGroupLastLine(position, spanCount)) {
                outRect.bottom = lastLineBottom
            } else {
                outRect.bottom = 0
            }
        } else {
            // Without a grid, each item is its own row, so group start and end are checked per
            // item.
            if (isGroupFirstItem(position)) {
                // 是第一个Item
                if (position == 0) {
                    outRect.set(0, groupHeight + firstGroupTopPadding, 0, 0)
                } else {
                    outRect.set(0, groupHeight, 0, 0)
                }
            } else {
                // 非分组第一个Item
                outRect.set(0, dividerHeight, 0, 0)
            }

            if (lastLineBottom > 0 && isGroupLastItem(position)) {
                outRect.bottom = lastLineBottom
            } else {
                outRect.bottom = 0
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Runs in onDraw, so the bands are painted beneath the children, inside the gaps made by
        // getItemOffsets. Headers move with the first item of their group and are drawn only while
        // that item is attached.
        for (childIndex in 0 until parent.childCount) {
            val childView = parent.getChildAt(childIndex)
            // Headers span the parent's content width between its left and right padding.
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val position = parent.getChildAdapterPosition(childView)

            if (position == RecyclerView.NO_POSITION) {
                continue
            }

            val manager = parent.layoutManager
            if (manager is GridLayoutManager) {
                // Only the group's first item draws the full-width band, which covers the other
                // items on that first row since they share the same top gap.
                if (isGroupFirstItem(position)) {
                    // 当前View是分组第一个Item
                    val top = childView.top - groupHeight - if (position == 0) firstGroupTopPadding else 0
                    val rect = Rect(left, top, right, childView.top)
                    drawGroup(c, rect, position)
                } else if (!isFirstLineInGroup(position, manager.spanCount) && dividerHeight > 0) {
                    // 当前View不在Group第一行，绘制分割线
                    val top = childView.top - dividerHeight
                    // In a grid each divider spans only its own child's width.
                    val rect = Rect(childView.left, top, childView.right, childView.top)
                    drawDivider(c, rect)
                }
            } else {
                if (isGroupFirstItem(position)) {
                    // 当前View是分组第一个Item
                    val top = childView.top - groupHeight - if (position == 0) firstGroupTopPadding else 0
                    val rect = Rect(left, top, right, childView.top)
                    drawGroup(c, rect, position)
                } else if (dividerHeight > 0) {
                    // 当前View不是分组第一个Item，绘制分割线
                    val top = childView.top - dividerHeight
                    // In a list each divider spans the full content width.
                    val rect = Rect(left, top, right, childView.top)
                    drawDivider(c, rect)
                }
            }
        }
    }

    /**
     * @param lister 自定义ItemDecoration监听器
     */
    class Builder(lister: ItemDecorationListener) {
        /**
         * Callers read this property directly once configured. Only the setters built with apply
         * return the Builder and can be chained; the others return Unit.
         */
        val itemDecoration = CalendarItemDecoration(lister)
        /**
         * @param type 单独显示左侧；单独显示右侧；全屏低显示。
         */
        fun setShowType(type: ShowType) {
            // Read in drawGroup on every header draw.
            itemDecoration.showType = type
        }

        /**
         * @param height Group item的高度
         */
        fun setGroupHeight(height: Int) = apply {
            // Used both for the top gap and for the band's height in onDraw.
            itemDecoration.groupHeight = height
        }

        /**
         * @param color Group Item色
         */
        fun setGroupColor(@ColorInt color: Int) = apply {
            itemDecoration.groupColor = color
        }

        /**
         * @param color 左侧分组文本颜色
         */
        fun setLeftTextColor(@ColorInt color: Int) = apply {
            itemDecoration.leftTextColor = color
        }

        /**
         * @param color 右侧分组文本颜色
         */
        fun setRightTextColor(@ColorInt color: Int) {
            itemDecoration.rightTextColor = color
        }

        /**
         * @param padding Group左侧文本PaddingLeft
         */
        fun setLeftTextPadding(padding: Float) = apply {
            itemDecoration.leftTextPadding = padding
        }

        /**
         * @param padding Group右侧文本PaddingRight
         */
        fun setRightTextPadding(padding: Float) {
            itemDecoration.rightTextPadding = padding
        }

        /**
         * 设置text居中后往上或者下偏移量（即paddingTop），直接调整画布不影响GroupHeight
         * 负数 朝着paddingTop方向偏移，整数 朝着paddingBottom方向偏移
         * @param top Int
         */
        fun setTextPaddingTop(top: Int) {
            // Added to the baselines of both texts.
            itemDecoration.textPaddingTop = top
        }

        /**
         * 左侧文本字体大小
         * @param size Float
         */
        fun setLeftTextSize(size: Float) = apply {
            itemDecoration.leftTextSize = size
        }

        /**
         * 右侧文本字体大小
         * @param size Float
         */
        fun setRightTextSize(size: Float) {
            itemDecoration.rightTextSize = size
        }

        /**
         * @param height Divider高度
         */
        fun setDividerHeight(height: Int) = apply {
            // Always used as the top gap of non-first items, even when 0, but dividers are painted
            // only when it is positive.
            itemDecoration.dividerHeight = height
        }

        /**
         * 分割线颜色
         * @param color Int
         */
        fun setDividerColor(@ColorInt color: Int) = apply {
            itemDecoration.dividerColor = color
        }

        /**
         * @param padding 第一个分组topPadding值
         */
        fun setFirstGroupTopPadding(padding: Int) {
            // Read in three places: the first item's offset, the first header's rectangle top, and
            // that header's text centre.
            itemDecoration.firstGroupTopPadding = padding
        }

        /**
         * @param height 每组最后一行预留高度
         */
        fun setLastLineBottom(height: Int) = apply {
            // Values of 0 or below turn off the bottom gap entirely.
            itemDecoration.lastLineBottom = height
        }
    }
}
