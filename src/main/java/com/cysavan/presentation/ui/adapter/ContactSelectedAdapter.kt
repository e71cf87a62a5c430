/*
 * Binds a list of String keys to selected-contact rows: each key is looked up through the contact
 * manager at bind time and passed to ContactSelectedViewHolder.
 */
package com.cysavan.presentation.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.LeiaBoxUtils

class ContactSelectedAdapter :
    BaseQuickAdapter<String, ContactSelectedViewHolder>(R.layout.item_selected_contact_invite) {

    init {
        setHasStableIds(true)
    }

    override fun convert(holder: ContactSelectedViewHolder, item: String) {
        val contact = LeiaBoxUtils.getContactManager().getContactBaseInfo(item)
        holder.bindView(contact)
    }

    /**
     * Stable ids are just positions, so after an insert or removal an id follows the slot, not the
     * item.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
