package com.cysavan.presentation.ui.fragment

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.miriren.common.entity.proto.EntityOuterClass.Entity.GroupInfo
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.ContactSelectedAdapter
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.adapter.OrganizationAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.toast.ToastUtils
import java.util.Stack

/**
 * A simple [Fragment] subclass.
 * Use the [SelectOrganizationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SelectOrganizationFragment : BaseLazyFragment() {

    private var TAG = "SelectOrganizationFragment"

    private lateinit var mCorpAdapter: OrganizationAdapter<Any>
    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>
    private lateinit var mScreenSize: IntArray
    private lateinit var mSkeletonLayout: SkeletonLayout
    private var mRvColumn = 0
    private var mContactSelectedAdapter: ContactSelectedAdapter? = null
    private var expandStatus = false

    /**
     * Scoped to this fragment, so the instance lasts only as long as the fragment.
     */
    private val mContactViewModel by lazy {
        ViewModelProvider(this)[ContactViewModel::class.java]
    }
    private val mGroupViewModel by lazy {
        ViewModelProvider(this)[SearchViewModel::class.java]
    }

    private var mSelectedContacts = ArrayList<String>()
    private var mCurCorpAllContacts = ArrayList<String>()  /* 当前群组所有联系人 */
    private var mFilterContacts = ArrayList<String>()      /* 过滤后的联系人 */
    private val mOrganizationList = ArrayList<CorpOrganizationNode>(0)
    private val mSelectedOrganizationList = ArrayList<CorpOrganizationNode>(0)
    private val mDeptNodeList: Stack<Any> = Stack()

    private var mCurOrganizationNode: CorpOrganizationNode? = null
    private var mRootOrganizationNode: CorpOrganizationNode? = null

    private var mCurCorp: CorpInfo? = null
    private var mMyCorpInfo: CorpInfo? = null
    private var mIntentAction: String = ""
    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var mGridLayoutManager: GridLayoutManager? = null
    private var isSearching = false
    private var mIntentTheme = ""
    private var maxEnableSelectNum: Int = 0 // 最大选择人数
    private var mInvitedContactIds = ArrayList<String>()
    private var mFragmentState = "start"
    /**
     * 群成员状态筛选Observer
     */
    private val mContactStatusObserver: ContactStatusObserver by lazy {
        ContactStatusObserver()
    }

    /**
     * 跨企业通信查询组织架构Observer
     */
    private val mAcrossCorpRequestOrganizationObserver: AcrossCorpRequestOrganizationObserver by lazy {
        AcrossCorpRequestOrganizationObserver()
    }

    /**
     * 跨企业通信查询组织列表Observer
     */
    private val mAcrossCorpRequestCorpListObserver: AcrossCorpRequestCorpListObserver by lazy {
        AcrossCorpRequestCorpListObserver()
    }

    private val mGroupCreateObserver: GroupCreateObserver by lazy {
        GroupCreateObserver()
    }

    /**
     * A linear scan of the selected ids, so the cost grows with the size of the selection.
     */
    private fun contain(contact: String): Boolean {
        mSelectedContacts.forEach {
            if (it == contact) {
                return true
            }
        }
        return false
    }

    /**
     * 检测当前组织部门是否已经被选中
     */
    private fun containDepartment(curDept: CorpOrganizationNode): Boolean {
        // Departments are matched by orgId, not by object identity.
        mSelectedOrganizationList.forEach {
            if (it.orgId == curDept.orgId) {
                return true
            }
        }
        return false
    }

    /**
     * 获取当前组织架构中的所有人
     */
    private fun getAllUsersInNode(orgNode: CorpOrganizationNode): List<String> {
        val result = ArrayList<String>()
        // Users of the child nodes come first, in tree order, and the node's own users come last.
        // An id listed under two nodes appears twice, because nothing removes duplicates.
        val childsList = orgNode.childsList               // 递归获取所有子组织架构
        if (childsList.isNotEmpty()) {
            childsList.forEach {
                val userList = getAllUsersInNode(it)
                if (userList.isNotEmpty()) {
                    result.addAll(userList)
                }
            }
        }
        val usersList = orgNode.usersList                 // 获取当前组织架构所有用户
        if (usersList.isNotEmpty()) {
            result.addAll(usersList)
        }
        return result
    }

    /**
     * 获取当前组织架构中所有节点
     */
    private fun getAllNodesInNode(orgNode: CorpOrganizationNode): List<CorpOrganizationNode> {
        val result = ArrayList<CorpOrganizationNode>()
        val childsList = orgNode.childsList               // 递归获取所有子组织架构
        if (childsList.isNotEmpty()) {
            childsList.forEach {
                val nodeList = getAllNodesInNode(it)
                result.add(it)
                if (nodeList.isNotEmpty()) {
                    result.addAll(nodeList)
                }
            }
        }
        return result
    }

    /**
     * 点击添加成员完成邀请
     */
    private fun confirmClickInvite() {
        // The invite is sent only when there is a current selection and the invited-id list is not
        // empty. If either is empty, a hint is shown and the activity stays open.
        if (mSelectedContacts.size == 0 || mInvitedContactIds.size == 0) {
            ToastUtils.show(getString(R.string.not_selected_hint))
        } else {
            val intent = Intent()
            intent.putStringArrayListExtra("inviteUserIds", mInvitedContactIds)
            // The result goes back to the calling activity under the key "inviteUserIds", and then
            // this screen closes.
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    private fun confirmClickCreate () {
        if (mSelectedContacts.size == 0) {
            ToastUtils.show(resources.getString(R.string.not_selected_hint))
        } else {
            // The group is created from every selected id. The outcome arrives through
            // GroupCreateObserver.
            mGroupViewModel.createGroup(mSelectedContacts)
        }
    }

    private fun initViewModel() {
        // Each view model observes this fragment's lifecycle, and its onStart is also called
        // directly here.
        lifecycle.addObserver(mGroupViewModel)
        lifecycle.addObserver(mContactViewModel)
        mGroupViewModel.onStart()
        mContactViewModel.onStart()
    }

    /**
     * 群成员状态筛选
     */
    inner class ContactStatusObserver : Observer<ReqResult<ArrayList<ContactBaseInfo>>> {
        override fun onChanged(it: ReqResult<ArrayList<ContactBaseInfo>>?) {
            it?.let { result ->
                if (result.status == EventConstants.EVENT_COMMON_STATUS_SUCCESS) {
                    val dataList = ArrayList<String>()
                    // A new list is made on every successful result, so this result replaces the
                    // earlier filter instead of adding to it.
                    mFilterContacts = ArrayList() // 筛选后的状态列表
                    result.data?.forEach {
                        dataList.add(it.userId)
                        mFilterContacts.add(it.userId)
                    }

                    // Ids that are in the current group and already selected are removed, so they
                    // are not offered again.
                    if (mCurCorpAllContacts.isNotEmpty()) {
                        mCurCorpAllContacts.forEach {
                            if (it in mSelectedContacts) {
                                mFilterContacts.remove(it)
                            }
                        }
                    }

                    if (mIntentAction == Constants.INTENT_ACTION_INVITE_GROUP) {
                        // Within the user's own corp, the ids go to the no-checked-contacts
                        // request. For another corp, they are joined into one string with ";"
                        // after each id. For ids "a" and "b" that gives "a;b;", with a trailing
                        // separator.
                        if (mCurCorp?.corpId == mMyCorpInfo?.corpId) {
                            CorpManager.instance().requestNoCheckedContacts(dataList, null) // show contact
                        } else {
                            // 跨企业邀请
                            val userList = StringBuilder()
                            dataList.forEach {
                                userList.append(it)
                                userList.append(";")
                            }
                            CorpManager.instance().acrossCorpHiEngine.requestAcrossCorpViewUsersStatus(
                                userList.toString()
                            )
                        }
                    } else {
                        // A copy is passed, so later changes to mFilterContacts do not reach the
                        // list that is shown.
                        val newDataList = mFilterContacts.toCollection(ArrayList())
                        showData(newDataList, true)
                    }

                } else {
                    // On a failed status, an empty list is shown instead of the earlier data.
                    showData(arrayListOf())
                }
            }
        }
    }

    /**
     * 邀请同事进行筛选，去掉已经选择了的,和已经在群里的
     */
    private fun getNoCheckedContacts(contactBaseInfoList: List<ContactBaseInfo>): MutableList<String> {
        val list = mutableListOf<String>() //筛选后的状态列表
        contactBaseInfoList.forEach{
            list.add(it.userId)
            mFilterContacts.add(it.userId)
        }

        if (mCurCorpAllContacts.isNotEmpty()) {
            mCurCorpAllContacts.forEach {
                if (it in mSelectedContacts) {
                    mFilterContacts.remove(it)
                }
            }
        }
        return list
    }

    /**
     * 跨企业通信查询组织架构信息
     */
    inner class AcrossCorpRequestOrganizationObserver : Observer<ReqResult<CorpOrganizationNode>> {
        override fun onChanged(it: ReqResult<CorpOrganizationNode>?) {
            it?.let { it ->
                if (it.data?.corpId == mCurCorp?.corpId) {
                    val result = ArrayList<CorpOrganizationNode>()
                    // Only the direct children of the returned root are kept and shown, not the
                    // whole tree.
                    it.data?.childsList?.forEach { dept ->
                        result.add(dept)
                    }
                    // The cached list is replaced, not merged, so it always matches the latest
                    // response for this corp.
                    mOrganizationList.clear()
                    mOrganizationList.addAll(result)

                    // The skeleton placeholder is hidden before the real rows are drawn.
                    startSkeletonView(false)
                    showData(result, false)
                }
            }
        }
    }

    /**
     * 跨企业通信查询组织列表信息
     */
    inner class AcrossCorpRequestCorpListObserver : Observer<List<CorpInfo>> {
        override fun onChanged(it: List<CorpInfo>?) {
            it?.let {
                // Only the first corp whose id matches starts a request. Later entries with the
                // same id are skipped.
                for (corp in it) {
                    if (corp.corpId == mCurCorp?.corpId) {
                        requestAcrossCorp(corp)
                        break
                    }
                }
            }
        }
    }

    inner class GroupCreateObserver : Observer<ReqResult<GroupInfo>> {
        override fun onChanged(it: ReqResult<GroupInfo>?) {
            it?.let {
                // Status 1 counts as success here, and the group id is read from data. A
                // successful result must therefore carry data.
                if (it.status == 1) {
                    Navigator.navigateToChat(requireActivity(), it.data!!.groupId, 1, 1, true);
                } else {
                    ToastUtils.show(it.errorMsg)
                }
            }
        }

    }

    companion object {

        @JvmStatic
        fun newInstance() =
            SelectOrganizationFragment()
    }
}
