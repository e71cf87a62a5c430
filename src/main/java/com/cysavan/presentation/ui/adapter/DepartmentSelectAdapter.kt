/*
 * Binds a mixed list of organization nodes and user id strings into selectable rows, using the
 * department layout for CorpOrganizationNode items and the contact layout for String items. The
 * items themselves carry no selection or disable state. Each bind looks it up in the public lists
 * organizationSelectedNodeList, selectedContact, disableContact and organizationDisableContact,
 * which callers fill and keep current. Taps are reported through three listener interfaces, so the
 * caller updates those lists and refreshes the adapter. setTheme and setInputStr only store values
 * that are read at bind time, so they affect rows bound afterwards.
 */
package com.cysavan.presentation.ui.adapter

import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.cysavan.publiclib.widget.NiceImageView

/**
 * T is left open, but only CorpOrganizationNode and String items are filled in. Any other item
 * type gets the department layout, yet convert leaves its views as they were.
 */
class DepartmentSelectAdapter<T> :
    BaseDelegateMultiAdapter<T, BaseViewHolder>() {

    /**
     * When true, every department row shows the company logo and name from mMyCorpInfo instead of
     * the node's own name. A null mMyCorpInfo then leaves the name empty and shows the default
     * icon.
     */
    var isCorp = false
    var mMyCorpInfo: CorpInfo? = null

    /**
     * Each listener is optional. When unset, taps still flip the checkbox but nothing is reported.
     */
    private var mDepartOnItemClickListener: OnDepartItemClickListener? = null
    private var mUserOnItemCheckChangeListener: OnUserItemCheckedChangeListener? = null
    private var mDepartOnItemCheckChangeListener: OnDepartItemCheckedChangeListener? = null

    var organizationNodeList = ArrayList<CorpOrganizationNode>()

    /**
     * Department selection is matched by orgId rather than object identity, so nodes rebuilt as
     * new protobuf instances still show as checked.
     */
    var organizationSelectedNodeList = ArrayList<CorpOrganizationNode>()

    /**
     * User ids that decide whether a department row is enabled. Unlike disableContact, it is never
     * read for user rows.
     */
    var organizationDisableContact = ArrayList<String>()

    var contactList = ArrayList<String>()

    /**
     * User ids shown checked, compared by string equality.
     */
    var selectedContact = ArrayList<String>()

    /**
     * User ids whose rows get a disabled checkbox and ignore taps. isCheckedAll and
     * isUserCheckedAll treat them as satisfied.
     */
    var disableContact = ArrayList<String>()

    /**
     * Search text. When non-empty, user rows hide their status indicators and highlight the
     * matched part of the name or phone number.
     */
    private var inputStr = ""
    /**
     * Any value other than the exact string themeDark gets the light styling.
     */
    private var mTheme = "themeDark"

    init {
        // The stable ids come from getItemId, which returns the row position.
        setHasStableIds(true)

        setMultiTypeDelegate(object : BaseMultiTypeDelegate<T>() {
            // Nodes and any unknown item type map to the department layout; only strings map to
            // the contact layout.
            override fun getItemType(data: List<T>, position: Int): Int {
                val item = data[position]
                return when (item) {
                    is CorpOrganizationNode -> TYPE_DEPARTMENT
                    is String -> TYPE_DEPARTMENT_USER
                    else -> TYPE_DEPARTMENT
                }
            }
        })

        // Registers the layout for each type. The delegate must already be set, which the call
        // just above guarantees before the non-null assertion.
        getMultiTypeDelegate()!!.addItemType(TYPE_DEPARTMENT, DEPARTMENT)
            .addItemType(TYPE_DEPARTMENT_USER, DEPARTMENT_USER)
    }

    /**
     * Styles and fills one department row. Theme colours and drawables are reapplied on every bind
     * because a recycled view may still carry the other theme. Click listeners are reinstalled
     * each time, capturing this row's orgNode and isEnable.
     */
    private fun bindDepartView(
        itemView: View,
        orgNode: CorpOrganizationNode,
        isEnable: Boolean,
        isChecked: Boolean,
        theme: String,
    ) {
        XLog.i(TAG, "bindDepartView nodeId:${orgNode.orgId},isChecked:$isChecked,isEnable:$isEnable")

        if (theme == "themeDark") {
            itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_dark)
            itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name)
                .setTextColor(ContextCompat.getColor(LeiaBoxUtils.getContext(), com.cysavan.imui.R.color.white_color))

            itemView.findViewById<CheckBox>(R.id.select_department_cb).apply {
                buttonDrawable = ContextCompat.getDrawable(LeiaBoxUtils.getContext(), R.drawable.check_box_invite_selector)
            }

            itemView.findViewById<View>(R.id.v_divide_line).apply {
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        LeiaBoxUtils.getContext(),
                        R.color.list_select_divider_dark,
                    ),
                )
            }
        } else {
            itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_light)
            itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name)
                .setTextColor(ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.black_color))

            itemView.findViewById<CheckBox>(R.id.select_department_cb).apply {
                buttonDrawable = ContextCompat.getDrawable(LeiaBoxUtils.getContext(), R.drawable.check_box_selector)
            }

            itemView.findViewById<View>(R.id.v_divide_line).apply {
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        LeiaBoxUtils.getContext(),
                        R.color.list_select_divider_light,
                    ),
                )
            }
        }

        itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name).apply {
            text = orgNode.name
        }
        // Both states are written on every bind, so a recycled row never keeps the previous item's
        // check state.
        itemView.findViewById<CheckBox>(R.id.select_department_cb).apply {
            this.isEnabled = isEnable
            this.isChecked = isChecked
        }

        // For the company row, the logo and company name replace the node's own name set above.
        // With no logo, and on a department row, the default company icon is shown.
        if (isCorp) {
            if (!mMyCorpInfo?.logo.isNullOrEmpty()) {
                GlideUtil.loadAvatar(
                    HiGlideApp.with(LeiaBoxUtils.getContext()),
                    itemView.findViewById<ImageView>(R.id.img_avatar),
                    LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(mMyCorpInfo?.logo),
                    R.drawable.ic_company_default
                )
            } else {
                // Clearing the Glide target before setting the default icon stops a pending load
                // for an earlier item from later overwriting it.
                HiGlideApp.with(LeiaBoxUtils.getContext()).clear(itemView.findViewById<ImageView>(R.id.img_avatar))
                itemView.findViewById<ImageView>(R.id.img_avatar).setImageResource(R.drawable.ic_company_default)
            }

            itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name).text = mMyCorpInfo?.name
        } else {
            HiGlideApp.with(LeiaBoxUtils.getContext()).clear(itemView.findViewById<ImageView>(R.id.img_avatar))
            itemView.findViewById<ImageView>(R.id.img_avatar).setImageResource(R.drawable.ic_company_default)
        }
        // A tap on the row body only reports the click; it does not change the selection.
        itemView.setOnClickListener {
            mDepartOnItemClickListener?.onClick(it, orgNode)
        }

        // Only the checkbox frame toggles selection, and only if the row was enabled when bound.
        // The listener receives the state after the flip, so an unchecked box reports true.
        itemView.findViewById<FrameLayout>(R.id.fl_select_department).setOnClickListener {
            if (isEnable) {
                itemView.findViewById<CheckBox>(R.id.select_department_cb).apply {
                    this.isChecked = !itemView.findViewById<CheckBox>(R.id.select_department_cb).isChecked
                }
                mDepartOnItemCheckChangeListener?.onCheckedChanged(
                    itemView.findViewById(
                        R.id.select_department_cb
                    ), orgNode, itemView.findViewById<CheckBox>(R.id.select_department_cb).isChecked
                )
            }
        }
    }

    /**
     * Fills one contact row for a user id, looking up its base info through the contact manager on
     * every bind. The status icon, offline mask, search highlight and avatar are derived from that
     * info in this order, and later steps can override visibility set by earlier ones.
     */
    private fun bindUserView(
        itemView: View,
        userId: String,
        isEnable: Boolean,
        isChecked: Boolean,
        theme: String,
    ) {
        val contact = LeiaBoxUtils.getContactManager().getContactBaseInfo(userId)

        if (theme == "themeDark") {
            itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_dark)
            itemView.findViewById<MediumBoldTextView>(R.id.tv_select_contact_name)
                .setTextColor(ContextCompat.getColor(LeiaBoxUtils.getContext(), com.cysavan.imui.R.color.white_color))

            itemView.findViewById<CheckBox>(R.id.select_contact_cb).apply {
                buttonDrawable = ContextCompat.getDrawable(LeiaBoxUtils.getContext(), R.drawable.check_box_invite_selector)
            }

            itemView.findViewById<View>(R.id.v_divide_line).apply {
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        LeiaBoxUtils.getContext(),
                        R.color.list_select_divider_dark,
                    ),
                )
            }
        } else {
            itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_light)
            itemView.findViewById<MediumBoldTextView>(R.id.tv_select_contact_name)
                .setTextColor(ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.black_color))

            itemView.findViewById<CheckBox>(R.id.select_contact_cb).apply {
                buttonDrawable = ContextCompat.getDrawable(LeiaBoxUtils.getContext(), R.drawable.check_box_selector)
            }

            itemView.findViewById<View>(R.id.v_divide_line).apply {
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        LeiaBoxUtils.getContext(),
                        R.color.list_select_divider_light,
                    ),
                )
            }
        }

        itemView.findViewById<MediumBoldTextView>(R.id.tv_select_contact_name).apply {
            text = contact.name
        }

        // Only the online icon varies by device type. Status values 2 and 3 use the same drawables
        // for every listed device, and an unlisted device type gets a transparent icon.
        when (contact.deviceType) {
            2 -> { //glass
                when (contact.onlineStatus) {
                    1 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.glasses_online) // online
                    2 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_talking) // meeting
                    3 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_live) // live
                    else -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent) // offline
                }
            }

            1, 3 -> { // mobile
                when (contact.onlineStatus) {
                    1 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.mobile_online) // online
                    2 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_talking) // meeting
                    3 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_live) // live
                    else -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)// offline
                }
            }

            4 -> { // windows
                when (contact.onlineStatus) {
                    1 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.windows_online) // online
                    2 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_talking) // meeting
                    3 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_live) // live
                    else -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)// offline
                }
            }

            5 -> { // web
                when (contact.onlineStatus) {
                    1 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.web_online) // online
                    2 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_talking) // meeting
                    3 -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_live) // live
                    else -> itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)// offline
                }
            }

            else -> {
                itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)
            }
        }

        // Whatever the device type, statuses 1 to 3 remove the avatar mask and the offline label.
        // Any other value shows both.
        when (contact.onlineStatus) {
            1, 2, 3 -> {
                itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).dismissMask()
                itemView.findViewById<TextView>(R.id.txt_offline).visibility = View.GONE
            }

            else -> {
                itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).showMask()
                itemView.findViewById<TextView>(R.id.txt_offline).visibility = View.VISIBLE
            }
        }
        // Resets the phone line to hidden and the status icon to visible, so a recycled row starts
        // clean before the search branch possibly changes them.
        itemView.findViewById<TextView>(R.id.txt_contact_phone).apply {
            visibility = View.GONE
        }
        itemView.findViewById<ImageView>(R.id.img_status).visibility = View.VISIBLE
        // While searching, the offline label and status icon are hidden regardless of the status
        // applied above.
        if (inputStr.isNotEmpty()) {
            itemView.findViewById<TextView>(R.id.txt_offline).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.img_status).visibility = View.GONE

            // The match type decides what gets highlighted. Type 1 highlights within the name;
            // type 2 reveals the phone line and highlights within the mobile number. A null result
            // or any other type leaves the plain texts.
            val match = LeiaBoxUtils.getContactManager().singleContactMatch(contact.toByteArray(), inputStr)

            if ((match != null) && (match.matchType == 1)) {
                // The key must occur literally in the name; otherwise indexOf gives -1 and the
                // plain name stays. For example, name "Ann Lee" with matchKey "Lee" gives begin 4
                // and a span from 4 to 7.
                val begin = contact.name.indexOf(match.matchKey)
                if (begin != -1) {
                    val ssb = SpannableString(contact.name)
                    ssb.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                LeiaBoxUtils.getContext(),
                                R.color.blue_color_level_3,
                            ),
                        ),
                        begin,
                        begin + match.matchKey.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    itemView.findViewById<MediumBoldTextView>(R.id.tv_select_contact_name).text = ssb
                }
            }

            if ((match != null) && (match.matchType == 2)) {
                itemView.findViewById<TextView>(R.id.txt_contact_phone).apply {
                    visibility = View.VISIBLE
                }

                // Same highlighting as for the name, applied to the mobile number.
                val begin = contact.mobile.indexOf(match.matchKey)
                if (begin != -1) {
                    val ssb = SpannableString(contact.mobile)
                    ssb.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                LeiaBoxUtils.getContext(),
                                R.color.blue_color_level_3,
                            ),
                        ),
                        begin,
                        begin + match.matchKey.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    itemView.findViewById<TextView>(R.id.txt_contact_phone).text = ssb
                }
            }
        }

        // Without an avatar URL, the Glide target is cleared and the view draws a text avatar
        // seeded by the name. The second argument is true only for status 0.
        if (contact.avatarUrl.isNullOrEmpty()) {
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .clear(itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar))
            itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar).setTextSeed(contact.name, contact.onlineStatus == 0)
        } else {
            // Any query string is cut off and replaced with timestamp= followed by the current
            // milliseconds, so ".../a.png?v=1" becomes ".../a.png?timestamp=" plus the time. The
            // URL string differs on every bind, so Glide does not reuse an image cached under an
            // earlier string.
            var avatarUrl = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(contact.avatarUrl)
            val index = avatarUrl.indexOf("?")
            if (index != -1) {
                avatarUrl = avatarUrl.substring(0, index)
            }
            GlideUtil.loadAvatar(
                    HiGlideApp.with(LeiaBoxUtils.getContext()),
                    itemView.findViewById<NiceImageView>(R.id.select_contact_img_avatar),
                    "$avatarUrl?timestamp=${System.currentTimeMillis()}",
                    R.drawable.default_portrait
            )
        }

        itemView.findViewById<CheckBox>(R.id.select_contact_cb).apply {
            this.isEnabled = isEnable
            this.isChecked = isChecked
        }

        // Unlike department rows, a tap anywhere on a user row toggles the checkbox when enabled.
        // The reported id is contact.userId from the looked-up info, not the item string itself.
        itemView.setOnClickListener {
            if (isEnable) {
                itemView.findViewById<CheckBox>(R.id.select_contact_cb).apply {
                    this.isChecked = !itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked
                }
                mUserOnItemCheckChangeListener?.onCheckedChanged(
                    itemView.findViewById(
                        R.id.select_contact_cb
                    ), contact.userId, itemView.findViewById<CheckBox>(R.id.select_contact_cb).isChecked
                )
            }
        }
    }

    /**
     * Linear scan by orgId. With an empty selection list, every node is unchecked.
     */
    private fun isChecked(organizationNode: CorpOrganizationNode): Boolean {
        for (item in organizationSelectedNodeList) {
            if (item.orgId == organizationNode.orgId) {
                return true
            }
        }
        return false
    }

    private fun isChecked(contact: String): Boolean {
        for (item in selectedContact) {
            if (item == contact) {
                return true
            }
        }
        return false
    }

    /**
     * A user is enabled unless its id appears in disableContact, so an empty list enables
     * everyone.
     */
    private fun isEnable(contact: String): Boolean {
        for (item in disableContact) {
            if (item == contact) {
                return false
            }
        }
        return true
    }

    // A node stays selectable while at least one of its users is not disabled
    private fun isEnable(node: CorpOrganizationNode): Boolean {
        // Gathers the users of the node and of all its descendant nodes; a node with no users at
        // all stays enabled. With users a and b and organizationDisableContact [a], the result is
        // true because b is not listed; with [a, b] it is false.
        val list = getAllUsersInNode(node)
        if (list.isEmpty()) {
            return true
        }

        for (item in list) {
            var index = -1

            // return@forEach only ends the current lambda call, so the scan runs to the end.
            // Still, index stays non-negative once any match has been seen.
            organizationDisableContact.indices.forEach {
                if (organizationDisableContact[it] == item.userId) {
                    index = it
                    return@forEach
                }
            }

            if (index == -1) {
                return true
            }
        }
        return false
    }

    /**
     * Sends each item to its binder with the selection and enable state computed fresh. Items that
     * are neither nodes nor strings are not bound.
     */
    private fun setContent(holder: BaseViewHolder, item: T) {
        when (item) {
            is CorpOrganizationNode -> {
                bindDepartView(
                    holder.itemView,
                    item,
                    isEnable(item),
                    isChecked(item),
                    mTheme,
                )
            }

            is String -> {
                bindUserView(
                    holder.itemView,
                    item,
                    isEnable(item),
                    isChecked(item),
                    mTheme,
                )
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        setContent(holder, item)
    }

    /**
     * Ids equal positions, so an item's id changes whenever items are inserted or removed before
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns the position of the user row whose id equals userId, skipping department rows;
     * returns -1 when there is none.
     */
    fun indexOfOrganization(userId: String): Int {
        for (i in 0 until data.size) {
            if (data[i] is String) {
                val item = data[i] as String
                if (item == userId) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * True when every department row in data is selected by orgId and every user row is either
     * selected or disabled. Department rows get no disabled exemption here, and an empty list
     * returns true.
     */
    fun isCheckedAll(): Boolean {
        for (i in data) {
            when (i) {
                is CorpOrganizationNode -> {
                    var index = -1
                    organizationSelectedNodeList.indices.forEach {
                        if (organizationSelectedNodeList[it].orgId == i.orgId) {
                            index = it
                            return@forEach
                        }
                    }
                    if (index == -1) {
                        return false
                    }
                }

                is String -> {
                    var index = -1
                    selectedContact.indices.forEach {
                        if (selectedContact[it] == i) {
                            index = it
                            return@forEach
                        }
                    }
                    var indexDisable = -1
                    disableContact.indices.forEach {
                        if (disableContact[it] == i) {
                            indexDisable = it
                            return@forEach
                        }
                    }
                    if (index == -1 && indexDisable == -1) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * Same test restricted to user rows. Department rows are ignored, so a list holding only
     * departments returns true.
     */
    fun isUserCheckedAll(): Boolean {
        for (i in data) {
            when (i) {
                is String -> {
                    var index = -1
                    selectedContact.indices.forEach {
                        if (selectedContact[it] == i) {
                            index = it
                            return@forEach
                        }
                    }
                    var indexDisable = -1
                    disableContact.indices.forEach {
                        if (disableContact[it] == i) {
                            indexDisable = it
                            return@forEach
                        }
                    }
                    if (index == -1 && indexDisable == -1) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * Only stores the text. Rows already bound keep their old highlighting until they are bound
     * again.
     */
    fun setInputStr(inputStr: String) {
        this.inputStr = inputStr
    }

    /**
     * Overloaded with the user variant below; the argument's interface type decides which listener
     * slot is set.
     */
    fun setOnItemCheckedChangeListener(onItemCheckedChangeListener: OnDepartItemCheckedChangeListener) {
        mDepartOnItemCheckChangeListener = onItemCheckedChangeListener
    }

    fun setOnItemClickListener(onItemClickListener: OnDepartItemClickListener) {
        mDepartOnItemClickListener = onItemClickListener
    }

    fun setTheme(theme: String) {
        mTheme = theme
    }

    fun setOnItemCheckedChangeListener(onItemCheckedChangeListener: OnUserItemCheckedChangeListener) {
        this.mUserOnItemCheckChangeListener = onItemCheckedChangeListener
    }

    /**
     * Receives taps on a department row body, whether or not the row is enabled.
     */
    interface OnDepartItemClickListener {
        fun onClick(itemView: View, organizationNode: CorpOrganizationNode)
    }

    /**
     * Receives the checkbox, the node and the checked state after the toggle.
     */
    interface OnDepartItemCheckedChangeListener {
        fun onCheckedChanged(checkBox: CompoundButton?, organizationNode: CorpOrganizationNode, isChecked: Boolean)
    }

    /**
     * Receives the checkbox, the user id from the contact info and the checked state after the
     * toggle.
     */
    interface OnUserItemCheckedChangeListener {
        fun onCheckedChanged(checkBox: CompoundButton?, userId: String, isChecked: Boolean)
    }

    @Suppress("PrivatePropertyName")
    companion object {
        private const val TAG = "DepartmentSelectAdapter"
        private const val TYPE_DEPARTMENT = 0
        private const val TYPE_DEPARTMENT_USER = 1

        /**
         * Layout resources registered for the two item types in init.
         */
        private val DEPARTMENT = R.layout.item_select_department
        private val DEPARTMENT_USER = R.layout.item_select_contact
    }

    /**
     * Works depth-first: users from all child nodes come first, then this node's own users
     * resolved through the contact manager. A user listed in several nodes appears once per
     * listing.
     */
    private fun getAllUsersInNode(orgNode: CorpOrganizationNode): List<EntityOuterClass.Entity.ContactBaseInfo> {
        val list = arrayListOf<EntityOuterClass.Entity.ContactBaseInfo>()
        orgNode.childsList.forEach {
            val ex = getAllUsersInNode(it)
            if (ex.isNotEmpty()) {
                list.addAll(ex)
            }
        }
        orgNode.usersList.let {
            val temp = arrayListOf<EntityOuterClass.Entity.ContactBaseInfo>()
            it.forEach { userId ->
                temp.add(LeiaBoxUtils.getContactManager().getContactBaseInfo(userId))
            }
            list.addAll(temp)
        }
        return list
    }
}
