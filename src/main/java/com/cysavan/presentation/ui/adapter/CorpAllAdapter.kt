package com.cysavan.presentation.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.util.Locale

/**
 * All collaborating companies: row 0 is the new-collaboration entry with its count (an Int), row 1
 * the user's own company, then the other companies by name spell.
 */
class CorpAllAdapter<T> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_corp) {

    fun isHeaderFirst(position: Int): Boolean = position == 0

    fun isHeaderSecond(position: Int): Boolean = position == 1

    /** The first company row whose name spell starts with the letter ('#' for the others), or -1 */
    fun getPositionForSection(section: Char): Int {
        for (i in 2 until data.size) {
            val spell = (data[i] as? CorpInfo)?.nameSpell
            if (spell.isNullOrEmpty()) continue
            val first = spell.uppercase(Locale.getDefault())[0]
            val letter = if (first in 'A'..'Z') first else '#'
            if (letter == section) return i
        }
        return -1
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        bindCorpRow(holder, item)
    }
}

/** One row of a company list: a company, or (as an Int) the count of new collaboration entries */
internal fun bindCorpRow(holder: BaseViewHolder, item: Any?) {
    val name = holder.getView<TextView>(R.id.tv_corp_name)
    val count = holder.getView<TextView>(R.id.tv_corp_count)
    val logo = holder.getView<ImageView>(R.id.iv_corp_logo)
    if (item is CorpInfo) {
        name.text = item.name
        count.visibility = View.GONE
        if (item.logo.isNullOrEmpty()) {
            Glide.with(LeiaBoxUtils.getContext()).clear(logo)
            logo.setImageResource(R.drawable.ic_company_default)
        } else {
            Glide.with(LeiaBoxUtils.getContext())
                .load(LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(item.logo))
                .error(R.drawable.ic_company_default)
                .into(logo)
        }
    } else {
        name.setText(R.string.new_collaboration)
        Glide.with(LeiaBoxUtils.getContext()).clear(logo)
        logo.setImageResource(R.drawable.ic_company_default)
        val num = item as? Int ?: 0
        count.text = num.toString()
        count.visibility = if (num > 0) View.VISIBLE else View.GONE
    }
}
