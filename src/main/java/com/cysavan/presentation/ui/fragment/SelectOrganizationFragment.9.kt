package com.cysavan.presentation.ui.fragment

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.toast.ToastUtils
import java.util.Stack

class SelectOrganizationFragment : BaseLazyFragment() {
    private val mDeptNodeList = Stack<Any>()
    private var mMyCorpInfo: EntityOuterClass.Entity.CorpInfo? = null
    private var mRootOrganizationNode: EntityOuterClass.Entity.CorpOrganizationNode? = null
    private var mCurCorp: EntityOuterClass.Entity.CorpInfo? = null
    private var mCurOrganizationNode: EntityOuterClass.Entity.CorpOrganizationNode? = null
    private var mCurCorpAllContacts = ArrayList<String>()
    private var mIntentAction: String? = null

    companion object {
        fun newInstance(): SelectOrganizationFragment = SelectOrganizationFragment()
    }

    inner class AcrossCorpRequestOrganizationObserver :
        Observer<ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>?> {
        override fun onChanged(result: ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>?) {
            mSkeletonLayout.showSkeletonContent()
            // Skeleton is dismissed before this check, so a result arriving after stop still
            // clears the loading state but does not touch the lists or views.
            if (mFragmentState == "stop") return
            if (result != null && result.status == 1) {
                val node = result.data
                if (node != null) {
                    if (mIntentAction == "actionShareContact") {
                        // Sharing a contact starts from the root: the node becomes the root and no
                        // current node is kept, so nothing is pushed onto mDeptNodeList.
                        mCurOrganizationNode = null
                        mRootOrganizationNode = node
                        // The contact list is cleared first so it holds only users of the node
                        // just received, never a mix with an earlier node.
                        mCurCorpAllContacts.clear()
                        mCurCorpAllContacts.addAll(getAllUsersInNode(node))
                    } else {
                        // Drill-down path: pushing the current corp lets the previous level be
                        // restored when navigating back. mCurCorp may still be null here.
                        mDeptNodeList.push(mCurCorp)
                        mCurOrganizationNode = node
                        mCurCorpAllContacts.clear()
                        mCurCorpAllContacts.addAll(getAllUsersInNode(mCurOrganizationNode!!))
                    }
                    refreshView()
                }
            } else {
                // Covers a null result as well as a failed status; a successful result with null
                // data is ignored silently.
                ToastUtils.show(result?.errorMsg)
            }
        }
    }

    inner class AcrossCorpRequestCorpListObserver :
        Observer<ReqResult<List<EntityOuterClass.Entity.CorpInfo>>?> {
        override fun onChanged(result: ReqResult<List<EntityOuterClass.Entity.CorpInfo>>?) {
            mSkeletonLayout.showSkeletonContent()
            if (result == null || result.status != 1) {
                ToastUtils.show(result?.errorMsg)
                return
            }
            result.data?.let { list ->
                if (list.isNotEmpty()) {
                    // The first corp in the list is taken as the user's own corp; an empty list
                    // leaves the previous value in place.
                    mMyCorpInfo = list[0]
                    mCorpAdapter.setList(list)
                }
                if (mIntentAction == "actionShareContact") {
                    mDepartmentAdapter.mMyCorpInfo = mMyCorpInfo
                    // An empty corpId skips the request, so the skeleton is never switched back to
                    // loading.
                    mMyCorpInfo?.corpId?.let {
                        if (it.isNotEmpty()) {
                            mSkeletonLayout.showSkeletonLoading()
                            mContactViewModel.requestCorpOrgList(mMyCorpInfo!!.corpId)
                        }
                    }
                } else {
                    showCorpList()
                    mCorpAdapter.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(R.id.rv_collaboration).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.rv_collaboration).setItemViewCacheSize(20)
                }
            }
        }
    }

    inner class GroupCreateObserver : Observer<ReqResult<EntityOuterClass.Entity.GroupInfo>> {
        override fun onChanged(result: ReqResult<EntityOuterClass.Entity.GroupInfo>?) {
            // A null result is dropped without a toast, unlike the other observers.
            if (result == null) return
            if (result.status == 1) {
                Navigator.navigateToChat(
                    requireActivity(), result.data!!.groupId, 1,
                    1, true
                )
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }
    }
}
