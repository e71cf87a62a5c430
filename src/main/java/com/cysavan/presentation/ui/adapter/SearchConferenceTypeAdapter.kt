package com.cysavan.presentation.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.TagInfo
import com.cysavan.miriren.R

/**
 * The conference tags to choose from, as chips; a tap on a tag selects it or not, and the search
 * word is highlighted.
 */
class SearchConferenceTypeAdapter :
    BaseQuickAdapter<TagInfo, BaseViewHolder>(R.layout.item_conference_type) {

    /**
     * setSelectTags keeps the caller's list, setSelectTag edits it, and getSelectTags returns that
     * same list rather than a copy.
     */
    private var selectTags = ArrayList<TagInfo>()
    private var searchStr = ""

    fun getSelectTags(): ArrayList<TagInfo> = selectTags

    fun setSelectTags(tags: ArrayList<TagInfo>) {
        selectTags = tags
        notifyDataSetChanged()
    }

    /** Selects the tag, or unselects it when it was selected */
    fun setSelectTag(tag: TagInfo) {
        // Tags are matched by TagInfo equals.
        if (!selectTags.remove(tag)) selectTags.add(tag)
        notifyDataSetChanged()
    }

    fun setMdatas(tags: List<TagInfo>, searchStr: String) {
        // The word is set before setList, so the new rows are highlighted with it.
        this.searchStr = searchStr
        setList(tags)
    }

    override fun convert(holder: BaseViewHolder, item: TagInfo) {
        val tag = holder.getView<TextView>(R.id.tv_tag)
        tag.text = highlight(item.name, searchStr)
        tag.isSelected = selectTags.contains(item)
    }
}
