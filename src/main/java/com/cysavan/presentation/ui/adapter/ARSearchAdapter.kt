/*
 * Shows ARItem search results as plain name and formatted time rows, with no focus or edit state.
 * The stable id of each row is its position, so ids follow slots rather than items.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.mediaengine.vslam.ARItem
import kotlinx.android.synthetic.main.item_ar_search.view.*

class ARSearchAdapter : BaseQuickAdapter<ARItem, ARSearchAdapter.ARSearchViewHolder>(R.layout.item_ar_search) {

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: ARSearchViewHolder, item: ARItem) {
        holder.bindView(item)
    }

    override fun getItemId(position: Int) = position.toLong()

    class ARSearchViewHolder(itemView: View) : BaseViewHolder(itemView) {

        // Binding sets only the two texts; the row keeps its default alpha and visibility.
        fun bindView(item: ARItem) {
            itemView.tv_name.text = item.name
            itemView.tv_time.text = item.timeFormat
        }
    }
}
