/*
 * Binds company filter chips: each row is a CheckBox that is checked when its item is in
 * selectCorps and labelled with highlightWord coloured by highlight. The adapter reports each
 * check change through the listener but never edits selectCorps itself. Both fields are read only
 * when rows bind, so the caller notifies the adapter after changing them. highlight is also used
 * by the tag, conference type and member adapters of this package.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.CheckBox
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceCorpInfo
import com.cysavan.miriren.R

/**
 * The companies to filter the conference list by, as check chips; the search word is highlighted.
 */
class ConferenceCorpAdapter :
    BaseQuickAdapter<ConferenceCorpInfo, BaseViewHolder>(R.layout.item_conference_condition) {

    /**
     * Matched with contains, so selection depends on ConferenceCorpInfo equality, not on identity.
     */
    val selectCorps = arrayListOf<ConferenceCorpInfo>()
    var highlightWord: String? = null
    private var listener: ((CompoundButton, Boolean, ConferenceCorpInfo) -> Unit)? = null

    fun setOnItemCheckedChangeListener(listener: (CompoundButton, Boolean, ConferenceCorpInfo) -> Unit) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: ConferenceCorpInfo) {
        val box = holder.getView<CheckBox>(R.id.cb_condition)
        // Detached before isChecked is set; otherwise binding a recycled row would report a check
        // change to the listener as if the user had made it.
        box.setOnCheckedChangeListener(null)
        box.text = highlight(item.corpName, highlightWord)
        box.isChecked = selectCorps.contains(item)
        box.setOnCheckedChangeListener { buttonView, isChecked -> listener?.invoke(buttonView, isChecked, item) }
    }
}

/** The text with the first occurrence of word coloured */
internal fun highlight(text: String, word: String?): CharSequence {
    // A null or empty word returns the text unchanged.
    if (word.isNullOrEmpty()) return text
    // Case-sensitive and first match only. For "Acme" with "cm", characters 1 to 2 are coloured.
    // For "acme" with "Ac", nothing is found and the plain text is returned.
    val start = text.indexOf(word)
    if (start < 0) return text
    return SpannableString(text).apply {
        setSpan(ForegroundColorSpan(Color.rgb(0x3A, 0x7B, 0xF6)), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
