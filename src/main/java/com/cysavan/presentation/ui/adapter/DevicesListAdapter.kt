/*
 * Shows one text row per camera engine, labelled with its info. An engine whose inUse() is true
 * gets the focus background and white text; the others get the plain background and black text.
 */
package com.cysavan.presentation.ui.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.mediaengine.api.ICameraEngine

class DevicesListAdapter : BaseQuickAdapter<ICameraEngine, BaseViewHolder>(R.layout.item_device) {
    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: ICameraEngine) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_device_name).apply {
                text = item.info
                if (item.inUse()) {
                    setBackgroundResource(R.drawable.shape_item_device_focus)
                    setTextColor(ContextCompat.getColor(context, com.cysavan.imui.R.color.white_color))
                } else {
                    setBackgroundResource(R.drawable.shape_item_device)
                    setTextColor(ContextCompat.getColor(context, R.color.black_color))
                }
            }
        }
    }

    /**
     * Ids equal row positions, so a row's id changes whenever rows are inserted or removed above
     * it.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
