/*
 * Binds conference member rows: the nick name with the current search word highlighted, the
 * company name, and a select image. Selection is kept as user ids in an insertion-ordered set
 * rather than as positions. A new list from setConferenceMemberList therefore keeps earlier
 * choices, and rows for those ids bind as selected. getSelectCollaborators returns a copy of the
 * ids in the order they were chosen.
 */
package com.cysavan.presentation.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceMemberInfo
import com.cysavan.miriren.R

/**
 * The conference members to remove: a tap on a row's check image selects it or not; the selection
 * (by user id) outlives a new search.
 */
class DeleteCollaboratorAdapter :
    BaseQuickAdapter<ConferenceMemberInfo, BaseViewHolder>(R.layout.item_delete_collaborator) {

    interface ImgClickListener {
        fun onImgClick(selectNum: Int)
    }

    private val selectIds = linkedSetOf<String>()
    private var searchStr = ""
    private var imgClickListener: ImgClickListener? = null

    fun setImgClickListener(listener: ImgClickListener) {
        imgClickListener = listener
    }

    fun setConferenceMemberList(list: List<ConferenceMemberInfo>, searchStr: String) {
        this.searchStr = searchStr
        setList(list)
    }

    fun getSelectCollaborators(): ArrayList<String> = ArrayList(selectIds)

    override fun convert(holder: BaseViewHolder, item: ConferenceMemberInfo) {
        holder.getView<TextView>(R.id.tv_name).text = highlight(item.nickName, searchStr)
        holder.setText(R.id.tv_corp, item.corpName)
        val select = holder.getView<ImageView>(R.id.iv_select)
        select.isSelected = selectIds.contains(item.userId)
        select.setOnClickListener {
            // remove returns false when the id was not selected, so this one line toggles:
            // unselected becomes selected and selected becomes unselected.
            if (!selectIds.remove(item.userId)) selectIds.add(item.userId)
            select.isSelected = selectIds.contains(item.userId)
            // Reports the total across all searches, for example 2 after picking one member in
            // each of two searches.
            imgClickListener?.onImgClick(selectIds.size)
        }
    }
}
