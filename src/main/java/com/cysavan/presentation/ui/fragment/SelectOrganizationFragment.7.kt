package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.android.synthetic.main.fragment_select_organization.*

class SelectOrganizationFragment : BaseLazyFragment() {
    companion object {
        const val ACTION_CREATE = "actionCreate"
        const val ACTION_ADD_MEMBER = "actionAddMember"
        const val ACTION_SHARE_CONTACT = "actionShareContact"
    }

    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>
    private val mSelectedOrganizationList = ArrayList<Entity.CorpOrganizationNode>()
    private var mCurOrganizationNode: Entity.CorpOrganizationNode? = null
    private var mRootOrganizationNode: Entity.CorpOrganizationNode? = null
    private var mCurCorp: Entity.CorpInfo? = null
    private var mIntentAction: String = ""
    private var mCurCorpAllContacts: ArrayList<String> = ArrayList()

    // A null mCurOrganizationNode means the corporation level. Otherwise one department is shown
    // with its sub-departments followed by its users.
    override fun refreshView() {
        if (mCurOrganizationNode != null) {
            mDepartmentAdapter.setCorp(false)
            showOrgList()
            // 当前部门
            val currentDepartmentChildItem = mCurOrganizationNode!!.childsList
            mDepartmentAdapter.data.clear()
            mDepartmentAdapter.organizationNodeList.clear()
            if (currentDepartmentChildItem.isNotEmpty()) {
                mDepartmentAdapter.data.addAll(currentDepartmentChildItem)
                mDepartmentAdapter.organizationNodeList.addAll(currentDepartmentChildItem)
            }
            // 当前部门成员
            val parentOrCurrentItem = mCurOrganizationNode!!.usersList

            // 查询用户状态
            if (mCurCorp != null) {
                // Status is requested only when the viewed corporation differs from the signed-in
                // user's own corporation, and only for the users of the current department.
                if (mCurCorp!!.corpId != LeiaBoxUtils.getAccountManager().userInfo.corpID) {
                    LeiaBoxUtils.getUserStatusManager().requestUserStatus(parentOrCurrentItem.toTypedArray())
                }
            }
            mDepartmentAdapter.contactList.clear()
            if (parentOrCurrentItem.isNotEmpty()) {
                mDepartmentAdapter.data.addAll(parentOrCurrentItem)
                mDepartmentAdapter.contactList.addAll(parentOrCurrentItem)
                // 移除自己
                val ownIndex = mDepartmentAdapter.contactList.indexOf(LeiaBoxUtils.getCallManager().selfUserId)
                if (ownIndex != -1) {
                    // This takes the self entry out of contactList before isCheckedAll runs below,
                    // so the own account is never counted when deciding whether everything is
                    // checked.
                    mDepartmentAdapter.contactList.remove(LeiaBoxUtils.getCallManager().selfUserId)
                    // The data list holds the child departments first, then the users, so the
                    // removal index must be looked up in the combined list through
                    // indexOfOrganization and not taken from contactList.
                    mDepartmentAdapter.data.removeAt(
                            mDepartmentAdapter.indexOfOrganization(LeiaBoxUtils.getCallManager().selfUserId))
                }
            }
            tvToolbarTitle.text = mCurOrganizationNode!!.name
            // 当前部门为空时，显示成员数量为0
            if (mCurOrganizationNode!!.count == 0 &&
                    currentDepartmentChildItem.isEmpty()) {
                member_count.visibility = View.VISIBLE
                member_count.text = String.format(getString(R.string.label_member_count), 0)
            } else {
                member_count.visibility = View.GONE
            }
            mDepartmentAdapter.notifyDataSetChanged()
            // 判断当前这个部门是否是已选的
            if (mDepartmentAdapter.isCheckedAll()) {
                // In share-contact mode the toolbar end view works as a confirm button, so the
                // check-all toggle state and label are left unchanged.
                if (ACTION_SHARE_CONTACT != mIntentAction) {
                    cbToolbarEnd.isChecked = true
                    tvToolbarEnd.text = getString(R.string.cancel_check_all)
                }
                // Selection is matched by orgId, not by object identity, because node objects can
                // be rebuilt between refreshes. This keeps at most one entry per department.
                val selectedIndex = mSelectedOrganizationList.indexOfFirst {
                    it.orgId == mCurOrganizationNode!!.orgId
                }
                if (selectedIndex == -1) {
                    mSelectedOrganizationList.add(mCurOrganizationNode!!)
                }
            } else {
                if (ACTION_SHARE_CONTACT != mIntentAction) {
                    cbToolbarEnd.isChecked = false
                    tvToolbarEnd.text = getString(R.string.check_all)
                }
                val selectedIndex = mSelectedOrganizationList.indexOfFirst {
                    it.orgId == mCurOrganizationNode!!.orgId
                }
                if (selectedIndex != -1) {
                    mSelectedOrganizationList.removeAt(selectedIndex)
                }
            }
        } else {
            // 显示企业机构列表
            mDepartmentAdapter.setCorp(true)

            showOrgList()
            // 设置标题
            when (mIntentAction) {
                ACTION_ADD_MEMBER -> tvToolbarTitle.setText(R.string.select_contacts)
                ACTION_CREATE -> tvToolbarTitle.setText(R.string.create_group)
                // In share mode this sets the end button label, not the title, so the title keeps
                // whatever text it had before.
                ACTION_SHARE_CONTACT -> tvToolbarEnd.setText(R.string.confirm)
                else -> tvToolbarTitle.text = getString(R.string.select_contacts)
            }

            mDepartmentAdapter.data.clear()
            mDepartmentAdapter.organizationNodeList.clear()
            if (mRootOrganizationNode != null) {
                // The corporation level lists only the root node. When the root is null the list
                // stays empty and no selection is kept in sync.
                mDepartmentAdapter.data.add(mRootOrganizationNode!!)
                mDepartmentAdapter.organizationNodeList.add(mRootOrganizationNode!!)
            }
            mDepartmentAdapter.contactList.clear()

            member_count.visibility = View.VISIBLE
            // At the corporation level the count is the size of mCurCorpAllContacts, not the root
            // node's own count. For example, 12 contacts gives a label built from 12.
            member_count.text = String.format(
                    getString(R.string.label_member_count), mCurCorpAllContacts.size)
            mDepartmentAdapter.notifyDataSetChanged()

            // 判断根部门是否是已选的
            if (mRootOrganizationNode != null) {
                if (mDepartmentAdapter.isCheckedAll()) {
                    val selectedIndex = mSelectedOrganizationList.indexOfFirst {
                        it.orgId == mRootOrganizationNode!!.orgId
                    }
                    if (selectedIndex == -1) {
                        mSelectedOrganizationList.add(mRootOrganizationNode!!)
                    }
                } else {
                    val selectedIndex = mSelectedOrganizationList.indexOfFirst {
                        it.orgId == mRootOrganizationNode!!.orgId
                    }
                    if (selectedIndex != -1) {
                        mSelectedOrganizationList.removeAt(selectedIndex)
                    }
                }
            }

            member_count.visibility = View.VISIBLE
        }
    }
}
