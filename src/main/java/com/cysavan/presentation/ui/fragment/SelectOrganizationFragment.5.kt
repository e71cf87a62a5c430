package com.cysavan.presentation.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.ContactSelectedAdapter
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.adapter.OrganizationAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import java.util.Stack

/**
 *description 部门选择
 */
class SelectOrganizationFragment : BaseLazyFragment() {
	//当前处于的部门
	private var mCurOrganizationNode: EntityOuterClass.Entity.CorpOrganizationNode? = null

	//组织列表
	private val mOrganizationList =
		arrayListOf<EntityOuterClass.Entity.CorpOrganizationNode>()

	//已选中的联系人
	private var mSelectedContacts: ArrayList<String>? = null
	private val mSelectedOrganizationList =
		arrayListOf<EntityOuterClass.Entity.CorpOrganizationNode>()
	private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>
	private lateinit var mCorpAdapter: OrganizationAdapter<Any>
	private lateinit var mContactSelectedAdapter: ContactSelectedAdapter
	private lateinit var mSkeletonLayout: SkeletonLayout
	private lateinit var mLinearLayoutManager: LinearLayoutManager

	//部门节点栈,上一部门维护
	private val mDeptNodeList = Stack<Any>()
	private lateinit var mIntentAction: String
	private lateinit var mIntentTheme: String

	override fun getLayoutRes() = R.layout.fragment_select_organization
	override fun initView() {
		XLog.d(logTag, "initView")
		mSkeletonLayout = SkeletonLayout(requireContext())

		// Both arguments are required: a missing key or a non-String value makes the cast throw
		// here, before any view is set up.
		mIntentAction = requireArguments().get("intentAction") as String
		mIntentTheme = requireArguments().get("intentTheme") as String

		mDepartmentAdapter = DepartmentSelectAdapter()
		mDepartmentAdapter.setOrganizationSelectedNodeList(mSelectedOrganizationList)
		requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).adapter =
			mDepartmentAdapter
		mDepartmentAdapter.setOrganizationNodeList(mOrganizationList)

		mCorpAdapter = OrganizationAdapter()
		// This vertical manager is only a default; every branch of the when below replaces it.
		requireView().findViewById<RecyclerView>(R.id.rv_collaboration).layoutManager =
			VerticalLayoutManager(context)
		requireView().findViewById<RecyclerView>(R.id.rv_collaboration).adapter = mCorpAdapter

		// The action decides the layout: the listed actions use single-column lists, and any other
		// value gets a two-column grid.
		when (mIntentAction) {
			"actionCreate" -> {
				requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).layoutManager =
					LinearLayoutManager(context)
				requireView().findViewById<RecyclerView>(R.id.rv_collaboration).layoutManager =
					LinearLayoutManager(context)
				requireView().findViewById<TextView>(R.id.tvToolbarTitle)
					.setText(R.string.create_group)
				requireView().findViewById<TextView>(R.id.tvToolbarEnd)
					.setText(R.string.check_all)
			}
			"actionAddMember",
			"conferenceAddMember",
			-> {
				requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).layoutManager =
					LinearLayoutManager(context)
				requireView().findViewById<RecyclerView>(R.id.rv_collaboration).layoutManager =
					LinearLayoutManager(context)
				requireView().findViewById<TextView>(R.id.tvToolbarTitle)
					.setText(R.string.select_contacts)
				requireView().findViewById<TextView>(R.id.tvToolbarEnd)
					.setText(R.string.check_all)

			}
			"actionShareContact" -> {
				requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).layoutManager =
					LinearLayoutManager(context)
				requireView().findViewById<RecyclerView>(R.id.rv_collaboration).layoutManager =
					LinearLayoutManager(context)
				requireView().findViewById<TextView>(R.id.tvToolbarTitle).setText(R.string.share)
				requireView().findViewById<RelativeLayout>(R.id.ll_count).visibility =
					View.VISIBLE
				requireView().findViewById<TextView>(R.id.tvToolbarEnd)
					.setText(R.string.confirm)
			}
			else -> {
				val organizationManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
				val corpManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
				// Organization nodes take the full row of two spans; every other item, including
				// the leading action string, takes one span.
				organizationManager.spanSizeLookup =
					object : GridLayoutManager.SpanSizeLookup() {
						override fun getSpanSize(position: Int): Int {
							// The lookup reads the adapter's current data, so it must stay in step
							// with what refreshView passes to setData.
							return when (mDepartmentAdapter.data[position]) {
								is EntityOuterClass.Entity.CorpOrganizationNode -> {
									2
								}
								else -> 1
							}
						}
					}
				requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).layoutManager =
					organizationManager
				requireView().findViewById<RecyclerView>(R.id.rv_collaboration).layoutManager =
					corpManager
				requireView().findViewById<TextView>(R.id.tvToolbarTitle)
					.setText(R.string.select_contacts)
				requireView().findViewById<TextView>(R.id.tvToolbarEnd)
					.setText(R.string.check_all)
			}
		}
		// Both lists are made non-focusable.
		requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).isFocusable =
			false
		requireView().findViewById<RecyclerView>(R.id.rv_collaboration).isFocusable = false
		mDepartmentAdapter.setSelectedContact(mSelectedContacts)
		mLinearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
		mContactSelectedAdapter = ContactSelectedAdapter()
		mContactSelectedAdapter.setList(mSelectedContacts)
		requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts).adapter =
			mContactSelectedAdapter
	}

	override fun initData(savedInstanceState: Bundle?) {

	}

	/**
	 * 刷新部门
	 */
	fun refreshView() {
		// Clearing the adapter comes first, and the selected-organization list is handed back to
		// it afterwards.
		mDepartmentAdapter.clear()
		mDepartmentAdapter.setOrganizationSelectedNodeList(mSelectedOrganizationList)
		// The action string always goes first, so the adapter's data is never empty, even for a
		// node with no children.
		val departmentData = ArrayList<Any>()
		departmentData.add(mIntentAction)
		// With a current node, the list shows its child organizations, then its users, then its
		// machines. Without one, it shows the top-level organization list.
		if (mCurOrganizationNode != null) {
			// The first argument of addAll is an insertion index, not a length. ArrayList throws
			// IndexOutOfBoundsException when it is greater than the list's current size.
			departmentData.addAll(
				mCurOrganizationNode!!.org.childOrganizationCount,
				mCurOrganizationNode!!.org.childOrganizationList
			)
			departmentData.addAll(
				mCurOrganizationNode!!.org.userCount,
				mCurOrganizationNode!!.org.userList
			)
			departmentData.addAll(
				mCurOrganizationNode!!.org.machineCount,
				mCurOrganizationNode!!.org.machineList
			)
		} else {
			departmentData.addAll(
				mOrganizationList.size,
				mOrganizationList
			)
		}
		mDepartmentAdapter.setData(departmentData)
	}

	/**
	 * Only one of the two lists is visible at a time. This hides the department list and shows the
	 * corp list.
	 */
	private fun showCorpList() {
		requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).visibility =
			View.GONE
		requireView().findViewById<RecyclerView>(R.id.rv_collaboration).visibility =
			View.VISIBLE
	}

	/**
	 * The stack holds the views to return to. When it is empty, back closes the activity.
	 */
	fun onBackPressed() {
		if (mDeptNodeList.isEmpty()) {
			activity?.finish()
		} else {
			// The type of the popped entry picks the target. A node reopens that department, a
			// CorpInfo goes back to the corp list, and a String goes back to the top level with no
			// current node.
			val data = mDeptNodeList.pop()
			if (data is EntityOuterClass.Entity.CorpOrganizationNode) {
				mCurOrganizationNode = data
				refreshView()
			} else if (data is EntityOuterClass.Entity.CorpInfo) {
				showCorpList()
			} else if (data is String) {
				mCurOrganizationNode = null
				refreshView()
			}
		}
	}
}
