/*
 * Binds search results of three entity kinds (matched contacts, external contacts and companies)
 * into one shared row layout for a RecyclerView. The multi-type delegate picks a view type from
 * each item's class. convert repeats the same class check to send the item to one of three bind
 * methods, which fill the name and load the avatar or logo. The text given to setInputStr decides
 * whether matched contacts get the matched part of their name or mobile number coloured blue. It
 * is read only when a row binds, so rows bound earlier keep their old colouring.
 */
package com.cysavan.presentation.ui.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.android.synthetic.main.item_search.view.*

class SearchAdapter<T> : BaseDelegateMultiAdapter<T, BaseViewHolder>(null) {
    // View-type ids returned by the delegate. All three are registered with the same layout, so
    // the type never changes what is inflated. Which bind method runs is chosen by class in
    // convert.
    companion object {
        private const val TAG = "SearchAdapter"
        private const val TYPE_SEARCH_BASE = 0
        private const val TYPE_SEARCH_EXTERNAL = 1
        private const val TYPE_SEARCH_CORP = 2

        private const val SEARCH_VIEW = R.layout.item_search
    }

    init {
        // Ids come from getItemId, which returns the position itself, so an id belongs to a slot
        // in the list and not to an item.
        setHasStableIds(true)
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<T>(){
            // Classifies each item by its runtime class. Anything not listed falls back to
            // TYPE_SEARCH_BASE.
            override fun getItemType(data: List<T>, position: Int): Int {
                return when{
                    (data[position] is EntityOuterClass.Entity.ExternalContactInfo) -> TYPE_SEARCH_EXTERNAL
                    (data[position] is EntityOuterClass.Entity.MatchContactBaseInfoItem) -> TYPE_SEARCH_BASE
                    (data[position] is EntityOuterClass.Entity.CorpInfo) -> TYPE_SEARCH_CORP
                    else -> TYPE_SEARCH_BASE
                }
            }

        })
        // The delegate was set just above, which is why the non-null assertion holds. Each type id
        // is then mapped to the shared layout.
        getMultiTypeDelegate()!!.addItemType(TYPE_SEARCH_BASE,SEARCH_VIEW)
            .addItemType(TYPE_SEARCH_EXTERNAL,SEARCH_VIEW)
            .addItemType(TYPE_SEARCH_CORP,SEARCH_VIEW)
    }

    // Current search text. When it is empty, bindViewBaseInfo skips all highlighting.
    private var inputStr: String = ""
    private fun bindViewBaseInfo(itemView: View, contact: EntityOuterClass.Entity.MatchContactBaseInfoItem) {
        ViewCompat.setTransitionName(itemView.img_avatar, contact.matchContact.avatarUrl)
        itemView.txt_contact_name.text = contact.matchContact.name
        // With no avatar URL, the pending image request on the reused view is cleared first, so a
        // late load cannot overwrite the avatar seeded from the name.
        if (contact.matchContact.avatarUrl.isNullOrEmpty()) {
            HiGlideApp.with(LeiaBoxUtils.getContext()).clear(itemView.img_avatar)
            itemView.img_avatar.setTextSeed(contact.matchContact.name)
        } else {
            val contactManager = LeiaBoxUtils.getContactManager()
            // Any query part is cut off and a fresh timestamp is appended, e.g. "a.png?v=2"
            // becomes "a.png?timestamp=<now>". The URL therefore differs on every bind, so a
            // loader that caches by URL requests the image again.
            var absoluteAvatarUrl = contactManager.getAbsoluteAvatarUrl(contact.matchContact.avatarUrl)
            val pos = absoluteAvatarUrl.indexOf("?")
            if (pos != -1) {
                absoluteAvatarUrl = absoluteAvatarUrl.substring(0, pos)
            }
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                itemView.img_avatar,
                "$absoluteAvatarUrl?timestamp=${System.currentTimeMillis()}",
                R.drawable.default_portrait
            )
        }
        // Reset on every bind because row views are reused. Only a mobile match (type 2) makes the
        // phone line visible again.
        itemView.txt_contact_phone.visibility = View.GONE
        if (inputStr.isNotEmpty()){
            //将匹配字段变蓝
            val key = contact.matchResult.matchKey
            // match type 1: name
            if (contact.matchResult.matchType == 1) {
                // Only the first occurrence of the key is coloured. For example, name "Ann Lee"
                // with key "Lee" gives index 4 and a span from 4 to 7. If the key is absent, the
                // plain name set above stays.
                val index = contact.matchContact.name.indexOf(key)
                if (index != -1){
                    val spannableStr = SpannableString(contact.matchContact.name)
                    val colorBlue = ForegroundColorSpan(
                        ContextCompat.getColor(
                            LeiaBoxUtils.getContext(),
                            R.color.blue_color_level_3
                        )
                    )
                    spannableStr.setSpan(colorBlue, index, index + contact.matchResult.matchKey.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    itemView.txt_contact_name.text = spannableStr
                }
            }
            // match type 2: mobile
            if (contact.matchResult.matchType == 2){
                // Shown for every type-2 match before the key is searched for in the mobile
                // number.
                itemView.txt_contact_phone.visibility = View.VISIBLE
                val index = contact.matchContact.mobile.indexOf(key)
                if (index != -1){
                    val spannableStr = SpannableString(contact.matchContact.mobile)
                    val colorBlue = ForegroundColorSpan(
                        ContextCompat.getColor(
                            LeiaBoxUtils.getContext(),
                            R.color.blue_color_level_3
                        )
                    )
                    spannableStr.setSpan(colorBlue, index, index + contact.matchResult.matchKey.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    itemView.txt_contact_phone.text = spannableStr
                }
            }
        }
    }
    private fun bindViewCorpInfo(itemView: View, corp: EntityOuterClass.Entity.CorpInfo) {
        ViewCompat.setTransitionName(itemView.img_avatar, corp.logo)
        itemView.txt_contact_name.text = corp.getName()
        // A company without a logo gets the default company drawable instead of a name-seeded
        // avatar. A logo URL is used as returned, without the timestamp step of the contact rows.
        if (corp.logo.isNullOrEmpty()){
            HiGlideApp.with(LeiaBoxUtils.getContext()).clear(itemView.img_avatar)
            itemView.img_avatar.setImageResource(R.drawable.ic_company_default)
        }else{
            val contactManager = LeiaBoxUtils.getContactManager()
            val contAvatarUrl = contactManager.getAbsoluteAvatarUrl(corp.logo)
            GlideUtil.loadAvatar(HiGlideApp.with(LeiaBoxUtils.getContext()),itemView.img_avatar,contAvatarUrl,R.drawable.ic_company_default)
        }
    }
    private fun bindViewExternalInfo(itemView: View, external: EntityOuterClass.Entity.ExternalContactInfo) {
        ViewCompat.setTransitionName(itemView.img_avatar, external.avatarUrl)
        itemView.txt_contact_name.text = external.getName()
        // Same avatar handling as bindViewBaseInfo: with no URL the avatar is seeded from the
        // name, otherwise the query part is replaced by a fresh timestamp.
        if (external.avatarUrl.isNullOrEmpty()) {
            HiGlideApp.with(LeiaBoxUtils.getContext()).clear(itemView.img_avatar)
            itemView.img_avatar.setTextSeed(external.name)
        } else {
            val contactManager = LeiaBoxUtils.getContactManager()
            var absoluteAvatarUrl = contactManager.getAbsoluteAvatarUrl(external.avatarUrl)
            val pos = absoluteAvatarUrl.indexOf("?")
            if (pos != -1) {
                absoluteAvatarUrl = absoluteAvatarUrl.substring(0, pos)
            }
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                itemView.img_avatar,
                "$absoluteAvatarUrl?timestamp=${System.currentTimeMillis()}",
                R.drawable.default_portrait
            )
        }
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        // Items of any other class match no branch and are not bound here.
        when(item){
            is EntityOuterClass.Entity.MatchContactBaseInfoItem ->{
                this.bindViewBaseInfo(holder.itemView,item)
            }
            is EntityOuterClass.Entity.CorpInfo -> {
                this.bindViewCorpInfo(holder.itemView,item)
            }
            is EntityOuterClass.Entity.ExternalContactInfo ->{
                this.bindViewExternalInfo(holder.itemView,item)
            }
        }
        addChildClickViewIds(R.layout.item_search)
    }

    // Only stores the text, so it affects rows bound after this call.
    fun setInputStr(inputStr: String) {
        this.inputStr = inputStr
    }


    // Position-based ids: with stable ids on, an item that moves to another slot takes that slot's
    // id.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
