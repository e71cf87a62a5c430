/*
 * Backs a RecyclerView list in which organization nodes, company entries and user ID strings share
 * one data list, and picks one of two row layouts per item by its runtime type. Each bind runs
 * three steps in order: it fills the row's colours, text and image, then sets a user row's
 * presence icon and offline mask, then registers clickable child views. User rows keep only an ID
 * and look up name, avatar, device type and online status from the contact manager at bind time.
 * The theme is a field read during binding, and getAllUsers flattens the list, including nested
 * organization nodes, into user IDs.
 */
package com.cysavan.presentation.ui.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.cysavan.publiclib.widget.NiceImageView

class OrganizationAdapter<T> : BaseDelegateMultiAdapter<T, BaseViewHolder>(null) {
    companion object {
        /**
         * View type for organization-node and company rows; the delegate also falls back to it for
         * any other item type.
         */
        private val TYPE_DEPARTMENT = 0

        private val TYPE_DEPARTMENT_USER = 1

        /**
         * Layout used by both department-type rows, so node rows and company rows look up the same
         * view IDs, such as txt_department_name, divide_line and icon_department.
         */
        private val DEPARTMENT = R.layout.item_department

        private val DEPARTMENT_USER = R.layout.item_department_user
    }

    /**
     * Only the exact value "themeDark" selects dark colours; any other string, including an
     * unknown one, gives the light styling.
     */
    private var mTheme = "themeLight"

    init {
        setHasStableIds(true)  // 确保启用稳定ID
        // The delegate has to be installed before getMultiTypeDelegate() is called below, because
        // the non-null assertion there would throw on a missing delegate.
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<T>() {
            // Chooses the type from the item's class rather than its position, so
            // CorpOrganizationNode and CorpInfo map to 0, a String maps to 1, and anything else
            // also maps to 0.
            override fun getItemType(data: List<T>, position: Int): Int {
                val itemData = data[position]
                return when {
                    itemData is EntityOuterClass.Entity.CorpOrganizationNode || itemData is EntityOuterClass.Entity.CorpInfo -> TYPE_DEPARTMENT
                    itemData is String -> TYPE_DEPARTMENT_USER
                    else -> TYPE_DEPARTMENT // 默认为部门样式，作为保底处理
                }
            }
        })

        // Links each view type to its layout; a type returned by getItemType with no layout
        // registered here would have nothing to inflate.
        getMultiTypeDelegate()!!.apply {
            addItemType(TYPE_DEPARTMENT, DEPARTMENT)
            addItemType(TYPE_DEPARTMENT_USER, DEPARTMENT_USER)
        }
    }

    /**
     * The ID is simply the adapter position, so the row at position 3 reports ID 3 whichever item
     * it currently holds.
     */
    override fun getItemId(position: Int): Long {
        // 返回基于位置的稳定ID
        return position.toLong()
    }

    /**
     * Content is bound before status, and status only changes the presence icon, mask and offline
     * label, so the two steps do not overwrite each other's views.
     */
    override fun convert(holder: BaseViewHolder, item: T) {
        setContent(holder, item)
        setStatus(holder, item)
        setOnClick(item)
    }

    /**
     * 递归获取一个组织节点下的所有用户，包括其子组织中的用户
     */
    private fun getAllUsersInNode(orgNode: EntityOuterClass.Entity.CorpOrganizationNode):List<String> {
        // Children are walked before the node's own users, so for node A with user u1 and child B
        // with user u2 the result is [u2, u1]; duplicate IDs are kept.
        val users = mutableListOf<String>()

        // 递归查找子组织内的用户
        val childDepartments = orgNode.childsList
        if (childDepartments.isNotEmpty()) {
            for (childDepartment in childDepartments) {
                val childUsers = getAllUsersInNode(childDepartment)
                if (childUsers.isNotEmpty()) {
                    users.addAll(childUsers)
                }
            }
        }

        // 添加当前组织的用户
        val currentUsers = orgNode.usersList
        if (currentUsers.isNotEmpty()) {
            users.addAll(currentUsers)
        }

        return users
    }

    /**
     * 设置Item内容，包括背景、文字等
     */
    private fun setContent(holder: BaseViewHolder, item: T) {
        // Each branch restyles the row in full because holders are recycled, so a value left from
        // the previous item would otherwise remain visible.
        when (item) {
            is EntityOuterClass.Entity.CorpOrganizationNode -> {
                // Background, name colour and divider tint are all switched together, so light and
                // dark styling never mix within one row.
                if (mTheme == "themeDark") {
                    holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_dark)
                    holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name).setTextColor(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), com.cysavan.imui.R.color.white_color))
                    holder.itemView.findViewById<View>(R.id.divide_line).backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.list_select_divider_dark))

                } else {
                    holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_light)
                    holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name).setTextColor(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.black_color))
                    holder.itemView.findViewById<View>(R.id.divide_line).backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.list_select_divider_light))
                }
                val txtName = holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name)
                // Node rows show only the name and the default company icon; their users are not
                // rendered here.
                txtName.text = item.name
                // A holder that showed a company may be rebound here, so its divider and icon are
                // reset to the department's.
                holder.itemView.findViewById<View>(R.id.divide_line).visibility = View.VISIBLE
                // Clearing the view's pending Glide request first stops a late load from a
                // previously bound company logo from replacing the default icon set on the next
                // line.
                HiGlideApp.with(LeiaBoxUtils.getContext())
                    .clear(holder.itemView.findViewById<ImageView>(R.id.icon_department))
                holder.itemView.findViewById<ImageView>(R.id.icon_department).setImageResource(R.drawable.ic_company_default)
            }
            is String -> {
                if (mTheme == "themeDark") {
                    holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_dark)
                    holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_contact_name).setTextColor(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), com.cysavan.imui.R.color.white_color))
                    holder.itemView.findViewById<View>(R.id.user_divide_line).backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.list_select_divider_dark))
                } else {
                    holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_light)
                    holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_contact_name).setTextColor(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.black_color))

                    holder.itemView.findViewById<View>(R.id.user_divide_line).backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.list_select_divider_light))
                }
                // The item string is used as the lookup key, so name, avatar and status always
                // come from the contact manager's current data, not from the list.
                val contactManager = LeiaBoxUtils.getContactManager()
                val contactInfo = contactManager.getContactBaseInfo(item)
                // 设置联系人名称
                holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_contact_name).text = contactInfo.name
                // 使用Glide加载联系人头像并设置到NiceImageView
                val avatarUrl = contactInfo!!.avatarUrl
                // Without an avatar URL, any earlier request is cleared and the view is given the
                // contact's name as a text seed; the flag passed with it is true only when
                // onlineStatus is 0.
                if (avatarUrl.isNullOrEmpty()) {
                    HiGlideApp.with(LeiaBoxUtils.getContext())
                        .clear(holder.itemView.findViewById<NiceImageView>(R.id.img_avatar))
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contactInfo.name, contactInfo.onlineStatus == 0)
                } else {
                    // The stored avatar path is turned into an absolute URL, and anything from the
                    // first "?" onward is dropped before a new query is added.
                    var homeServer = contactManager.getAbsoluteAvatarUrl(contactInfo!!.avatarUrl)
                    // For example, "avatar.png?v=2" is cut at index 10 to "avatar.png", and the
                    // load then uses "avatar.png?timestamp=<current millis>"; a URL without "?"
                    // keeps its full length.
                    val index = homeServer.indexOf("?")
                    if (index != -1) {
                        homeServer = homeServer.substring(0, index)
                    }
                    // Because the timestamp is taken at bind time, every bind produces a different
                    // URL string for the same contact; default_portrait is passed as the fallback
                    // image.
                    GlideUtil.loadAvatar(
                        HiGlideApp.with(LeiaBoxUtils.getContext()),
                        holder.itemView.findViewById(R.id.img_avatar),
                        "$homeServer?timestamp=${System.currentTimeMillis()}",
                        R.drawable.default_portrait
                    )
                }

            }
            is EntityOuterClass.Entity.CorpInfo -> {
                // Company rows reuse the department layout and its colours, and differ only in the
                // hidden divider and the logo loading.
                if (mTheme == "themeDark") {
                    holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_dark)
                    holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name).setTextColor(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), com.cysavan.imui.R.color.white_color))
                    holder.itemView.findViewById<View>(R.id.divide_line).backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.list_select_divider_dark))
                } else {
                    holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.bg_item_light)
                    holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name).setTextColor(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.black_color))
                    holder.itemView.findViewById<View>(R.id.divide_line).backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(LeiaBoxUtils.getContext(), R.color.list_select_divider_light))
                }
                val txtName = holder.itemView.findViewById<MediumBoldTextView>(R.id.txt_department_name)
                val itemCorpInfo = item as  EntityOuterClass.Entity.CorpInfo
                txtName.text = itemCorpInfo.name
                // The company row hides its divider; the department row shows it again.
                holder.itemView.findViewById<View>(R.id.divide_line).visibility = View.GONE
                // 使用Glide加载公司头像并设置到ImageView
                if (itemCorpInfo.logo.isNullOrEmpty() ) {
                    HiGlideApp.with(LeiaBoxUtils.getContext())
                        .clear(holder.itemView.findViewById<ImageView>(R.id.icon_department))
                    holder.itemView.findViewById<ImageView>(R.id.icon_department).setImageResource(R.drawable.ic_company_default)
                } else {
                    // Unlike user avatars, the logo URL is used as returned, with no query
                    // stripped and no timestamp added.
                    val homeServer = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(itemCorpInfo.logo)
                    GlideUtil.loadAvatar(
                        HiGlideApp.with(LeiaBoxUtils.getContext()),
                        holder.itemView.findViewById(R.id.icon_department),
                        homeServer,
                        R.drawable.ic_company_default
                    )
                }
            }
        }
    }

    /**
     * 设置联系人或组织的Item是否可以点击
     */
    private fun setOnClick(item: T) {
        // Company entries register the same clickable view ID as organization nodes, so a click
        // listener cannot tell them apart by view ID alone.
        if (item is EntityOuterClass.Entity.CorpOrganizationNode || item is EntityOuterClass.Entity.CorpInfo) {
            addChildClickViewIds(R.id.department_item)
        } else if (item is String) {
            addChildClickViewIds(R.id.department_user)
        }
    }

    /**
     * 设置联系人的点灯状态（在线状态和设备状态）
     */
    private fun setStatus(holder: BaseViewHolder, item: T) {
        // Only user rows have a status icon, mask and offline label, so non-string items skip this
        // step entirely.
        if (item is String) {
            val contactManager = LeiaBoxUtils.getContactManager()
            val contactBaseInfo = contactManager.getContactBaseInfo(item)
            // 根据平台和在线状态显示指定的图标
            when (contactBaseInfo.deviceType) {
                1, 3 -> {
                    // In every device branch, status 2 shows device_talking and 3 shows
                    // device_live, whatever the platform; for example, device type 4 with status 2
                    // shows device_talking.
                    when (contactBaseInfo.onlineStatus) {
                        1 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.mobile_online)
                        }
                        2 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_talking)
                        }
                        3 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_live)
                        }
                        else -> { // 离线或其他状态
                            // A transparent colour resource is set, not a null image, so the view
                            // keeps its size but shows nothing.
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)
                        }
                    }
                }

                5 -> {
                    when (contactBaseInfo.onlineStatus) {
                        1 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.web_online)
                        }
                        2 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_talking)
                        }
                        3 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_live)
                        }
                        else -> { // 离线或其他状态
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)
                        }
                    }
                }

                4 -> {
                    when (contactBaseInfo.onlineStatus) {
                        1 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.windows_online)
                        }
                        2 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_talking)
                        }
                        3 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_live)
                        }
                        else -> { // 离线或其他状态
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)
                        }
                    }
                }

                2 -> {
                    when (contactBaseInfo.onlineStatus) {
                        1 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.glasses_online)
                        }
                        2 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_talking)
                        }
                        3 -> {
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.device_live)
                        }
                        else -> { // 离线或其他状态
                            holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)
                        }
                    }
                }
                else -> {
                    // An unlisted device type, such as 6 or 0, shows no icon even when the contact
                    // is online, while the mask step below still treats statuses 1 to 3 as online.
                    holder.itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.color.transparent)
                }
            }

            // Talking and live count as online here: statuses 1, 2 and 3 remove the avatar mask
            // and hide the offline label, and every other value shows both.
            when (contactBaseInfo.onlineStatus) {
                1, 2, 3 -> {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).dismissMask()
                    holder.itemView.findViewById<TextView>(R.id.txt_offline).visibility = View.GONE
                }
                else -> {
                    holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).showMask()
                    holder.itemView.findViewById<TextView>(R.id.txt_offline).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 获取组织中以及子组织中的所有用户
     */
    fun getAllUsers(): ArrayList<String> {
        // Organization nodes add all users found recursively, string rows add themselves, and
        // company entries add nothing; the order follows the list, with children's users ahead of
        // a node's own.
        val allUsers = arrayListOf<String>()
        // 遍历所有组织，查看是否包括联系人添加到列表中
        data.forEach {
            if (it is EntityOuterClass.Entity.CorpOrganizationNode) {
                val users = getAllUsersInNode(it)
                // No de-duplication is done, so a user listed both as a row and inside a node
                // appears twice in the result.
                allUsers.addAll(users)
            } else if (it is String) {
                allUsers.add(it)
            }
        }
        return allUsers
    }

    /**
     * Only the stored value changes; rows already on screen keep their old colours until they are
     * bound again, for example after a notify call.
     */
    fun setTheme(theme: String) {
        mTheme = theme
    }
}
