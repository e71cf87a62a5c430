/*
 * Lets the user pick several departments from a corporate organization tree and returns their ids
 * and path names as the activity result. A tree node delivered on the
 * "across_corp_request_organization" bus becomes both the root and the current level, and its
 * flattened descendants feed search and parent lookup. refreshView lists the children of the
 * current node; opening a node with children pushes the current node onto a stack, and back pops
 * it. Check changes go through onCheckedChangedDepartment, which cascades to descendants and
 * ancestors and then rebuilds the selected strip from the top-most selections only.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.adapter.DepartmentSelectedAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.fragment.SelectOrganizationFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_select_department.*
import java.util.Locale
import java.util.Stack

class MultiSelectDepartmentActivity: BaseActivity() {

    private lateinit var mSkeletonLayout: SkeletonLayout
    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>
    private lateinit var mDepartmentSelectedAdapter: DepartmentSelectedAdapter
    private val mFragmentAddressViewModel: ContactViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }

    private val mSearchViewModel: SearchViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    /**
     * Holds the latest search results; after a search the list adapter's organizationNodeList
     * refers to this list, so later refreshView calls clear and refill it instead of
     * mOrganizationList.
     */
    private var mFilterDepartment = ArrayList<EntityOuterClass.Entity.CorpOrganizationNode>()
    /**
     * Node whose children are currently listed; null until the bus observer delivers a tree, and
     * refreshView does nothing while it is null.
     */
    private var mCurOrganizationNode: EntityOuterClass.Entity.CorpOrganizationNode? = null
    private var mRootOrganizationNode: EntityOuterClass.Entity.CorpOrganizationNode? = null
    private val mOrganizationList = ArrayList<EntityOuterClass.Entity.CorpOrganizationNode>()
    /**
     * Every descendant of the root, excluding the root itself, in pre-order; used by search and by
     * findParentNode.
     */
    private val mOrganizationAllList = ArrayList<EntityOuterClass.Entity.CorpOrganizationNode>()
    /**
     * All checked nodes, including descendants that were added because an ancestor was checked.
     */
    private val mSelectedOrganizationList = ArrayList<EntityOuterClass.Entity.CorpOrganizationNode>()
    /**
     * Subset of the selected list whose parent is not also selected, so each checked subtree
     * appears once; rebuilt by selectedNotifyDataSetChanged.
     */
    private val mSelectedOrganizationValidList = ArrayList<EntityOuterClass.Entity.CorpOrganizationNode>()

    /**
     * Ancestors of the current level, most recent on top; each drill-down pushes the level being
     * left, and back navigation pops it.
     */
    private val mDeptNodeList = Stack<EntityOuterClass.Entity.CorpOrganizationNode>()

    override var TAG: String = "MultiSelectDepartmentActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_select_department
    }

    override fun initData() {
        XLog.d(TAG, "initData")
        lifecycle.addObserver(mSearchViewModel)
        lifecycle.addObserver(mFragmentAddressViewModel)
        mFragmentAddressViewModel.onStart()
    }

    override fun initView() {
        XLog.d(TAG, "initView")
        mSkeletonLayout = SkeletonLayout(this).apply {
            setEmptyBg(R.drawable.bg_empty_corp)
        }
        mDepartmentSelectedAdapter =
            DepartmentSelectedAdapter().apply {
            }
        rv_selected_department.adapter = mDepartmentSelectedAdapter

        mDepartmentAdapter =
                DepartmentSelectAdapter<Any>().apply {
                    // The adapter receives the same list instance, so changes made here to the
                    // selection show up when the adapter next binds its rows.
                    this.organizationSelectedNodeList = mSelectedOrganizationList
                }
        rv_select_department.adapter = mDepartmentAdapter
        mDepartmentAdapter.organizationNodeList = mOrganizationList
        rv_select_department.layoutManager = VerticalLayoutManager(this)
        // The chosen departments are shown as a single horizontal strip above the tree list.
        rv_selected_department.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_select_department.isFocusable = false
        rv_selected_department.isFocusable = false
        tvToolbarEnd.visibility = View.VISIBLE
        tvToolbarEnd.setText(R.string.confirm)
        initTheme()
    }

    private fun initTheme() {
            llTop.setBackgroundColor(ContextCompat.getColor(this, R.color.default_bg))
            mDepartmentAdapter.setTheme("themeLight")
    }

    override fun initListener() {
        // 注册生命周期感知者
        registerLifeCycleObserver()
        // 工具栏响应返回事件监听器
        ivToolbarNavigation.setOnClickListener(object : OnMultiClickListener() {
            // Shares its logic with onBackPressed: when the stack is non-empty it goes up one
            // level, and only at the top level does it close the screen.
            override fun onMultiClick(v: View?) {
                if (mDeptNodeList.isEmpty()) {
                    finish()
                } else {
                    mCurOrganizationNode = mDeptNodeList.pop()
                    refreshView()
                }
            }
        })
        mDepartmentAdapter.setOnItemClickListener(object : DepartmentSelectAdapter.OnDepartItemClickListener {
            override fun onClick(itemView: View, organizationNode: EntityOuterClass.Entity.CorpOrganizationNode) {
                // Rows with children open a deeper level. Leaf rows flip their checkbox and report
                // the new state, so a tap anywhere on a leaf row selects it.
                if (organizationNode.childsCount > 0) {
                    // The !! holds because listed rows come from a loaded tree, and a tree is only
                    // loaded once mCurOrganizationNode has been set.
                    mDeptNodeList.push(mCurOrganizationNode!!)
                    mCurOrganizationNode = organizationNode
                    refreshView()
                } else {
                    var cb = itemView.findViewById<CheckBox>(R.id.select_department_cb)
                    cb.isChecked =  !itemView.findViewById<CheckBox>(R.id.select_department_cb).isChecked
                    onCheckedChangedDepartment(organizationNode, itemView.findViewById<CheckBox>(R.id.select_department_cb).isChecked)
                }
            }
        })

        mDepartmentAdapter.setOnItemCheckedChangeListener(object : DepartmentSelectAdapter.OnDepartItemCheckedChangeListener{
            override fun onCheckedChanged(
                checkBox: CompoundButton?,
                organizationNode: EntityOuterClass.Entity.CorpOrganizationNode,
                isChecked: Boolean
            ) {
                onCheckedChangedDepartment(organizationNode, isChecked)
            }
        })
        iv_search_clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                et_search.setText("")
                refreshView()
            }
        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Empty text is not filtered here; afterTextChanged restores the unfiltered level in
            // that case.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    if (s.isEmpty()) {
                        return
                    }
                    filterContacts(s.toString().toLowerCase(Locale.getDefault()))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit. Empty text hides the clear button, drops the highlight
                // string and relists the current level; any other text is lowercased and passed to
                // the adapter as the highlight string.
                if (et_search.text!!.isEmpty()) {
                    iv_search_clear.visibility = View.GONE
                    mDepartmentAdapter.setInputStr("")
                    refreshView()
                } else {
                    mDepartmentAdapter.setInputStr(s.toString().toLowerCase(Locale.getDefault()))
                    iv_search_clear.visibility = View.VISIBLE
                }
            }
        })
        // Returning false leaves the editor action to the default handling; searching happens on
        // each text change instead.
        et_search.setOnEditorActionListener { _, _, _ -> false }
        tvToolbarEnd.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                confirmClickInvite()
            }
        })
    }

    /**
     * 注册生命周期感知者
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get<ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>>(
            "across_corp_request_organization"
        )
            .observe(this, mAcrossCorpRequestOrganizationObserver)
    }

    /**
     * 去除生命周期感知者
     */
    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get<ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>>(
            "across_corp_request_organization"
        ).removeObserver(mAcrossCorpRequestOrganizationObserver)
    }


    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        // The filter runs on the io scheduler against the flattened tree, and results are
        // delivered on the main thread.
        mSearchViewModel.filterNode(
            (SearchViewModel.CorpOrgNodeParam.forName(
                name,
                mOrganizationAllList
            ))
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object :
                DefaultObserver<List<EntityOuterClass.Entity.CorpOrganizationNode>>() {
                override fun onNext(t: List<EntityOuterClass.Entity.CorpOrganizationNode>) {
                    // Drops stale results. If the user typed "sa" and then "sal", a late result
                    // for "sa" no longer matches the lowercased field text and is ignored.
                    if (et_search.text.toString().toLowerCase(Locale.getDefault()) != name) return
                    mFilterDepartment.clear()
                    mFilterDepartment.addAll(t)
                    mDepartmentAdapter.organizationNodeList = mFilterDepartment
                    // The adapter's data and organizationNodeList are both replaced, so row clicks
                    // and checks act on the filtered nodes.
                    mDepartmentAdapter.data.clear()
                    mDepartmentAdapter.setInputStr(name)
                    mDepartmentAdapter.data.addAll(mFilterDepartment)
                    mDepartmentAdapter.notifyDataSetChanged()
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * 处理跨企业选择部门响应结果
     */
    inner class AcrossCorpRequestOrganizationObserver :
        Observer<ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>?> {
        override fun onChanged(it: ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>?) {
            // Status 1 counts as success; any other status, or a null result, shows errorMsg as a
            // toast.
            if (it != null && it.status == 1) {
                it.data?.let { node ->
                    mCurOrganizationNode = node
                    mRootOrganizationNode = node
                    mOrganizationAllList.clear()
                    // The descendants are flattened once per delivered tree, so search and
                    // findParentNode do not walk the tree again on every call.
                    mOrganizationAllList.addAll(getAllNodesInNode(mCurOrganizationNode!!))
                    refreshView()
                }
            } else {
                ToastUtils.show(it?.errorMsg)
            }
        }
    }

    private val mAcrossCorpRequestOrganizationObserver: AcrossCorpRequestOrganizationObserver by lazy {
        AcrossCorpRequestOrganizationObserver()
    }

    private fun refreshSelectedValidData() {
        // For each selection, keeps it only if no other selection is its parent. For example, with
        // Sales(id 1), East(id 2, parent 1) and HR(id 3) selected, only Sales and HR are added.
        // This method appends to the list and does not clear it, so callers clear first.
        mSelectedOrganizationList.forEach { node ->
            if (mSelectedOrganizationList.indexOfFirst { it.orgId == node.parentId } == -1) {
                mSelectedOrganizationValidList.add(node)
            }
        }
    }

    override fun refreshView() {
        if (mCurOrganizationNode == null) {
            return
        }
        // Both the adapter's data and its organizationNodeList are replaced with the current
        // node's direct children, which also ends any search view.
        mDepartmentAdapter.data.clear()
        val organizationList: MutableList<EntityOuterClass.Entity.CorpOrganizationNode> =
            mCurOrganizationNode!!.childsList
        mDepartmentAdapter.organizationNodeList.clear()
        if (organizationList.isNotEmpty()) {
            mDepartmentAdapter.data.addAll(mCurOrganizationNode!!.childsList)
            mDepartmentAdapter.organizationNodeList.addAll(organizationList)
            mSkeletonLayout.showSkeletonContent()
        } else {
            mSkeletonLayout.showSkeletonEmpty(getString(R.string.empty_data))
        }
        tvToolbarTitle.text = mCurOrganizationNode!!.name
        mDepartmentAdapter.notifyDataSetChanged()
    }

    override fun requestData() {
        // Only a non-empty corp id triggers the loading skeleton and the request; this call does
        // not itself update the list.
        val corpId = LeiaBoxUtils.getAccountManager().getUserInfo().corpID
        if (!corpId.isNullOrEmpty()) {
            mSkeletonLayout.showSkeletonLoading()
            mFragmentAddressViewModel.requestCorpOrgList(corpId)
        }
    }

    private fun containDepartment(node: EntityOuterClass.Entity.CorpOrganizationNode): Boolean {
        return mSelectedOrganizationList.indexOfFirst {
            node.orgId == it.orgId
        } != -1
    }

    /**
     * Returns true only when every direct child is selected, so a leaf with no children counts as
     * fully selected. For example, with children A and B and only A selected, the result is false.
     */
    private fun isDepartCheckedAll(node: EntityOuterClass.Entity.CorpOrganizationNode): Boolean {
        var find = false
        for (child in  node.childsList) {
            for (select in mSelectedOrganizationList) {
                if (select.orgId == child.orgId) {
                    find = true
                    break
                }
            }
            if (find) {
                find = false
            } else {
                return false
            }

        }
        return true
    }

    private fun refreshParentSelectedData(node: EntityOuterClass.Entity.CorpOrganizationNode) {
        val isCheckedAll = isDepartCheckedAll(node)
        // Only the node's own membership changes; when every child is still selected, a selected
        // node stays selected.
        if (!isCheckedAll && containDepartment(node)) {
            val selectedIndex = mSelectedOrganizationList.indexOfFirst {
                node.orgId == it.orgId
            }
            mSelectedOrganizationList.removeAt(selectedIndex)
        }
        // This walks from the given node up through its parents to the root, unselecting each
        // ancestor that no longer has all its children selected.
        val parent = findParentNode(node)
        if (parent != null) {
            refreshParentSelectedData(parent)
        }
    }

    private fun findParentNode(node: EntityOuterClass.Entity.CorpOrganizationNode): EntityOuterClass.Entity.CorpOrganizationNode? {
        // The root is not in mOrganizationAllList, so it is checked separately. The lookup returns
        // null once the parent is neither the root nor any stored descendant, which ends the
        // upward walk in refreshParentSelectedData.
        if (mRootOrganizationNode?.orgId == node.parentId) {
            return mRootOrganizationNode
        }
        return mOrganizationAllList.firstOrNull { it.orgId == node.parentId }
    }

    /**
     * Applies one check state to the whole subtree below the node, but not to the node itself. On
     * check, missing descendants are added; on uncheck, present ones are removed by orgId match.
     */
    private fun checkedAllChildNode(isChecked: Boolean, node: EntityOuterClass.Entity.CorpOrganizationNode) {
        val list = arrayListOf<EntityOuterClass.Entity.CorpOrganizationNode>()
        list.addAll(getAllNodesInNode(node))
        list.forEach {
            val selectedIndex = mSelectedOrganizationList.indexOfFirst { organizationNode ->
                organizationNode.orgId.equals(it.orgId)
            }
            if (selectedIndex == -1) {
                if (isChecked) {
                    mSelectedOrganizationList.add(it)
                }
            } else {
                if (!isChecked) {
                    mSelectedOrganizationList.removeAt(selectedIndex)
                }
            }
        }
    }

    fun onCheckedChangedDepartment(
        node: EntityOuterClass.Entity.CorpOrganizationNode,
        isChecked: Boolean,
    ) {
        // The containDepartment checks make repeated events for the same state no-ops. Checking a
        // node adds it and its whole subtree.
        if (isChecked && !containDepartment(node)) {
            mSelectedOrganizationList.add(node)
            // Cascading needs a loaded tree; before one is loaded, only the node itself is added
            // or removed.
            if (mCurOrganizationNode != null) {
                checkedAllChildNode(isChecked, node)
            }
        } else if (!isChecked && containDepartment(node)) {
            val selectedIndex = mSelectedOrganizationList.indexOfFirst {
                node.orgId.equals(it.orgId)
            }
            if (selectedIndex != -1) {
                mSelectedOrganizationList.removeAt(selectedIndex)
            }
            if (mCurOrganizationNode != null) {
                checkedAllChildNode(isChecked, node)
                findParentNode(node)?.let { refreshParentSelectedData(it) }
            }
        }
        // Runs after every event, so mSelectedOrganizationValidList is up to date when
        // confirmClickInvite reads it.
        selectedNotifyDataSetChanged()
    }

    private fun selectedNotifyDataSetChanged() {
        mSelectedOrganizationValidList.clear()
        refreshSelectedValidData()
        mDepartmentSelectedAdapter.data.clear()
        mDepartmentSelectedAdapter.data.addAll(mSelectedOrganizationValidList)
        mDepartmentSelectedAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so the bus observer is attached after each resume,
        // in addition to the registration made in initListener.
        registerLifeCycleObserver()
    }

    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    override fun onBackPressed() {
        if (mDeptNodeList.isEmpty()) {
            finish()
        } else {
            mCurOrganizationNode = mDeptNodeList.pop()
            refreshView()
        }
    }

    /**
     * Collects descendants depth-first in pre-order and leaves out the node itself. For example, A
     * with children B (child C) and D yields [B, C, D], and a leaf yields an empty list.
     */
    private fun getAllNodesInNode(orgNode: EntityOuterClass.Entity.CorpOrganizationNode): List<EntityOuterClass.Entity.CorpOrganizationNode> {
        val childs = mutableListOf<EntityOuterClass.Entity.CorpOrganizationNode>()
        if (!orgNode.childsList.isNullOrEmpty()) {
            for (node in orgNode.childsList) {
                val nodes = getAllNodesInNode(node)
                childs.add(node)
                if (!nodes.isNullOrEmpty()) {
                    childs.addAll(nodes)
                }
            }
        }
        return childs
    }
    private fun confirmClickInvite() {
        val selectSize = mSelectedOrganizationList.size
        // An empty selection shows a hint and keeps the screen open.
        if (selectSize == 0) {
            ToastUtils.show(getString(R.string.not_selected_hint))
            return
        }
        val result: MutableList<String?> = ArrayList()
        if (mRootOrganizationNode != null) {
            // Builds a display name per top-most selection from the root child that contains it. A
            // descendant East under root child Sales gives "Sales-East", the root child itself
            // gives just its name, and selections under no root child give nothing.
            for (selectOrg in mSelectedOrganizationValidList) {
                for (rootChild in mRootOrganizationNode!!.childsList) {
                    val chains = getAllNodesInNode(rootChild)
                    var index = chains.indexOfFirst {selectOrg.orgId == it.orgId}
                    var path = if (index == -1) {
                        if (selectOrg.orgId == rootChild.orgId) {
                            selectOrg.name
                        } else {
                            ""
                        }
                    } else {
                        rootChild.name + "-" + selectOrg.name
                    }
                    if (path.isNotEmpty()) {
                        // Names are deduplicated by text, so orgNames can be shorter than orgIds
                        // and need not line up with it index by index.
                        if (!result.contains(path)) {
                            result.add(path)
                        }
                    }
                }
            }
        }
        // The ids come from the top-most selections only, so descendants that were checked through
        // a cascade are not returned separately.
        var orgIds = ArrayList<Int>(mSelectedOrganizationValidList.map { it.orgId })
        var intent = Intent()
        intent.putIntegerArrayListExtra("orgIds", orgIds)
        intent.putStringArrayListExtra("orgNames", ArrayList(result))
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object{
        /**
         * Returns a new SelectOrganizationFragment rather than an instance of this activity.
         */
        public fun newInstance() : SelectOrganizationFragment{
            return SelectOrganizationFragment()
        }
    }
}
