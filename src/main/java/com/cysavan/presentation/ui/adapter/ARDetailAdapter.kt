/*
 * Shows a list of image file paths. On each bind it decodes the file into a bitmap and labels the
 * row with its 1-based position through the label_ar_scene format. Stable ids are the row
 * positions.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.BitmapFactory
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import kotlinx.android.synthetic.main.item_ardetail_view.view.*

class ARDetailAdapter : BaseQuickAdapter<String, ARDetailAdapter.ARDetailViewHolder>(R.layout.item_ardetail_view) {

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: ARDetailViewHolder, item: String) {
        holder.bindView(item, holder.bindingAdapterPosition)
    }

    // The id is the position, so it names a slot rather than a particular path.
    override fun getItemId(position: Int) = position.toLong()

    class ARDetailViewHolder(itemView: View) : BaseViewHolder(itemView) {

        fun bindView(
            imgPath: String, index: Int
        ) {
            // The file is decoded again on every bind. If it cannot be decoded, decodeFile returns
            // null and the image is cleared.
            itemView.img_ar_des.setImageBitmap(BitmapFactory.decodeFile(imgPath))
            // index is 0-based, so the first row shows 1.
            itemView.tv_detail.text = String.format(itemView.resources.getString(R.string.label_ar_scene), index + 1)
        }
    }
}
