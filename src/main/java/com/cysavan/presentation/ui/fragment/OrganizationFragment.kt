/*
 * Shows one level of a corporate organization tree as a list of departments followed by member
 * user IDs. Tapping a department pushes a new instance of this fragment, and tapping a member
 * opens that member's detail page. Each level is added to the activity's back stack under its
 * department name, and the shared AddressBookFragment.mDeptOrgNameList mirrors those names so the
 * title can show the current department. When intentAction is "actioncollaborationAddressBook" the
 * title goes to CollaborationAddressBookActivity, otherwise to the AddressBookFragment tagged
 * MainActivity.makeFragmentName(1). Member statuses are requested through ContactViewModel and
 * applied when results arrive on the "contact_status" bus.
 */
package com.cysavan.presentation.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.CollaborationAddressBookActivity
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.adapter.OrganizationAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import kotlinx.android.synthetic.main.fragment_organization.*

class OrganizationFragment : BaseLazyFragment() {

    override var TAG: String = "OrganizationFragment"

    // Scoped to this fragment, so each level gets its own ContactViewModel. It is created lazily
    // on first use in initData.
    private val mViewModel: ContactViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }
    // Holds mixed items: CorpOrganizationNode for departments and String for member user IDs. It
    // is created in onViewCreated, so every method that touches it must run after that or the
    // lateinit access throws.
    private lateinit var mOrganizationAdapter: OrganizationAdapter<Any>
    private lateinit var mSkeletonLayout: SkeletonLayout
    // Empty means the main-screen mode. "actioncollaborationAddressBook" means the fragment is
    // hosted by CollaborationAddressBookActivity, and every title update branches on it.
    private var mIntentAction = ""
    // Created in registerLifeCycleObserver, which initListener calls.
    private lateinit var mUserStatusDataObserver: UserStatusDataObserver

    companion object {
        fun newInstance() = OrganizationFragment()
    }

    // Loads this level from the bundle written by initDeptFragment, so the keys "NodeList",
    // "LeafList", "intentAction" and "count" must match. If there are no arguments, nothing is
    // loaded and refreshView is not called.
    override fun initData() {
        XLog.d(TAG, "initData")
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        arguments?.run {
            try {
                // Clearing first means a repeated call does not duplicate items.
                mOrganizationAdapter.data.clear()
                if (null != arguments?.getSerializable("NodeList")) {
                    // Departments are added before members, so the list shows sub-departments at
                    // the top.
                    mOrganizationAdapter.data.addAll(arguments?.getSerializable("NodeList") as ArrayList<Any>)
                }
                if (null != arguments?.getSerializable("LeafList")) {
                    mOrganizationAdapter.data.addAll(arguments?.getSerializable("LeafList") as ArrayList<Any>)
                }
            } catch (e: Exception) {
                XLog.e(TAG, "fragment parse error!!")
            }
            // The default of "" makes the non-null assertion hold even when the key is absent.
            mIntentAction = arguments?.getString("intentAction", "")!!
            initDeptNodeList()
            initOrganizationStatus()

            //更新成员总数
            val mCount = arguments?.getInt("count")
            member_count.text = String.format(getString(R.string.label_member_count), mCount)
            refreshView()
        }
    }

    override fun initListener() {
        registerLifeCycleObserver()
        // A department tap drills down with the node's children, users, name and count. A String
        // tap treats the item as a user ID. Other item types are ignored.
        mOrganizationAdapter.setOnItemClickListener { _, _, position ->
            if (position == -1) {
                return@setOnItemClickListener
            }
            if (mOrganizationAdapter.data[position] is CorpOrganizationNode) {
                initDeptFragment(
                    (mOrganizationAdapter.data[position] as CorpOrganizationNode).childsList,
                    (mOrganizationAdapter.data[position] as CorpOrganizationNode).usersList,
                    (mOrganizationAdapter.data[position] as CorpOrganizationNode).name,
                    (mOrganizationAdapter.data[position] as CorpOrganizationNode).count
                )
            } else if (mOrganizationAdapter.data[position] is String){
                Navigator.navigateContactToDetail(requireActivity(), mOrganizationAdapter.data[position] as String)
            }
        }
    }

    override fun initView() {
        XLog.d(TAG, "initView")
        mSkeletonLayout = SkeletonLayout(requireContext())
        fragment_organization_content.addView(mSkeletonLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so back handling is in place before the view is built.
        setOnHandleBackPressed()
    }

    // Pops this level's name from the shared list and restores the title for the level now on top.
    // This relies on the list's last entry belonging to this fragment.
    override fun onDestroy() {
        super.onDestroy()
        when {
            mIntentAction == "actioncollaborationAddressBook" -> {
                val list = AddressBookFragment.mDeptOrgNameList
                // In collaboration mode, removing the last name ends the activity. For example,
                // with ["A"] the list becomes empty and the activity finishes. With ["A","B"] the
                // title becomes "A".
                if (list.size >= 1) {
                    list.removeAt(list.lastIndex)
                    //如果之前的部门都移除了。停止跳转
                    if (list.lastIndex == -1) {
                        requireActivity().finish()
                        return
                    }
                    (activity as CollaborationAddressBookActivity).title = list[list.lastIndex]
                }
            }
            // Still inside a department after the pop: ["A","B"] becomes ["A"], the title shows
            // "A", the back button stays visible, and the add and location buttons stay hidden.
            AddressBookFragment.mDeptOrgNameList.size > 1 -> {  //移除当前层级的Fragment
                val list = AddressBookFragment.mDeptOrgNameList
                list.removeAt(list.lastIndex)
                val addressBookFragment =
                    requireActivity().supportFragmentManager.findFragmentByTag(
                        MainActivity.makeFragmentName(1)
                    )
                if (null != addressBookFragment) {
                    (addressBookFragment as AddressBookFragment).view
                        ?.findViewById<MediumBoldTextView>(R.id.title_main_tv)?.run {
                            text = list[list.lastIndex]
                        }
                    addressBookFragment.view?.findViewById<HiAlphaTextView>(R.id.back_tv)?.run {
                        visibility = View.VISIBLE
                    }
                    addressBookFragment.view?.findViewById<HiAlphaImageButton>(R.id.title_main_add_iv)?.run {
                        visibility = View.GONE
                    }
                    addressBookFragment.view?.findViewById<HiAlphaImageButton>(R.id.title_main_location_iv)?.run {
                        visibility = View.GONE
                    }
                }
            }
            // Popping the only name returns to the top level. The title resets to the
            // collaboration label, the back button is hidden, the add and location buttons return,
            // and the address book is told it is visible.
            AddressBookFragment.mDeptOrgNameList.size == 1 -> {  //最后一次部门是null，恢复原状
                val list = AddressBookFragment.mDeptOrgNameList
                list.removeAt(list.lastIndex)
                val addressBookFragment =
                    requireActivity().supportFragmentManager.findFragmentByTag(
                        MainActivity.makeFragmentName(1)
                    )
                if (null != addressBookFragment) {
                    (addressBookFragment as AddressBookFragment).view
                        ?.findViewById<MediumBoldTextView>(R.id.title_main_tv)?.run {
                            text = getString(R.string.collaboration)
                    }
                    addressBookFragment.view?.findViewById<HiAlphaTextView>(R.id.back_tv)?.run {
                        visibility = View.GONE
                    }
                    addressBookFragment.view?.findViewById<HiAlphaImageButton>(R.id.title_main_add_iv)?.run {
                        visibility = View.VISIBLE
                    }
                    addressBookFragment.view?.findViewById<HiAlphaImageButton>(R.id.title_main_location_iv)?.run {
                        visibility = View.VISIBLE
                    }

                    addressBookFragment.onVisible()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter so the destroyed RecyclerView no longer keeps references to it.
        rv_department.adapter = null
    }

    override fun onInVisible() {
        // The safe call lets this run when the view is already gone.
        root_layout?.run {
            visibility = View.GONE
        }
    }

    // Re-applies the current department title when this level comes back to the foreground. In
    // main-screen mode it also publishes this level's members as the address book's current
    // contact list and marks it as not the whole company list. Nothing is published while the name
    // list is empty.
    override fun onResume() {
        super.onResume()
        val list = AddressBookFragment.mDeptOrgNameList
        if (list.isNotEmpty()) {
            if (mIntentAction == "actioncollaborationAddressBook") {
                (activity as CollaborationAddressBookActivity).title = list[list.lastIndex]
            } else {
                val addressBookFragment =
                    requireActivity().supportFragmentManager.findFragmentByTag(
                        MainActivity.makeFragmentName(1)
                    )

                    (addressBookFragment as AddressBookFragment).view
                        ?.findViewById<MediumBoldTextView>(R.id.title_main_tv)?.run {
                            text = list[list.lastIndex]
                        }
                    addressBookFragment.view?.findViewById<HiAlphaTextView>(R.id.back_tv)?.run {
                        visibility = View.VISIBLE
                    }
                    addressBookFragment.view?.findViewById<HiAlphaImageButton>(R.id.title_main_add_iv)?.run {
                        visibility = View.GONE
                    }
                    addressBookFragment.view?.findViewById<HiAlphaImageButton>(R.id.title_main_location_iv)?.run {
                        visibility = View.GONE
                    }
                AddressBookFragment.isCurAllCorpList = false
                AddressBookFragment.mCurFragmentAllContactList = mOrganizationAdapter.getAllUsers()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mOrganizationAdapter = OrganizationAdapter()
        rv_department.layoutManager = LinearLayoutManager(requireContext())
        rv_department.adapter = mOrganizationAdapter
    }

    // Shows this level again and re-applies the current department title. Unlike onResume, it does
    // not change the toolbar buttons or the shared contact list.
    override fun onVisible() {
        root_layout?.run {
            visibility = View.VISIBLE
        }

        val list = AddressBookFragment.mDeptOrgNameList
        if (list.size >= 1) {
            if (mIntentAction == "actioncollaborationAddressBook") {
                (activity as CollaborationAddressBookActivity).title = list[list.lastIndex]
            } else {
                val addressBookFragment =
                    requireActivity().supportFragmentManager.findFragmentByTag(
                        MainActivity.makeFragmentName(1)
                    )
                (addressBookFragment as AddressBookFragment).view
                    ?.findViewById<MediumBoldTextView>(R.id.title_main_tv)?.run {
                        text = list[list.lastIndex]
                    }
            }
        }
    }

    override fun refreshView() {
        // Shows the empty-state text when there are no departments or members. Otherwise it
        // redraws the list and swaps the skeleton for the content.
        if (mOrganizationAdapter.data.isNullOrEmpty()) {
            mSkeletonLayout.showSkeletonEmpty(getString(R.string.organization_empty))
        } else {
            mOrganizationAdapter.notifyDataSetChanged()
            mSkeletonLayout.showSkeletonContent()
        }
    }

    override val layoutId get() = R.layout.fragment_organization

    // Pushes the tapped department as a new level. The lists are copied into ArrayLists because
    // putSerializable needs a Serializable value.
    private fun initDeptFragment(
        list: List<CorpOrganizationNode>,
        list2: List<String>,
        name: String,
        count: Int
    ) {
        val deptFragment = newInstance()

        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        val bundle = Bundle()
        bundle.putString("intentAction", mIntentAction)
        // The keys written here are the ones initData reads back.
        bundle.putSerializable("NodeList", ArrayList<CorpOrganizationNode>(list))
        bundle.putSerializable("LeafList", ArrayList<String>(list2))
        bundle.putInt("count", count)
        deptFragment.arguments = bundle
        // The four animations are enter, exit, pop-enter and pop-exit. The department name serves
        // as both tag and back-stack name, and initDeptNodeList reads that name back.
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out,
            )
           .add(R.id.fragment_container, deptFragment, name)
           .addToBackStack(name)
        // Allows the commit even after the activity has saved its state. The transaction may then
        // be lost if that state is restored.
        transaction.commitAllowingStateLoss()

        // The new level is added on top rather than replacing this one, so this level hides its
        // own root to keep from showing through.
        onInVisible()
    }

    // Rebuilds the shared name list from the back stack, one entry per level, in stack order. For
    // example, entries named "A" then "B" give ["A","B"] and the title "B". Every entry must have
    // a name or the non-null assertion throws.
    private fun initDeptNodeList() {
        AddressBookFragment.mDeptOrgNameList.clear()
        val count = requireActivity().supportFragmentManager.backStackEntryCount
        for (i in 0 until count) {
            AddressBookFragment.mDeptOrgNameList.add(
                requireActivity().supportFragmentManager.getBackStackEntryAt(
                    i
                ).name!!
            )
        }
        val list = AddressBookFragment.mDeptOrgNameList
        if (list.isNotEmpty()) {
            if (mIntentAction == "actioncollaborationAddressBook") {
                (activity as CollaborationAddressBookActivity).title =
                    list[list.lastIndex]
            } else {
                (requireActivity().supportFragmentManager.findFragmentByTag(
                    MainActivity.makeFragmentName(1)
                ) as AddressBookFragment).view
                    ?.findViewById<MediumBoldTextView>(R.id.title_main_tv)?.run {
                        text = list[list.lastIndex]
                    }
            }
        }
    }

    // Looks up local contact info for each member ID and keeps only the IDs the contact manager
    // knows. If any are found, it asks for their live status and updates the rows at once from
    // local data.
    private fun initOrganizationStatus() {
        val contacts = arrayListOf<ContactBaseInfo>()
        for (i in mOrganizationAdapter.data) {
            if (i is String) {
                LeiaBoxEngine.getInstance().contactManager().getContactBaseInfo(i)?.run {
                    contacts.add(this)
                }
            }
        }
        if (contacts.isNotEmpty()) {
            val userIds = contacts.map {
                it.userId
            }.toTypedArray()
            mViewModel.requestCorpUserStatus(userIds)
            updateContactInfo(contacts)
        }
    }

    // Receives status results from the "contact_status" bus. Status 1 applies the returned
    // contacts and redraws the list. Any other status shows the error message as a toast.
    inner class UserStatusDataObserver :
        Observer<ReqResult<ArrayList<ContactBaseInfo>>> {
        override fun onChanged(result: ReqResult<ArrayList<ContactBaseInfo>>) {
            if (result.status == 1) {
                result.data?.run {
                    updateContactInfo(this)
                }
                mOrganizationAdapter.notifyDataSetChanged()
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }

    }

    private fun registerLifeCycleObserver() {
        mUserStatusDataObserver = UserStatusDataObserver()
        // Observing with this fragment as the lifecycle owner ties delivery to this fragment's
        // lifecycle.
        LiveDataBus.get("contact_status")
            .observe(this, mUserStatusDataObserver)
    }

    // For each contact, finds the first row holding that user ID and writes the same ID back at
    // its position through setData. The adapter reads the contact details itself, so this only
    // marks the row for rebinding.
    private fun updateContactInfo(contacts: ArrayList<ContactBaseInfo>) {
        for (contact in contacts) {
            for (i in mOrganizationAdapter.data) {
                if (i is String && contact.userId == i) {
                    val position = indexOfOrganization(i)
                    mOrganizationAdapter.setData(position, i)
                    break
                }
            }
        }
    }

    // Linear search over the String rows. It returns the first matching index, or -1 when the ID
    // is absent or only department nodes are present.
    private fun indexOfOrganization(userId: String): Int {
        for (i in 0 until mOrganizationAdapter.data.size) {
            if (mOrganizationAdapter.data[i] is String) {
                val organizationUserId = mOrganizationAdapter.data[i] as String
                if (organizationUserId == userId) {
                    return i
                }
            }
        }
        return -1
    }
}
