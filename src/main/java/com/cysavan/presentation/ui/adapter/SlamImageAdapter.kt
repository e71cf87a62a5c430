/*
 * Shows a list of image strings, each loaded through the supplied GlideRequests into one icon view
 * with a default portrait as fallback. Taps on an icon are reported to at most one listener as the
 * row's adapter position.
 */
package com.cysavan.presentation.ui.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideRequests
import com.cysavan.publiclib.glidemodule.GlideUtil
import kotlinx.android.synthetic.main.popup_item.view.*

class SlamImageAdapter(private val glideRequest: GlideRequests) :
    BaseQuickAdapter<String, SlamImageAdapter.ImageViewHolder>(R.layout.popup_item, null) {

    companion object {
        private const val TAG: String = "SlamImageAdapter"
    }

    init {
        setHasStableIds(true)
    }

    class ImageViewHolder(view: View) : BaseViewHolder(view)

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    // There is a single listener slot, so setting a new listener replaces the old one. Taps do
    // nothing while it is null.
    private var itemClickListener: ItemClickListener? = null
    fun setItemClickListener(listener: ItemClickListener){
        itemClickListener = listener
    }

    override fun convert(holder: ImageViewHolder, item: String) {
        GlideUtil.loadAvatar(glideRequest, holder.itemView.item_icon, item, R.drawable.default_portrait)
        // A new click listener is set on each bind. The position is read at tap time, so it can be
        // RecyclerView.NO_POSITION while the row is being removed, and callers must check for
        // that.
        holder.itemView.item_icon.setOnClickListener {
            itemClickListener?.onItemClick(holder.bindingAdapterPosition)
            XLog.i(TAG,"item click: %d",holder.bindingAdapterPosition)
        }
    }

    // Ids equal positions, so each slot keeps its id while its content may change.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
