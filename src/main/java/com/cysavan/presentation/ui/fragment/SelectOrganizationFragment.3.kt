package com.cysavan.presentation.ui.fragment

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.Constants
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.adapter.OrganizationAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.editText.SearchEditText
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ScreenUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import io.reactivex.schedulers.Schedulers

import java.util.Stack

class SelectOrganizationFragment : BaseLazyFragment() {
    override var TAG: String = "SelectOrganizationFragment"

    companion object {
        fun newInstance(): SelectOrganizationFragment {
            val fragment = SelectOrganizationFragment()
            return fragment
        }
    }

    private lateinit var mScreenSize: IntArray

    private lateinit var mCorpAdapter: OrganizationAdapter<Any>
    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>

    private var mCurCorpAllContacts = ArrayList<String>()
    private var mFilterContacts = ArrayList<String>()

    /**
     * Stack of the department nodes that were opened; when it is not empty, search is limited to
     * the current company's contacts.
     */
    private val mDeptNodeList = Stack<Any>()

    private var isSearching = false;

    private var mRvColumn: Int = 0

    private var maxEnableSelectNum: Int = 0

    private var mIntentAction: String? = null
    private var mIntentTheme: String? = null

    /**
     * Holds a state string set from outside; it starts empty.
     */
    var mFragmentState: String = ""

    override fun initData() {
        XLog.d(TAG, "initData")

        initViewModel()

        mScreenSize = ScreenUtils.getScreenSize(activity)
        // Number of 38dp cells that fit across the screen width, rounded down by integer division;
        // for example 1080px at 3x density gives 1080 / 114 = 9 columns.
        mRvColumn = mScreenSize[0].div(DeviceUtil.dip2px(38f))

        // The text end action starts hidden here; filterContacts later sets its label but never
        // makes it visible again.
        requireView().findViewById<TextView>(R.id.tvToolbarEnd).visibility = View.GONE

        try {
            val disableCall = activity?.intent?.getSerializableExtra("callingUsers") as ArrayList<String>?
            val disableGroup = activity?.intent?.getSerializableExtra("groupMemberUserIds") as ArrayList<String>?
            disableCall?.let {
                mDepartmentAdapter.disableContact.clear()
                mDepartmentAdapter.disableContact.addAll(it)
            }
            // When both extras are present, the group member list replaces the calling list, so
            // only one of them disables contacts.
            disableGroup?.let {
                mDepartmentAdapter.disableContact.clear()
                mDepartmentAdapter.disableContact.addAll(it)
            }
        } catch (e: Exception) {
            XLog.e(TAG, "Intent parse error!!")
        }

        // Depends on mIntentAction and on disableContact being filled above; for "actionCreate"
        // and unknown actions one more slot is held back, so with a MAX_CALL_MEMBER of 8 and 2
        // disabled contacts, 5 can be picked. The result can go negative if disableContact is
        // larger than that limit.
        maxEnableSelectNum = when (mIntentAction) {
            "actionCreate" -> Constants.MAX_CALL_MEMBER - mDepartmentAdapter.disableContact.size - 1
            "actionAddMember" -> Constants.MAX_CALL_MEMBER - mDepartmentAdapter.disableContact.size
            "actionInvite" -> Constants.MAX_CALL_MEMBER - mDepartmentAdapter.disableContact.size
            "conferenceAddMember" -> activity?.intent?.getIntExtra("conferenceInviteCount", 0) ?: 0
            else -> Constants.MAX_CALL_MEMBER - mDepartmentAdapter.disableContact.size - 1
        }
        if (mIntentTheme == "themeLight") {
            requireView().findViewById<RelativeLayout>(R.id.rl_search).setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.window_background_light
                )
            )
            requireView().findViewById<SearchEditText>(R.id.et_search).setBackgroundResource(R.drawable.selector_search_bg)
            requireView().findViewById<SearchEditText>(R.id.et_search).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_color
                )
            )
            if (mIntentAction == "actionShareContact") {
                requireView().findViewById<LinearLayout>(R.id.llTop).setBackgroundColor(
                    ContextCompat.getColor(requireContext(),
                        R.color.white_color)
                )
            }else{
                requireView().findViewById<LinearLayout>(R.id.llTop).setBackgroundColor(
                    ContextCompat.getColor(requireContext(),
                        R.color.default_bg)
                )
            }
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white_color
                )
            )
            requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).setBackgroundResource(
                R.color.white_color
            )

            val of = ColorStateList.valueOf(
                ContextCompat.getColor(
                    LeiaBoxUtils.getContext(), R.color.black_color
                )
            )
            requireView().findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).backgroundTintList = of
            requireView().findViewById<TextView>(R.id.tvToolbarTitle).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_color
                )
            )
            if (mIntentAction == "actionShareContact") {
                requireView().findViewById<TextView>(R.id.tvToolbarEnd).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.blue_color_level_4
                    )
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvToolbarEnd).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black_color
                    )
                )
            }
        } else {
            requireView().findViewById<SearchEditText>(R.id.et_search).setBackgroundResource(R.drawable.bg_invite_search)
            requireView().findViewById<SearchEditText>(R.id.et_search).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white_color
                )
            )
            requireView().findViewById<SearchEditText>(R.id.et_search).setHintTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.gray_color_level_2
                )
            )
        }
        mDepartmentAdapter.setTheme(mIntentTheme)
        mCorpAdapter.setTheme(mIntentTheme)
    }

    private fun updateContactInfo(ids: ArrayList<String>) {
        // While searching, rows are addressed by their position in mFilterContacts, which is the
        // list the adapter was given in filterContacts.
        if (isSearching) {
            ids.forEach {
                val index = mFilterContacts.indexOfFirst { id ->
                    id == it
                }
                if (index != -1) {
                    mFilterContacts[index] = it
                    mDepartmentAdapter.setData(index, it)
                }
            }
        } else {
            ids.forEach {
                val tmpList = mDepartmentAdapter.contactList
                val index = tmpList.indexOfFirst { id ->
                    id == it
                }

                // The row position in the adapter's data can differ from the position in
                // contactList, so both are looked up and written separately.
                val groupIndex = mDepartmentAdapter.indexOfOrganization(it)
                // Only index is checked; groupIndex is used as found.
                if (index != -1) {
                    mDepartmentAdapter.data[groupIndex] = it
                    mDepartmentAdapter.contactList[index] = it
                    mDepartmentAdapter.setData(groupIndex, it)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        // Inside a department, or when sharing a contact, the search covers only
        // mCurCorpAllContacts; otherwise it covers every contact the contact manager holds.
        val contacts =
            if (mIntentAction == "actionShareContact" || mDeptNodeList.isNotEmpty()) {
                // Each id is looked up one at a time on the calling thread before the search
                // itself moves to the io scheduler.
                ArrayList<EntityOuterClass.Entity.ContactBaseInfo>(mCurCorpAllContacts.size).apply {
                    mCurCorpAllContacts.forEach { add(LeiaBoxEngine.getInstance().contactManager().getContactBaseInfo(it))}
                }
            } else {
                LeiaBoxEngine.getInstance().contactManager().contactBaseData.contactArrayList
            }
        // Filtering runs on io and results come back on the main thread, because onNext touches
        // views and the adapter.
        getMGroupViewModel().filterContactsFromGroup(SearchViewModel.GroupParam.forName(name, contacts))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DefaultObserver<List<EntityOuterClass.Entity.ContactBaseInfo>>() {
                override fun onNext(t: List<EntityOuterClass.Entity.ContactBaseInfo>) {
                    // Each result replaces the previous list instead of adding to it, so older
                    // searches leave no rows behind.
                    mFilterContacts.clear()
                    val tmp = ArrayList<String>(t.size)
                    t.forEach {
                        tmp += it.userId
                    }
                    mFilterContacts.addAll(tmp)
                    // the current user is never offered as a search result
                    val selfIndex = mFilterContacts.indexOfFirst {
                        it == LeiaBoxUtils.getCallManager().selfUserId
                    }
                    if (selfIndex != -1) {
                        mFilterContacts.removeAt(
                            mFilterContacts.indexOfFirst { s ->
                                s == LeiaBoxUtils.getCallManager().selfUserId
                            })
                    }

                    // The adapter gets the search text first so that rows built by setList can use
                    // it.
                    mDepartmentAdapter.setInputStr(name)
                    mDepartmentAdapter.setContactList(mFilterContacts)
                    mDepartmentAdapter.setList(mFilterContacts)
                    showOrgList()
                    // The check all toggle is kept in step with the new result set, except when
                    // sharing a contact.
                    if ("actionShareContact" != mIntentAction) {
                        if (mDepartmentAdapter.isUserCheckedAll) {
                            requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked = true
                            requireView().findViewById<TextView>(R.id.tvToolbarEnd).text =
                                getString(R.string.cancel_check_all)
                        } else {
                            requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked =
                                false
                            requireView().findViewById<TextView>(R.id.tvToolbarEnd).text =
                                getString(R.string.check_all)
                        }
                    }

                    // An empty result still clears the list and shows a toast, so the previous
                    // matches disappear.
                    if (mFilterContacts.isEmpty()) {
                        ToastUtils.show(R.string.label_search_no_result)
                    }
                    mDepartmentAdapter.notifyDataSetChanged()

                }

                // Errors are dropped, so a failed search leaves the list as it was.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }
}
