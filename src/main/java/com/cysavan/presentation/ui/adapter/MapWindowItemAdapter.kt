/*
 * Binds each CorpInfo into a map info-window row, showing the name as text and the logo that Glide
 * loads from item.logo. When that load fails, a default company icon is shown instead. Row ids
 * equal list positions.
 */
package com.cysavan.presentation.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * 地图视图信息项适配器
 */
class MapWindowItemAdapter :
    BaseQuickAdapter<CorpInfo, BaseViewHolder>(R.layout.item_map_info_window) {
    init {
        setHasStableIds(true)
    }

    override fun convert(holder: BaseViewHolder, item: CorpInfo) {
        holder.itemView.findViewById<TextView>(R.id.tv_map_window_name).text = item.name
        // The error drawable shows only after a failed load; no placeholder covers the time the
        // load is running.
        Glide
            .with(LeiaBoxUtils.getContext())
            .load(item.logo)
            .error(R.drawable.ic_company_default)
            .into(holder.itemView.findViewById<ImageView>(R.id.iv_map_window_logo))
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object{
        private const val TAG="MapWindowItemAdapter"
    }
}
