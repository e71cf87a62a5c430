package com.cysavan.presentation.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.cysavan.miriren.R

/**
 * The chosen departments, as a row of names above the department list
 */
class DepartmentSelectedAdapter :
    BaseQuickAdapter<CorpOrganizationNode, BaseViewHolder>(R.layout.item_selected_department) {

    override fun convert(holder: BaseViewHolder, item: CorpOrganizationNode) {
        // Each chosen node shows only its name.
        holder.setText(R.id.tv_department_name, item.name)
    }
}
