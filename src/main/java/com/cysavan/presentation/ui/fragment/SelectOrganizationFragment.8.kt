package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil

class SelectOrganizationFragment : BaseLazyFragment() {

    /**
     * This view model is scoped to the activity, so the fragment shares its state with the
     * activity and other fragments. The search view model belongs to this fragment only.
     */
    private val mContactViewModel by injectActivityViewModel<ContactViewModel>()
    private val mGroupViewModel by injectViewModel<SearchViewModel>()

    private lateinit var mSkeletonLayout: SkeletonLayout
    private var maxEnableSelectNum = 0

    private var mSelectedContacts: ArrayList<String> = arrayListOf()
    private var mInvitedContactIds: ArrayList<String> = arrayListOf()
    private var mIntentAction: String? = null
    var mFragmentState: String = ""

    inner class GroupCreateObserver : Observer<ReqResult<EntityOuterClass.Entity.GroupInfo>> {
        override fun onChanged(reqResult: ReqResult<EntityOuterClass.Entity.GroupInfo>?) {
            if (reqResult != null) {
                // 1: 请求成功
                if (reqResult.status == 1) {
                    // data is assumed non-null on success. A success result without data throws
                    // here.
                    Navigator.navigateToChat(requireActivity(), reqResult.data!!.groupId, 1, 1, true)
                } else {
                    ToastUtils.show(reqResult.errorMsg)
                }
            }
        }
    }

    /**
     * The observer is created once and reused, so the same instance can be removed later.
     */
    private val mGroupCreateObserver: GroupCreateObserver by lazy { GroupCreateObserver() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_organization
    }
    override fun requestData() {
        // Only these intent actions load the corporation list. Any other action, or null, leaves
        // the view without a request.
        when (mIntentAction) {
            "actionInvite", "conferenceAddMember", "actionCreate", "actionShareContact" -> {
                // The skeleton is shown before the request so the loading placeholder appears
                // right away, and the empty background is set in advance for an empty result.
                mSkeletonLayout.showSkeletonLoading()
                mSkeletonLayout.setEmptyBg(R.drawable.bg_empty_corp)
                mContactViewModel.requestCorpList()
            }
        }
    }

    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>

    private fun onCheckedChanged(
        checkBox: CompoundButton?,
        contactList: List<String>,
        isChecked: Boolean
    ) {
        if (isChecked) {
            val waitSelectContact = arrayListOf<String>()
            for (id in contactList) {
                // Only ids that are neither already invited nor disabled in the adapter count
                // toward the limit and get added, so checking a department never adds duplicates.
                if (id !in mInvitedContactIds && id !in mDepartmentAdapter.getDisableContact()) {
                    waitSelectContact.add(id)
                }
            }
            // The whole batch is rejected and the box unchecked if it would exceed
            // maxEnableSelectNum. There is no partial add.
            if (mSelectedContacts.size + waitSelectContact.size > maxEnableSelectNum) {
                checkBox?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            } else if (contactList.isNotEmpty()) {
                for (id in waitSelectContact) {
                    mSelectedContacts.add(id)
                    // Added ids also go into mInvitedContactIds, so a later check of an
                    // overlapping group skips them.
                    mInvitedContactIds.add(id)
                }
                // The toolbar select-all toggle is not used when sharing a contact, so it is left
                // untouched in that mode.
                if (mDepartmentAdapter.isCheckedAll() && mIntentAction != "actionShareContact") {
                    requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked = true
                    requireView().findViewById<TextView>(R.id.tvToolbarEnd).text = getString(R.string.cancel_check_all)
                }
                if (mSelectedContacts.isNotEmpty() && mIntentAction != "actionShareContact") {
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.VISIBLE
                }
            }
        } else {
            for (id in contactList) {
                if (mSelectedContacts.contains(id)) {
                    mSelectedContacts.remove(id)
                }
            }
            // Unchecking removes every id in contactList from both lists, including ids that were
            // shared with another checked group.
            mInvitedContactIds.removeAll(contactList.toMutableList())
            if (!mDepartmentAdapter.isCheckedAll() && mIntentAction != "actionShareContact") {
                requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked = false
                requireView().findViewById<TextView>(R.id.tvToolbarEnd).text = getString(R.string.check_all)
            }
            if (mSelectedContacts.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.GONE
            }
        }

        if (expandStatus) {
            // Rows needed for the selected grid, rounding up: with mRvColumn 5 and 12 selected, 12
            // / 5 = 2 plus 1 for the remainder gives 3 rows of 38dp each. mRvColumn must be
            // nonzero here or the division throws.
            var height = ((if (mSelectedContacts.size % mRvColumn == 0) 0 else 1) + mSelectedContacts.size / mRvColumn) * DeviceUtil.dip2px(38f)
            val rlSelectedContacts: RelativeLayout = requireView().findViewById(R.id.rlSelectedContacts)

            val llPar = rlSelectedContacts.layoutParams
            val llPar2 = requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
            // Once the selection fits in a single row, the expanded state is dropped and the panel
            // falls back to the collapsed 50dp strip with the linear layout manager.
            if (mSelectedContacts.size <= mRvColumn) {
                expandStatus = false
                llPar.height = DeviceUtil.dip2px(50f)
                llPar2.height = DeviceUtil.dip2px(50f)
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.pull_imageview).setImageResource(R.drawable.pull_up)
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility = View.VISIBLE
                requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSelectedContacts).layoutManager = mLinearLayoutManager
            } else {
                height += DeviceUtil.dip2px(50f)
                llPar.height = height
                //设置最高高度
                if (height >= mScreenSize[1] * 6 / 10) {
                    llPar.height = mScreenSize[1] * 6 / 10
                }
                // The outer bottom bar is kept 20dp taller than the selected-contacts area,
                // matching the extra space used when the pull handle is visible.
                llPar2.height = llPar.height + DeviceUtil.dip2px(20f)
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.pull_imageview).setImageResource(R.drawable.sliding_pull_down)
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility = View.GONE
                requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSelectedContacts).layoutManager = mGridLayoutManager
            }
            rlSelectedContacts.layoutParams = llPar
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams = llPar2
        } else {
            val rlSelectedContacts: RelativeLayout = requireView().findViewById(R.id.rlSelectedContacts)
            val llPar = rlSelectedContacts.layoutParams
            val llPar2 = requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
            llPar.height = DeviceUtil.dip2px(50f)
            // In the collapsed state the pull handle only shows when the selection is more than
            // one row, so the user can expand it.
            if (mSelectedContacts.size <= mRvColumn) {
                llPar2.height = llPar.height
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.GONE
            } else {
                llPar2.height = llPar.height + DeviceUtil.dip2px(20f)
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.pull_imageview).setImageResource(R.drawable.pull_up)
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility = View.VISIBLE
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSelectedContacts).layoutManager = mLinearLayoutManager

            rlSelectedContacts.layoutParams = llPar
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams = llPar2
        }

        // Runs after every check change, including a rejected one, so the selected list always
        // redraws after the layout swap.
        selectedNotifyDataSetChanged()
    }

    private val mAcrossCorpRequestOrganizationObserver by lazy { AcrossCorpRequestOrganizationObserver() }

    private val mAcrossCorpRequestCorpListObserver by lazy { AcrossCorpRequestCorpListObserver() }

    private val mContactStatusObserver: ContactStatusObserver by lazy { ContactStatusObserver() }
    private lateinit var mScreenSize: IntArray
    private var mRvColumn: Int = 0
    private var mLinearLayoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null
    private var mGridLayoutManager: GridLayoutManager? = null
    private var expandStatus = false

    /**
     * 联系人状态更新
     */
    inner class ContactStatusObserver : Observer<ReqResult<ArrayList<EntityOuterClass.Entity.ContactBaseInfo>?>> {
        override fun onChanged(reqResult: ReqResult<ArrayList<EntityOuterClass.Entity.ContactBaseInfo>?>?) {
            reqResult?.run {
                // Any status other than 1 is treated as a failure and shows errorMsg.
                if (status == 1) {
                    data?.let { contacts ->
                        updateContactInfo(ArrayList<String>().also {
                            contacts.forEach { data ->
                                it.add(data.userId)
                            }
                        })
                    }
                } else {
                    ToastUtils.show(errorMsg)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
