/*
 * Binds every row through bindCorpRow, the same logic as the full company list, so an item may be
 * a CorpInfo or an Int count of new collaboration entries.
 */
package com.cysavan.presentation.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R

/**
 * The recently added or recently contacted companies
 */
class CorpPartAdapter<T> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_corp) {

    override fun convert(holder: BaseViewHolder, item: T) {
        bindCorpRow(holder, item)
    }
}
