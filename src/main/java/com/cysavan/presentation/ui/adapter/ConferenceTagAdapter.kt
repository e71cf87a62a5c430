/*
 * Binds tag filter chips the same way as the company chips: one CheckBox per TagInfo, checked when
 * the tag is in the adapter's own selectedTags and labelled through highlight. setSelectedTag and
 * setHighlightWord only store their values, so rows change only after the caller notifies the
 * adapter. Check changes go to the listener and never alter selectedTags.
 */
package com.cysavan.presentation.ui.adapter

import android.widget.CheckBox
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.TagInfo
import com.cysavan.miriren.R

/**
 * The tags to filter the conference list by, as check chips; the search word is highlighted.
 */
class ConferenceTagAdapter :
    BaseQuickAdapter<TagInfo, BaseViewHolder>(R.layout.item_conference_condition) {

    private val selectedTags = arrayListOf<TagInfo>()
    private var highlightWord: String? = null
    private var listener: ((CompoundButton, Boolean, TagInfo) -> Unit)? = null

    fun setOnItemCheckedChangeListener(listener: (CompoundButton, Boolean, TagInfo) -> Unit) {
        this.listener = listener
    }

    fun setHighlightWord(word: String?) {
        highlightWord = word
    }

    fun setSelectedTag(tags: List<TagInfo>) {
        // Copies the caller's list, so the caller's later edits are not seen here. Passing
        // selectedTags itself back is skipped, because clearing it first would leave nothing to
        // copy.
        if (tags !== selectedTags) {
            selectedTags.clear()
            selectedTags.addAll(tags)
        }
    }

    override fun convert(holder: BaseViewHolder, item: TagInfo) {
        val box = holder.getView<CheckBox>(R.id.cb_condition)
        // Detached first, so setting isChecked on a recycled row does not report a change to the
        // listener.
        box.setOnCheckedChangeListener(null)
        box.text = highlight(item.name, highlightWord)
        box.isChecked = selectedTags.contains(item)
        box.setOnCheckedChangeListener { buttonView, isChecked -> listener?.invoke(buttonView, isChecked, item) }
    }
}
