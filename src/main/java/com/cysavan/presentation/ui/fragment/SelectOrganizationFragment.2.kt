package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.ContactSelectedAdapter
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil

class SelectOrganizationFragment : BaseLazyFragment() {
    private lateinit var mScreenSize: IntArray

    // 选中的用户
    private var mSelectedContacts: ArrayList<String> = ArrayList()
    private var mInvitedContactIds: ArrayList<String> = ArrayList()
    private val mSelectedOrganizationList: ArrayList<EntityOuterClass.Entity.CorpOrganizationNode> = ArrayList()

    // Intent action
    private var mIntentAction: String = ""
    private var mCurOrganizationNode: EntityOuterClass.Entity.CorpOrganizationNode? = null
    private var maxEnableSelectNum = 0

    // 当前页面是否处于搜索状态
    private var isSearching = false
    private lateinit var mContactSelectedAdapter: ContactSelectedAdapter
    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>
    private var expandStatus = false
    private var mRvColumn = 0
    private var mGridLayoutManager: GridLayoutManager? = null
    private var mLinearLayoutManager: LinearLayoutManager? = null

    private fun onCheckedChanged(compoundButton: CompoundButton?, id: String, isChecked: Boolean) {
        // A contact counts as selected only once. A repeated check for an id already held changes
        // neither list, so a rebind firing the listener again cannot add it twice.
        if (isChecked && !contain(id)) {
            // 是分享动作 或者 选中的用户未超过上限，才允许选中
            if (mIntentAction == "actionShareContact" || mSelectedContacts.size + 1 <= maxEnableSelectNum) {
                if (!mSelectedContacts.contains(id)) {
                    mSelectedContacts.add(id)
                }
                if (!mInvitedContactIds.contains(id)) {
                    mInvitedContactIds.add(id)
                }
                val adapter = mDepartmentAdapter
                // When the adapter reports everything checked after this tick, the toolbar flips
                // to "cancel check all". Outside search, the current node is also recorded as
                // fully selected, at most once per orgId.
                if (adapter.isCheckedAll) {
                    // 当前是全选状态，则变为取消全选
                    if (mIntentAction != "actionShareContact") {
                        requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked = true
                        requireView().findViewById<TextView>(R.id.tvToolbarEnd).text =
                            getString(R.string.cancel_check_all)
                    }
                    // During search the list shows results rather than the current node's members,
                    // so a full check then says nothing about mCurOrganizationNode and the
                    // organization list is left alone.
                    if (!isSearching) {
                        val index = mSelectedOrganizationList.indexOfFirst {
                            // mCurOrganizationNode must be set before any check outside search, or
                            // this throws.
                            it.orgId == mCurOrganizationNode!!.orgId
                        }

                        if (index == -1) {
                            mSelectedOrganizationList.add(mCurOrganizationNode!!)
                        }
                    }
                }
                if (mSelectedContacts.isNotEmpty() && "actionShareContact" != mIntentAction) {
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility =
                        View.VISIBLE
                }
            } else {
                // Unticks the box the user just checked so the view matches the rejected
                // selection. A null button only gets the toast.
                compoundButton?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            }
        } else if (!isChecked && contain(id)) {
            // The two id lists are updated separately. mInvitedContactIds can hold ids that
            // mSelectedContacts does not, for example ids added elsewhere.
            mInvitedContactIds.indexOfFirst { it == id }.apply {
                if (this != -1) {
                    mInvitedContactIds.remove(id)
                }
            }
            mSelectedContacts.indexOfFirst { it == id }.apply {
                if (this != -1) {
                    mSelectedContacts.removeAt(this)
                }
            }
            val adapter = mDepartmentAdapter
            // Unticking any member means the current organization is no longer fully selected, so
            // its node leaves mSelectedOrganizationList and the toolbar returns to "check all".
            if (!adapter.isCheckedAll) {
                if (mIntentAction != "actionShareContact") {
                    requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked = false
                    requireView().findViewById<TextView>(R.id.tvToolbarEnd).text =
                        getString(R.string.check_all)
                }
                if (!isSearching) {
                    val index = mSelectedOrganizationList.indexOfFirst {
                        it.orgId == mCurOrganizationNode!!.orgId
                    }
                    if (index != -1) {
                        mSelectedOrganizationList.removeAt(index)
                    }
                }
            }
            // The bottom bar hides once the last contact is removed. It is shown again on the next
            // add, except for share, which never shows it here.
            if (mSelectedContacts.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility =
                    View.GONE
            }
        }

        // Every check or uncheck recomputes the panel height and layout manager, so the layout
        // always reflects the current count, even when nothing changed because the limit was hit.
        if (expandStatus) {
            var rows = 0
            // mRvColumn must be above zero once expandStatus is true, or this division throws.
            // Rows round up: 7 selected in 4 columns gives 7 / 4 + 1 = 2 rows.
            rows = if (mSelectedContacts.size % mRvColumn == 0) {
                mSelectedContacts.size / mRvColumn
            } else {
                mSelectedContacts.size / mRvColumn + 1
            }
            var rlHeight = DeviceUtil.dip2px(38f) * rows
            var rlParams = requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams
            var bottomViewParams = requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
            // If removals leave one row or less, the panel collapses on its own and goes back to
            // the single-row linear layout, so it never stays expanded over a single row.
            if (mSelectedContacts.size <= mRvColumn) {
                expandStatus = false
                rlParams.height = DeviceUtil.dip2px(50f)
                bottomViewParams.height = rlParams.height
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.pull_imageview)
                    .setImageResource(R.drawable.pull_up)
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts).layoutManager =
                    mLinearLayoutManager
            } else {
                rlParams.height = rlHeight + DeviceUtil.dip2px(50f)
                // The expanded selected-contacts area is capped at 60% of the screen height. On a
                // 2000 px tall screen it never exceeds 1200 px, however many rows are selected.
                if (rlParams.height >= mScreenSize[1] * 6 / 10) {
                    rlParams.height = mScreenSize[1] * 6 / 10
                }
                // The bottom bar is 20dp taller than the contacts area whenever there is more than
                // one row, which leaves room for the pull handle shown below.
                bottomViewParams.height = rlParams.height + DeviceUtil.dip2px(20f)
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.pull_imageview)
                    .setImageResource(R.drawable.sliding_pull_down)
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts).layoutManager =
                    mGridLayoutManager
            }
            requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams =
                rlParams
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams =
                bottomViewParams
        } else {
            var rlParams = requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams
            var bottomViewParams = requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
            rlParams.height = DeviceUtil.dip2px(50f)
            if (mSelectedContacts.size <= mRvColumn) {
                bottomViewParams.height = rlParams.height
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.GONE
            } else {
                bottomViewParams.height = rlParams.height + DeviceUtil.dip2px(20f)
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.pull_imageview)
                .setImageResource(R.drawable.pull_up)
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts).layoutManager =
                mLinearLayoutManager
            requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams =
                rlParams

            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams =
                bottomViewParams
        }
        // Runs on every call, including rejected ones, so the counts and the selected-list adapter
        // are always refreshed.
        selectedNotifyDataSetChanged()
    }

    /**
     * The observers are tied to this fragment's lifecycle. The group_create stream is observed
     * only for the create action.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("contact_status")
            .observe(this, getMContactStatusObserver())
        LiveDataBus.get("across_corp_request_organization")
            .observe(this, getMAcrossCorpRequestOrganizationObserver())
        LiveDataBus.get("across_corp_request_corp_list")
            .observe(this, getMAcrossCorpRequestCorpListObserver())
        if (mIntentAction == "actionCreate") {
            LiveDataBus.get("group_create")
                .observe(this, getMGroupCreateObserver())
        }
    }

    private fun selectedNotifyDataSetChanged() {
        requireView().findViewById<TextView>(R.id.tv_selected_count).text =
            String.format(
                resources.getString(R.string.label_selected_member_count),
                mSelectedContacts.size
            )
        requireView().findViewById<TextView>(R.id.create_group_confirm_tv).text =
            String.format(
                resources.getString(R.string.selected_count_confirm),
                mSelectedContacts.size
            )
        requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).text =
            String.format(
                resources.getString(R.string.selected_count_confirm),
                mSelectedContacts.size
            )
        // The share action shows the selected count in blue, and every other action shows it in
        // black.
        if ("actionShareContact" == mIntentAction) {
            requireView().findViewById<TextView>(R.id.tv_selected_count).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.blue_color_level_4
                )
            )
        } else {
            requireView().findViewById<TextView>(R.id.tv_selected_count)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.black_color))
        }
        //添加或移除成员  刷新已选列表
        mContactSelectedAdapter.setList(mSelectedContacts)
    }

    /**
     * Corp list and org list are mutually exclusive views. The "check all" toolbar text is hidden
     * while corps are listed.
     */
    private fun showCorpList() {
        requireView().findViewById<TextView>(R.id.tvToolbarEnd).setVisibility(View.GONE);
        requireView().findViewById<RecyclerView>(R.id.rv_collaboration).setVisibility(View.VISIBLE);
        requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization)
            .setVisibility(View.GONE);
    }

    private fun showOrgList() {
        requireView().findViewById<TextView>(R.id.tvToolbarEnd).setVisibility(View.VISIBLE);
        requireView().findViewById<RecyclerView>(R.id.rv_collaboration).setVisibility(View.GONE);
        requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization)
            .setVisibility(View.VISIBLE);
    }

    /**
     * Observers are removed by the instances the getters return. This only detaches them if each
     * getter returns the same object that was registered.
     */
    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("contact_status")
            .removeObserver(getMContactStatusObserver())
        LiveDataBus.get("across_corp_request_organization")
            .removeObserver(getMAcrossCorpRequestOrganizationObserver())
        LiveDataBus.get("across_corp_request_corp_list")
            .removeObserver(getMAcrossCorpRequestCorpListObserver())
        LiveDataBus.get("group_create")
            .removeObserver(getMGroupCreateObserver())
    }

}
