/*
 * Shows ARItem rows with a single focused row and a rename mode. When focusIndex is set, every
 * other row is dimmed to 0.3 alpha. While editing, the focused row swaps its name and time text
 * for an edit field limited to 16. focusItem, startEditName and clearFocus change this state and
 * rebind rows. removeAt converts data indices to adapter positions by adding the header count.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.vslam.ARItem
import com.cysavan.presentation.ui.widget.MaxLengthFilter
import kotlinx.android.synthetic.main.item_arlist_view.view.*

class ARListAdapter : BaseQuickAdapter<ARItem, ARListAdapter.ARListViewHolder>(R.layout.item_arlist_view) {

    val TAG = "ARListAdapter"

    private var editing = false
    var focusIndex = -1 // 焦点索引，-1表示没有焦点

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: ARListViewHolder, item: ARItem) {
        // With focusIndex 2, row 2 is drawn at 1.0 and all other rows at 0.3. With -1, every row
        // is drawn at 1.0.
        val alphaValue = if (focusIndex > -1 && holder.bindingAdapterPosition != focusIndex) {
            0.3f
        } else {
            1.0f
        }
        holder.bindView(item, alphaValue, holder.bindingAdapterPosition == focusIndex)
    }

    // Resets both focus and editing, then rebinds every row.
    fun clearFocus() {
        editing = false
        focusIndex = -1
        notifyDataSetChanged()
    }

    // Leaves editing as it is, so a focus change during editing moves the edit field to the new
    // row.
    fun focusItem(position: Int) {
        focusIndex = position
        notifyDataSetChanged()
    }

    // Needs focusIndex to be a valid data index; -1 throws.
    fun getFocusARItem(): ARItem {
        return data[focusIndex]
    }

    // position is a data index. If it is past the end, nothing changes.
    override fun removeAt(position: Int) {
        if (position >= data.size) return

        data.removeAt(position)
        // Header rows come before the data, so with one header, removing data index 2 notifies
        // adapter position 3.
        val internalPos = position + headerLayoutCount
        notifyItemRemoved(internalPos)

        if (data.size == 0) {
            return
        }

        compatibilityDataSizeChanged(0)
        // Rows after the removed one are rebound, because their positions have shifted, and
        // positions drive both the stable ids and the focus check.
        notifyItemRangeChanged(internalPos, data.size - internalPos)
    }

    fun startEditName() {
        editing = true
        // Only the focused row is rebound to show its edit field.
        notifyItemChanged(focusIndex)
    }

    override fun getItemId(position: Int) = position.toLong()

    inner class ARListViewHolder(itemView: View) : BaseViewHolder(itemView) {

        fun bindView(
            item: ARItem,
            alpha: Float,
            focus: Boolean
        ) {
            itemView.alpha = alpha

            itemView.tv_ar_name.text = item.name

            itemView.ed_ar_name.setText(item.name)
            // A new MaxLengthFilter(16) is set on every bind.
            itemView.ed_ar_name.filters = arrayOf(MaxLengthFilter(16))
            itemView.tv_time.text = item.timeFormat

            if (focus && editing) {
                itemView.tv_ar_name.visibility = View.INVISIBLE
                itemView.tv_time.visibility = View.INVISIBLE
                itemView.ed_ar_name.visibility = View.VISIBLE
                // Puts the cursor after the last character of the name.
                itemView.ed_ar_name.setSelection(itemView.ed_ar_name.text.length)
                XLog.i(TAG, "edit name")
            } else {
                itemView.tv_ar_name.visibility = View.VISIBLE
                itemView.tv_time.visibility = View.VISIBLE
                // INVISIBLE keeps each view's place in the layout, so switching modes does not
                // change the row's size.
                itemView.ed_ar_name.visibility = View.INVISIBLE
            }

        }
    }
}
