/*
 * Lists contacts to pick from, where each item is a user id string turned into ContactBaseInfo
 * through the contact manager on every bind. The caller edits the selectedContact and
 * disableContact id lists directly. convert reads them to work out the checked and enabled state,
 * then passes that with the theme, search text and listener to ContactSelectViewHolder.bindView.
 * The setters only store values, and rows pick them up on their next bind, so the list must be
 * refreshed after a change.
 */
package com.cysavan.presentation.ui.adapter

import android.widget.CompoundButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.LeiaBoxUtils

import java.util.Locale

/**
 * Description:
 * 通讯录列表
 *
 */
class ContactSelectAdapter : BaseQuickAdapter<String, ContactSelectViewHolder>(R.layout.item_select_contact) {

    /**
     * Stays null until set, and in that case the holder receives null.
     */
    private var onItemCheckChangeListener: OnItemCheckedChangeListener? = null

    /**
     * Entries are compared with contact.userId, so they must be user ids.
     */
    var selectedContact: ArrayList<String> = arrayListOf()

    var disableContact: ArrayList<String> = arrayListOf()

    /**
     * Handed unchanged to each row's bindView.
     */
    private var inputStr: String = ""

    private var mTheme: String = "themeDark"

    init {
        setHasStableIds(true)
    }

    /**
     * A linear scan that returns true on the first id equal to the contact's userId.
     */
    private fun isChecked(contact: ContactBaseInfo): Boolean {
        for (s in selectedContact) {
            if (s == contact.userId) {
                return true
            }
        }
        return false
    }

    /**
     * A contact listed in disableContact is disabled; any other contact is enabled.
     */
    private fun isEnable(contact: ContactBaseInfo): Boolean {
        for (s in disableContact) {
            if (s == contact.userId) {
                return false
            }
        }
        return true
    }

    override fun convert(holder: ContactSelectViewHolder, item: String) {
        // The contact is looked up again on every bind, so rows reflect the contact manager's
        // current data.
        val contact = LeiaBoxUtils.getContactManager().getContactBaseInfo(item)
        holder.bindView(contact, isEnable(contact), isChecked(contact), onItemCheckChangeListener, mTheme, inputStr)
    }

    /**
     * 返回拼音首字母与 section 相同的第一个位置，没有则返回 -1
     */
    fun getPositionForSection(section: Int): Int {
        val itemCount = itemCount
        // Scans rows from the top and returns the first match. It compares section with the char
        // code of the upper-cased first letter of nameSpell; for example, section 76 matches
        // "liwei" because 'L' has code 76. Null or blank spellings are skipped.
        for (i in 0 until itemCount) {
            val name = LeiaBoxUtils.getContactManager().getContactBaseInfo(data[i]).nameSpell
            if (name.isNullOrBlank()) continue
            if (name.isNotEmpty()) {
                val firstChar = if (name.isNotEmpty()) {
                    name.uppercase(Locale.getDefault())[0]
                } else ' '
                val first = firstChar
                if (first.code == section) {
                    return i
                }
            }
        }
        return -1
    }

    fun isCheckedAll() :Boolean{

        // A row counts when its id appears in either list, so disabled rows do not block "all
        // checked"; empty data yields true.
        return data.all {
            val c = selectedContact.indexOf(it)
            val d = disableContact.indexOf(it)
            c != -1 || d != -1
        }

    }

    fun setInputStr(inputStr: String) {
        this.inputStr = inputStr
    }

    fun setOnItemCheckedChangeListener(onItemCheckedChangeListener: OnItemCheckedChangeListener) {
        this.onItemCheckChangeListener = onItemCheckedChangeListener
    }

    fun setTheme(theme: String) {
        mTheme = theme
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 通讯录点击接口
     *
     */
    interface OnItemCheckedChangeListener {
        /**
         * contact is the user id string of the row that changed.
         */
        fun onCheckedChanged(checkBox: CompoundButton?, contact: String, isChecked: Boolean)
    }

    companion object {
        private const val TAG = "ContactSelectAdapter"
    }
}
