package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils

class SelectOrganizationFragment : BaseLazyFragment() {
    companion object {
        private const val ACTION_SHARE_CONTACT = "actionShareContact"
    }

    private val mSelectedOrganizationList = ArrayList<CorpOrganizationNode>()

    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>

    private var mRootOrganizationNode: CorpOrganizationNode? = null

    private var mCurOrganizationNode: CorpOrganizationNode? = null

    private var expandStatus = false

    private lateinit var mScreenSize: IntArray

    private var mIntentAction: String? = null

    private lateinit var mFragmentState: String

    private var maxEnableSelectNum = 0

    private var mInvitedContactIds: ArrayList<String> = ArrayList()
    private var mSelectedContacts: ArrayList<String> = ArrayList()
    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var mGridLayoutManager: GridLayoutManager? = null
    private var mRvColumn = 0

    fun onCheckedChangedDepartment(checkBox: CompoundButton?, node: CorpOrganizationNode, isChecked: Boolean) {
        val allUsers = getAllUsersInNode(node)
        val allDepartments = getAllNodesInNode(node)
        if (isChecked && !containDepartment(node)) {
            // Counts only users that would be newly added. Already invited, disabled and self
            // users are left out, so they never count toward the limit.
            val noSelectedContacts = allUsers.filter { !mInvitedContactIds.contains(it) && !mDepartmentAdapter.disableContact.contains(it) && it != LeiaBoxUtils.getCallManager().selfUserId }
            // The selection cap does not apply when sharing a contact. Otherwise, if the new users
            // would push the total past maxEnableSelectNum, the check is undone and nothing is
            // added. For example, with 8 selected, 5 new users and a cap of 10, the box is
            // unchecked.
            if (mIntentAction != ACTION_SHARE_CONTACT && (mSelectedContacts.size + noSelectedContacts.size > maxEnableSelectNum)) {
                checkBox?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            } else {
                // The node is added without a duplicate check; containDepartment(node) being false
                // above is what keeps it unique. Sub-departments are checked by orgId instead.
                mSelectedOrganizationList.add(node)
                allDepartments.forEach { sub_node ->
                    val sub_index = mSelectedOrganizationList.indexOfFirst { it.orgId == sub_node.orgId }
                    if (sub_index == -1) {
                        mSelectedOrganizationList.add(sub_node)
                    }
                }
                // If every user in the department is already invited or excluded, no contacts
                // change and the check-all and bottom-bar updates are skipped.
                if (noSelectedContacts.isNotEmpty()) {
                    noSelectedContacts.forEach {
                        if (!mSelectedContacts.contains(it)) {
                            mSelectedContacts.add(it)
                        }
                        if (!mInvitedContactIds.contains(it)) {
                            mInvitedContactIds.add(it)
                        }
                    }
                    // 全部选中时同步全选状态
                    if (mDepartmentAdapter.isCheckedAll) {
                        if (ACTION_SHARE_CONTACT != mIntentAction) {
                            (requireView().findViewById(R.id.cbToolbarEnd) as CheckBox).isChecked = true
                            (requireView().findViewById(R.id.tvToolbarEnd) as TextView).text = getString(R.string.cancel_check_all)
                        }
                        // Marks the enclosing level as selected once the adapter reports
                        // everything checked. For sharing it is the root node when one is set,
                        // otherwise the current node; for other actions it is always the current
                        // node. The orgId check keeps it from being added twice.
                        if (mSelectedOrganizationList.indexOfFirst { it.orgId == if (mIntentAction != ACTION_SHARE_CONTACT) mCurOrganizationNode!!.orgId else (if (mRootOrganizationNode != null) mRootOrganizationNode!!.orgId else mCurOrganizationNode!!.orgId) } == -1) {
                            mSelectedOrganizationList.add(if (mIntentAction != ACTION_SHARE_CONTACT) mCurOrganizationNode!! else (if (mRootOrganizationNode != null) mRootOrganizationNode!! else mCurOrganizationNode!!))
                        }
                    }
                    if (mSelectedContacts.isNotEmpty()) {
                        if (ACTION_SHARE_CONTACT != mIntentAction) {
                            (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).visibility = View.VISIBLE
                        }
                    }
                }
            }
        } else if (!isChecked && containDepartment(node)) {
            // Removal matches by orgId, not by object identity, because stored nodes may be
            // different instances of the same department.
            val index = mSelectedOrganizationList.indexOfFirst { it.orgId == node.orgId }
            if (index != -1) {
                mSelectedOrganizationList.removeAt(index)
            }
            allDepartments.forEach { sub_node ->
                val sub_index = mSelectedOrganizationList.indexOfFirst { it.orgId == sub_node.orgId }
                if (sub_index != -1) {
                    mSelectedOrganizationList.removeAt(sub_index)
                }
            }
            // Only the first match is removed for each user. This is enough because users are
            // added to mSelectedContacts only when absent.
            allUsers.forEach { userId ->
                val contactIndex = mSelectedContacts.indexOfFirst { it == userId }
                if (contactIndex != -1) {
                    mSelectedContacts.removeAt(contactIndex)
                }
            }
            // removeAll takes out every user of the node, including ones invited through another
            // department that shares them.
            mInvitedContactIds.removeAll(allUsers)
            // 未全部选中时取消全选状态
            if (!mDepartmentAdapter.isCheckedAll) {
                if (ACTION_SHARE_CONTACT != mIntentAction) {
                    (requireView().findViewById(R.id.cbToolbarEnd) as CheckBox).isChecked = false
                    (requireView().findViewById(R.id.tvToolbarEnd) as TextView).text = getString(R.string.check_all)
                }
                // Mirrors the add above: when not everything is checked, the same enclosing node
                // (root or current, chosen the same way) is dropped so it no longer reads as
                // selected.
                val deleteIndex = mSelectedOrganizationList.indexOfFirst { it.orgId == if (mIntentAction != ACTION_SHARE_CONTACT) mCurOrganizationNode!!.orgId else (if (mRootOrganizationNode != null) mRootOrganizationNode!!.orgId else mCurOrganizationNode!!.orgId) }
                if (deleteIndex != -1) {
                    mSelectedOrganizationList.removeAt(deleteIndex)
                }
            }
            // The bottom bar is hidden when the selection becomes empty, whatever the action. It
            // is shown only for non-share actions.
            if (mSelectedContacts.isEmpty()) {
                (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).visibility = View.GONE
            }
        }

        // Resizes the selected-contacts panel after each change. mRvColumn must be non-zero here,
        // or the modulo and division throw.
        if (expandStatus) {
            // This is a ceiling division. For example, 7 contacts in 3 columns gives 3 rows, or
            // 114dp of content.
            val rvRow = if (mSelectedContacts.size % mRvColumn == 0) {
                mSelectedContacts.size / mRvColumn
            } else {
                (mSelectedContacts.size / mRvColumn) + 1
            }
            val contentHeight = rvRow * DeviceUtil.dip2px(38f) //单个item高度
            val rlSelectedContactsLayoutParams = (requireView().findViewById(R.id.rlSelectedContacts) as RelativeLayout).layoutParams
            val layoutParams = (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).layoutParams
            // When the contacts fit in one row, the expanded state is cleared and the panel falls
            // back to the collapsed one-line layout.
            if (mSelectedContacts.size <= mRvColumn) { //收起
                expandStatus = false
                rlSelectedContactsLayoutParams.height = DeviceUtil.dip2px(50f)
                layoutParams.height = rlSelectedContactsLayoutParams.height
                (requireView().findViewById(R.id.pull_imageview) as ImageView).visibility = View.GONE
                (requireView().findViewById(R.id.pull_imageview) as ImageView).setImageResource(R.drawable.pull_up)
                (requireView().findViewById(R.id.create_group_confirm_tv_expand) as TextView).visibility = View.GONE
                (requireView().findViewById(R.id.create_group_confirm_tv) as TextView).visibility = View.VISIBLE
                (requireView().findViewById(R.id.rvSelectedContacts) as RecyclerView).layoutManager = mLinearLayoutManager
            } else {
                rlSelectedContactsLayoutParams.height = (DeviceUtil.dip2px(50f) + contentHeight)
                // The panel grows by content height but is capped at 60% of the screen height
                // (mScreenSize[1]). For example, a 2000px screen caps it at 1200px.
                if (rlSelectedContactsLayoutParams.height >= mScreenSize[1] * 6 / 10) {
                    rlSelectedContactsLayoutParams.height = mScreenSize[1] * 6 / 10
                }
                // The extra 20dp gives room for the pull handle shown above the list.
                layoutParams.height = rlSelectedContactsLayoutParams.height + DeviceUtil.dip2px(20f)
                (requireView().findViewById(R.id.pull_imageview) as ImageView).visibility = View.VISIBLE
                (requireView().findViewById(R.id.pull_imageview) as ImageView).setImageResource(R.drawable.sliding_pull_down)
                (requireView().findViewById(R.id.create_group_confirm_tv_expand) as TextView).visibility = View.VISIBLE
                (requireView().findViewById(R.id.create_group_confirm_tv) as TextView).visibility = View.GONE
                (requireView().findViewById(R.id.rvSelectedContacts) as RecyclerView).layoutManager = mGridLayoutManager
            }
            (requireView().findViewById(R.id.rlSelectedContacts) as RelativeLayout).layoutParams = rlSelectedContactsLayoutParams
            (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).layoutParams = layoutParams
        } else {
            val rlSelectedContactsLayoutParams = (requireView().findViewById(R.id.rlSelectedContacts) as RelativeLayout).layoutParams
            val layoutParams = (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).layoutParams
            rlSelectedContactsLayoutParams.height = DeviceUtil.dip2px(50f)
            // In the collapsed state the pull handle, and its 20dp of space, appear only when the
            // contacts overflow one row.
            if (mSelectedContacts.size <= mRvColumn) {
                layoutParams.height = rlSelectedContactsLayoutParams.height
                (requireView().findViewById(R.id.pull_imageview) as ImageView).visibility = View.GONE
            } else {
                layoutParams.height = rlSelectedContactsLayoutParams.height + DeviceUtil.dip2px(20f)
                (requireView().findViewById(R.id.pull_imageview) as ImageView).visibility = View.VISIBLE
            }
            (requireView().findViewById(R.id.pull_imageview) as ImageView).setImageResource(R.drawable.pull_up)
            (requireView().findViewById(R.id.create_group_confirm_tv_expand) as TextView).visibility = View.GONE
            (requireView().findViewById(R.id.create_group_confirm_tv) as TextView).visibility = View.VISIBLE
            (requireView().findViewById(R.id.rvSelectedContacts) as RecyclerView).layoutManager = mLinearLayoutManager
            (requireView().findViewById(R.id.rlSelectedContacts) as RelativeLayout).layoutParams = rlSelectedContactsLayoutParams
            (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).layoutParams = layoutParams
        }
        // Refreshes the selected list after the layout manager and sizes are set, so the new
        // layout applies.
        selectedNotifyDataSetChanged()
    }

    /**
     * The lifecycle observer is only registered while the fragment is resumed, and unregistering
     * on pause keeps each register paired with one unregister.
     */
    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }
    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }

    override fun onStart() {
        super.onStart()
        // mFragmentState is first assigned in onStart, so reading it earlier throws an
        // uninitialized-property error.
        mFragmentState = "start"
    }

    override fun onStop() {
        super.onStop()
        mFragmentState = "stop"
    }

}
