/*
 * Lets the user pick contacts from a corporation's organization tree, either by choosing a
 * corporation first and then drilling into its departments or, for sharing, by opening the user's
 * own corporation's tree directly. The corporation list, org trees, contact status and group
 * creation results arrive through LiveDataBus channels and are handled by the inner observer
 * classes. Those handlers fill DepartmentSelectAdapter through refreshView. Checkbox callbacks
 * keep three shared collections in step: selected user ids, invited ids and fully selected
 * departments. After each change they resize the bottom panel and relabel its counters.
 * mDeptNodeList records the drill-down path for back navigation. The confirm actions either return
 * ids as the activity result or start group creation.
 */
package com.cysavan.presentation.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.miriren.common.entity.proto.EntityOuterClass.Entity.GroupInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.Constants
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.ContactSelectedAdapter
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.adapter.OrganizationAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.editText.SearchEditText
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.ScreenUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_select_organization.*
import java.util.Locale
import java.util.Stack

/**
 * A simple [Fragment] subclass.
 * Use the [SelectOrganizationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SelectOrganizationFragment : BaseLazyFragment() {

    /**
     * Log tag passed to XLog in initView and initData.
     */
    override var TAG: String = "SelectOrganizationFragment"

    /**
     * Adapter for the corporation list shown in rv_collaboration; its row clicks request that
     * corporation's org tree.
     */
    private lateinit var mCorpAdapter: OrganizationAdapter<Any>
    /**
     * Adapter for departments and users in create_group_rvOrganization; it shares several list
     * instances with this fragment by reference, so edits here show there without copying.
     */
    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>
    /**
     * Index 0 is divided into 38dp columns to get mRvColumn, and index 1 caps the expanded
     * selection panel at six tenths of its value.
     */
    private lateinit var mScreenSize: IntArray
    /**
     * Placeholder shown while the corporation list or an org tree is loading; observers switch it
     * to content when a result arrives.
     */
    private lateinit var mSkeletonLayout: SkeletonLayout
    /**
     * Number of 38dp avatar cells across the screen, e.g. 1080 / dip2px(38f)=114 gives 9. The row
     * math divides and takes modulo by it, so it must be nonzero before any selection change.
     */
    private var mRvColumn = 0
    /**
     * Adapter for the strip or grid of already selected contacts above the confirm button.
     */
    private lateinit var mContactSelectedAdapter: ContactSelectedAdapter
    /**
     * True while the selected-contacts panel is expanded into the multi-row grid, false while it
     * is a single horizontal strip.
     */
    private var expandStatus = false

    private val mContactViewModel by lazy {
        // Scoped to this fragment and created on first use; initViewModel adds it as a lifecycle
        // observer.
        ViewModelProvider(this)[ContactViewModel::class.java]
    }
    private val mGroupViewModel by lazy {
        // Serves createGroup for group creation and filterContactsFromGroup for the search box.
        ViewModelProvider(this)[SearchViewModel::class.java]
    }

    /**
     * User ids currently chosen. The same list is given to mDepartmentAdapter.selectedContact and
     * mContactSelectedAdapter, is returned as "userIds" when sharing and is passed to createGroup.
     */
    private var mSelectedContacts = ArrayList<String>()
    /**
     * Filled from getAllUsersInNode on each loaded tree. It is the search source in share mode or
     * inside a department, and it gives the member count on the root view.
     */
    private var mCurCorpAllContacts = ArrayList<String>()  /* 当前群组所有联系人 */
    /**
     * User ids matching the current search; while searching it becomes the adapter's contactList,
     * so row indexes line up with it.
     */
    private var mFilterContacts = ArrayList<String>()      /* 过滤后的联系人 */
    /**
     * The same instance as mDepartmentAdapter.organizationNodeList, so refreshView clearing one
     * clears the other.
     */
    private val mOrganizationList = ArrayList<CorpOrganizationNode>(0)
    /**
     * Departments treated as fully selected, matched by orgId rather than identity; the adapter
     * reads it as organizationSelectedNodeList.
     */
    private val mSelectedOrganizationList = ArrayList<CorpOrganizationNode>(0)
    /**
     * Back stack for drilling down. A CorpOrganizationNode entry returns to that parent
     * department, a CorpInfo returns to the corporation list and a String (the corporation name)
     * returns to the root view.
     */
    private val mDeptNodeList: Stack<Any> = Stack()

    /**
     * Department being shown; null means the root view, where only mRootOrganizationNode is
     * listed.
     */
    private var mCurOrganizationNode: CorpOrganizationNode? = null
    /**
     * Set only by the share flow when its tree arrives; refreshView lists it as the single row of
     * the root view.
     */
    private var mRootOrganizationNode: CorpOrganizationNode? = null

    /**
     * Corporation last tapped in the corporation list; refreshView compares its id with the user's
     * own corpID to decide whether to query user status.
     */
    private var mCurCorp: CorpInfo? = null
    /**
     * First entry of the corporation list; in share mode its tree is loaded straight away.
     */
    private var mMyCorpInfo: CorpInfo? = null
    /**
     * Read from the fragment arguments in initView; it chooses layouts, selection limits, confirm
     * behaviour and which bus channels are observed.
     */
    private var mIntentAction: String = ""
    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var mGridLayoutManager: GridLayoutManager? = null
    /**
     * True while the search box holds text; it decides whether check-all and status updates act on
     * search results or on the current department.
     */
    private var isSearching = false
    private var mIntentTheme = ""
    /**
     * Selection cap computed in initData; share mode bypasses it for single contacts and
     * departments but not for bulk search selection.
     */
    private var maxEnableSelectNum: Int = 0 // 最大选择人数
    /**
     * Kept in step with mSelectedContacts and returned as "inviteUserIds" by confirmClickInvite;
     * bulk selection skips ids already in it.
     */
    private var mInvitedContactIds = ArrayList<String>()
    /**
     * Set to "stop" in onStop and "start" in onStart; the org-tree observer discards results while
     * stopped.
     */
    private var mFragmentState = "start"
    /**
     * Subscription of the latest search; disposing it before each new search keeps a slower, older
     * result from overwriting a newer one.
     */
    private var mFilterDisposable: Disposable? = null
    /**
     * 群成员状态筛选Observer
     */
    private val mContactStatusObserver: ContactStatusObserver by lazy {
        // Created once so that unregisterLifeCycleObserver removes the very instance that
        // registerLifeCycleObserver attached.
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

    /**
     * Observed only when the action is "actionCreate"; handles the result of createGroup.
     */
    private val mGroupCreateObserver: GroupCreateObserver by lazy {
        GroupCreateObserver()
    }

    /**
     * Layout inflated by the base class; the synthetic view accessors used below come from it.
     */
    override val layoutId: Int
        get() = R.layout.fragment_select_organization
    /**
     * Only these five actions load data. For any other action nothing is requested and the lists
     * stay empty. The skeleton stays up until AcrossCorpRequestCorpListObserver calls
     * showSkeletonContent.
     */
    override fun requestData() {
        when (mIntentAction) {
            "actionInvite", "actionAddMember", "conferenceAddMember", "actionCreate", "actionShareContact" -> {
                mSkeletonLayout.showSkeletonLoading()
                mSkeletonLayout.setEmptyBg(R.drawable.bg_empty_corp)
                mContactViewModel.requestCorpList()
            }
        }
    }

    /**
     * The arguments must hold "intentAction" and "intentTheme" as Strings, otherwise the casts
     * below throw. The adapters are created here so that initData and initListener can configure
     * them.
     */
    override fun initView() {
        XLog.d(TAG, "initView")
        mSkeletonLayout = SkeletonLayout(requireContext())

        mIntentAction = requireArguments().get("intentAction") as String
        mIntentTheme = requireArguments().get("intentTheme") as String

        mDepartmentAdapter = DepartmentSelectAdapter()
        // Passes the list by reference, so later additions by the check handlers are visible to
        // the adapter.
        mDepartmentAdapter.organizationSelectedNodeList = mSelectedOrganizationList
        requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).adapter =
            mDepartmentAdapter
        mDepartmentAdapter.organizationNodeList = mOrganizationList

        mCorpAdapter = OrganizationAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_collaboration).layoutManager =
            VerticalLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_collaboration).adapter = mCorpAdapter

        // Create, add-member, conference and share actions use plain vertical lists. Every other
        // action uses two-column grids whose spans are set below.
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
                // Department rows take both spans and any other row, a user id, takes one, so
                // users sit two to a row beneath full-width department rows.
                organizationManager.spanSizeLookup =
                    object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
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
        // Keeps the lists from taking focus away from the search box.
        requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization).isFocusable =
            false
        requireView().findViewById<RecyclerView>(R.id.rv_collaboration).isFocusable = false
        // Same instance as mSelectedContacts, so the adapter's check marks follow every add and
        // remove made here.
        mDepartmentAdapter.selectedContact = mSelectedContacts
        // Horizontal strip used while the panel is collapsed; the pull handle and the resize code
        // swap it with mGridLayoutManager.
        mLinearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        mContactSelectedAdapter = ContactSelectedAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts).layoutManager =
            mLinearLayoutManager
        mContactSelectedAdapter.setList(mSelectedContacts)
        requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts).adapter =
            mContactSelectedAdapter
    }

    /**
     * Sets up the view models, the column count used by all panel math, the disabled contacts and
     * the selection cap, then applies the theme colours.
     */
    override fun initData() {
        XLog.d(TAG, "initData")

        initViewModel()

        // mRvColumn is read by initListener's GridLayoutManager and by every row calculation, so
        // it is computed here.
        mScreenSize = ScreenUtils.getScreenSize(activity)
        mRvColumn = mScreenSize[0].div(DeviceUtil.dip2px(38f))

        // Stays hidden until showOrgList displays it for a department list.
        requireView().findViewById<TextView>(R.id.tvToolbarEnd).visibility = View.GONE

        // The extras are cast to lists of ids; a failed cast is only logged and leaves
        // disableContact as it was.
        try {
            val disableCall = activity?.intent?.getSerializableExtra("callingUsers") as ArrayList<String>?
            val disableGroup = activity?.intent?.getSerializableExtra("groupMemberUserIds") as ArrayList<String>?
            disableCall?.let {
                mDepartmentAdapter.disableContact.clear()
                mDepartmentAdapter.disableContact.addAll(it)
            }
            // Clearing again means that when both extras are present, only the group member ids
            // remain disabled.
            disableGroup?.let {
                mDepartmentAdapter.disableContact.clear()
                mDepartmentAdapter.disableContact.addAll(it)
            }
        } catch (e: Exception) {
            XLog.e(TAG, "Intent parse error!!")
        }

        // Example with MAX_CALL_MEMBER 9 and 3 disabled ids: create and the default give 9-3-1=5,
        // add and invite give 6. Conference uses the caller's count; if the extra is missing it is
        // 0 and no single contact can be checked.
        maxEnableSelectNum = when (mIntentAction) {
            "actionCreate" -> Constants.MAX_CALL_MEMBER - mDepartmentAdapter.disableContact.size - 1
            "actionAddMember" -> Constants.MAX_CALL_MEMBER - mDepartmentAdapter.disableContact.size
            "actionInvite" -> Constants.MAX_CALL_MEMBER - mDepartmentAdapter.disableContact.size
            "conferenceAddMember" -> activity?.intent?.getIntExtra("conferenceInviteCount", 0) ?: 0
            else -> Constants.MAX_CALL_MEMBER - mDepartmentAdapter.disableContact.size - 1
        }
        // The light theme sets explicit light backgrounds and dark text. Any other value only
        // restyles the search box.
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
            // Share mode uses a white header, other actions the default background.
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

            // Tints the navigation icon black to match the light title text.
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
        // The adapters style their rows by the same theme string.
        mDepartmentAdapter.setTheme(mIntentTheme)
        mCorpAdapter.setTheme(mIntentTheme)
    }

    /**
     * Registers the bus observers and builds the grid manager for the expanded panel; mRvColumn
     * must already be set by initData.
     */
    override fun initListener() {
        registerLifeCycleObserver()
        mGridLayoutManager = GridLayoutManager(activity, mRvColumn)

        // Toggles the selected-contacts panel between the one-row strip and a grid capped at six
        // tenths of mScreenSize[1].
        pull_imageview.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (!expandStatus) {

                    //展开 高度 6/10

                    expandStatus = true

                    // Rows are rounded up. With 20 selected and 9 columns, 20/9=2 plus 1 for the
                    // remainder gives 3 rows of 38dp; 50dp is added below for the controls.
                    var height =
                        (mSelectedContacts.size / mRvColumn + if (mSelectedContacts.size % mRvColumn == 0) 0 else 1) * DeviceUtil.dip2px(
                            38f
                        )
                    val params = rlSelectedContacts.layoutParams
                    params.height = height + DeviceUtil.dip2px(50f)
                    if (params.height >= mScreenSize[1] * 6 / 10) {
                        params.height = mScreenSize[1] * 6 / 10
                    }

                    val params2 = ll_bottom_view.layoutParams
                    // The bottom container is kept 20dp taller than the panel it holds.
                    params2.height = params.height + DeviceUtil.dip2px(20f)
                    pull_imageview.setImageResource(R.drawable.sliding_pull_down)
                    create_group_confirm_tv.visibility = View.GONE
                    create_group_confirm_tv_expand.visibility = View.VISIBLE
                    rlSelectedContacts.layoutParams = params
                    ll_bottom_view.layoutParams = params2
                    // The grid shows every selected contact in rows; the collapsed branch restores
                    // the horizontal strip.
                    rvSelectedContacts.layoutManager = mGridLayoutManager
                } else {
                    //收缩
                    expandStatus = false
                    // Collapsing always returns to the fixed 50dp strip whatever the selection
                    // size.
                    val params = rlSelectedContacts.layoutParams
                    params.height = DeviceUtil.dip2px(50f)
                    val params2 = ll_bottom_view.layoutParams
                    params2.height = params.height + DeviceUtil.dip2px(20f)
                    pull_imageview.setImageResource(R.drawable.pull_up)
                    create_group_confirm_tv_expand.visibility = View.GONE
                    create_group_confirm_tv.visibility = View.VISIBLE
                    rlSelectedContacts.layoutParams = params
                    ll_bottom_view.layoutParams = params2
                    rvSelectedContacts.layoutManager = mLinearLayoutManager
                }
            }
        })
        // Same stack logic as onBackPressed, but this button also clears the search first.
        ivToolbarNavigation.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // An empty stack means the first level is showing, so the activity closes.
                if (mDeptNodeList.empty()) {
                    //已在顶层，直接关闭页面
                    activity?.finish()
                } else {
                    // 如果是子列表
                    et_search.setText("")
                    // Clearing the text has already run afterTextChanged while the stack still
                    // held this entry, so the list was redrawn once before the pop below picks the
                    // real destination.
                    val node = mDeptNodeList.pop()
                    when (node) {
                        is CorpOrganizationNode -> {
                            mCurOrganizationNode = node
                            refreshView()
                        }
                        is CorpInfo -> {
                            showCorpList()
                        }
                        is String -> {
                            mCurOrganizationNode = null
                            refreshView()
                        }
                    }
                }

            }
        })
        // In share mode this button confirms and returns the selected ids. Otherwise it toggles
        // check-all for the visible contacts.
        tvToolbarEnd.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if ("actionShareContact" == mIntentAction) {
                    val intent = Intent()
                    intent.putStringArrayListExtra("userIds", mSelectedContacts)

                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                } else {
                    // The hidden checkbox holds the check-all state; it is flipped first and its
                    // new value drives the selection.
                    cbToolbarEnd.isChecked = !cbToolbarEnd.isChecked
                    // While searching, check-all applies to the filtered contacts only, through
                    // the bulk handler.
                    if (isSearching) {
                        onCheckedChanged(cbToolbarEnd, mDepartmentAdapter.contactList, cbToolbarEnd.isChecked)
                        mDepartmentAdapter.notifyDataSetChanged()
                    } else {
                        // Outside search, check-all selects the whole current department with its
                        // sub-departments. At the root the node is null, so only the label below
                        // changes.
                        if (mCurOrganizationNode != null) {
                            onCheckedChangedDepartment(
                                cbToolbarEnd,
                                mCurOrganizationNode!!,
                                cbToolbarEnd.isChecked
                            )
                            mDepartmentAdapter.notifyDataSetChanged()
                        }
                        if ("actionShareContact" != mIntentAction) {
                            tvToolbarEnd.text =
                                if (cbToolbarEnd!!.isChecked) getString(R.string.cancel_check_all) else getString(
                                    R.string.check_all
                                )
                        }
                    }
                }
            }
        })

        // Tapping a department row pushes where the user came from and drills into that
        // department.
        mDepartmentAdapter.setOnItemClickListener(object : DepartmentSelectAdapter.OnDepartItemClickListener {
            override fun onClick(itemView: View, organizationNode: CorpOrganizationNode) {
                // At the root the corporation name is pushed, so going back later clears
                // mCurOrganizationNode; corpName must not be null or the !! throws.
                if (mCurOrganizationNode == null) {
                    mDeptNodeList.push(LeiaBoxUtils.getAccountManager().userInfo.corpName!!)
                } else {
                    mDeptNodeList.push(mCurOrganizationNode!!)
                }
                mCurOrganizationNode = organizationNode
                refreshView()
            }
        })

        //点击部门选择框，改变勾选状态
        mDepartmentAdapter.setOnItemCheckedChangeListener(object : DepartmentSelectAdapter.OnDepartItemCheckedChangeListener {
            // Department checkbox: selects or clears that department with every sub-department and
            // user below it.
            override fun onCheckedChanged(
                checkBox: CompoundButton?,
                organizationNode: CorpOrganizationNode,
                isChecked: Boolean
            ) {
                onCheckedChangedDepartment(checkBox, organizationNode, isChecked)
            }
        })

        //点击选择框，改变勾选状态
        mDepartmentAdapter.setOnItemCheckedChangeListener(object : DepartmentSelectAdapter.OnUserItemCheckedChangeListener {
            // User checkbox: the single-contact overload is chosen by the listener type.
            override fun onCheckedChanged(
                checkBox: CompoundButton?,
                userId: String,
                isChecked: Boolean
            ) {
                this@SelectOrganizationFragment.onCheckedChanged(checkBox, userId, isChecked)
            }
        })

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Each non-empty change filters again, lower-cased with the default locale; the filter
            // compares against that lower-case text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (s.isNotEmpty()) {
                        isSearching = true
                        filterContacts(s.toString().toLowerCase(Locale.getDefault()))
                    }
                }

            }

            // When the box becomes empty, search mode ends and the normal list returns.
            override fun afterTextChanged(s: Editable?) {
                if (et_search.text!!.isEmpty()) {
                    //输入框为空
                    isSearching = false
                    mDepartmentAdapter.setInputStr("")
                    // In share mode or inside a department the org list is rebuilt for the current
                    // node; at the first non-share level the corporation list comes back.
                    if ("actionShareContact" == mIntentAction || !mDeptNodeList.empty()) {
                        showOrgList()
                        refreshView()
                    } else {
                        showCorpList()
                    }
                } else {
                    isSearching = true
                }

            }
        })

        // Returning true consumes the keyboard's search action; filtering already runs on every
        // keystroke.
        et_search.setOnEditorActionListener { _, actionId, _ -> actionId == EditorInfo.IME_ACTION_SEARCH }

        //完成按钮
        if ("actionCreate" == mIntentAction) {
            // Group creation sends the selection to the view model. Every other action returns the
            // invited ids as the activity result.
            create_group_confirm_tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmClickCreate()
                }
            })
            create_group_confirm_tv_expand.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmClickCreate()
                }
            })
        } else {
            create_group_confirm_tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmClickInvite()
                }
            })
            create_group_confirm_tv_expand.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmClickInvite()
                }
            })
        }

        //点击企业，请求该企业的组织架构
        mCorpAdapter.setOnItemClickListener(object : OnItemClickListener {
            // A corporation row requests that corporation's org tree;
            // AcrossCorpRequestOrganizationObserver receives it and descends.
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // -1 is RecyclerView's position for a row that is no longer bound.
                if (position == -1) {
                    return
                }
                if (adapter.data[position] is CorpInfo) {
                    mCurCorp = adapter.data[position] as CorpInfo
                    mContactViewModel.requestCorpOrgList(mCurCorp!!.corpId)
                }
            }
        })
    }

    /**
     * Rebuilds the department list for mCurOrganizationNode or, when it is null, for the root
     * view, then syncs check-all and mSelectedOrganizationList with the adapter's isCheckedAll.
     */
    override fun refreshView() {
        // Department view: child departments are added first, then the department's own users.
        if (mCurOrganizationNode != null) {
            mDepartmentAdapter.isCorp = false
            showOrgList()
            // 当前部门
            val currentDepartmentChildItem = mCurOrganizationNode!!.childsList
            // data holds the rows shown; organizationNodeList and contactList split the same rows
            // by kind and are rebuilt in step with it.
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
                // User status is requested only for a corporation other than the user's own;
                // replies come back through ContactStatusObserver.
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
                // The current user is removed from both lists so they cannot select themselves;
                // the row position in data is found through the adapter, not by ownIndex.
                if (ownIndex != -1) {
                    mDepartmentAdapter.contactList.remove(LeiaBoxUtils.getCallManager().selfUserId)
                    mDepartmentAdapter.data.removeAt(
                            mDepartmentAdapter.indexOfOrganization(LeiaBoxUtils.getCallManager().selfUserId))
                }
            }
            // The department name replaces the action title while inside it.
            tvToolbarTitle.text = mCurOrganizationNode!!.name
            // 当前部门为空时，显示成员数量为0
            if (mCurOrganizationNode!!.count == 0 &&
                    currentDepartmentChildItem.isEmpty()) {
                // A zero-member label appears only for a department with count 0 and no
                // sub-departments; otherwise the label is hidden.
                member_count.visibility = View.VISIBLE
                member_count.text = String.format(getString(R.string.label_member_count), 0)
            } else {
                member_count.visibility = View.GONE
            }
            // After the redraw, a department whose rows are all checked is recorded as selected by
            // orgId and the toolbar shows cancel-all; otherwise its entry is removed.
            mDepartmentAdapter.notifyDataSetChanged()
            // 判断当前这个部门是否是已选的
            if (mDepartmentAdapter.isCheckedAll()) {
                if (ACTION_SHARE_CONTACT != mIntentAction) {
                    cbToolbarEnd.isChecked = true
                    tvToolbarEnd.text = getString(R.string.cancel_check_all)
                }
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
            mDepartmentAdapter.isCorp = true

            // Root view: only mRootOrganizationNode is listed, and no user rows.
            showOrgList()
            // 设置标题
            when (mIntentAction) {
                ACTION_ADD_MEMBER -> tvToolbarTitle.setText(R.string.select_contacts)
                ACTION_CREATE -> tvToolbarTitle.setText(R.string.create_group)
                // In share mode the toolbar end becomes the confirm button and the title is left
                // unchanged.
                ACTION_SHARE_CONTACT -> tvToolbarEnd.setText(R.string.confirm)
                else -> tvToolbarTitle.text = getString(R.string.select_contacts)
            }

            mDepartmentAdapter.data.clear()
            mDepartmentAdapter.organizationNodeList.clear()
            // Outside the share flow the root node stays null, so this view has no rows.
            if (mRootOrganizationNode != null) {
                mDepartmentAdapter.data.add(mRootOrganizationNode!!)
                mDepartmentAdapter.organizationNodeList.add(mRootOrganizationNode!!)
            }
            mDepartmentAdapter.contactList.clear()

            member_count.visibility = View.VISIBLE
            // On the root view the count is the whole loaded tree, e.g. 42 ids in
            // mCurCorpAllContacts shows 42, duplicates included.
            member_count.text = String.format(
                    getString(R.string.label_member_count), mCurCorpAllContacts.size)
            mDepartmentAdapter.notifyDataSetChanged()

            // 判断根部门是否是已选的
            if (mRootOrganizationNode != null) {
                // Same orgId bookkeeping as the department branch, applied to the root node.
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

    private fun contain(contact: String): Boolean {
        // Linear scan by string equality; true once any selected id matches.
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
        // Compares by orgId, so a node object rebuilt from a newer tree still counts as the same
        // department.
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
        // Depth first: each child's users are collected before the node's own. For A{users u1,
        // child B{users u2}} the result is [u2, u1]. A user listed in two departments appears
        // twice.
        val result = ArrayList<String>()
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
        // Returns every descendant in pre-order but not orgNode itself. For A with children B{C}
        // and D the result is [B, C, D].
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
        // Both lists must be non-empty, otherwise a hint toast is shown and the screen stays open.
        if (mSelectedContacts.size == 0 || mInvitedContactIds.size == 0) {
            ToastUtils.show(getString(R.string.not_selected_hint))
        } else {
            val intent = Intent()
            intent.putStringArrayListExtra("inviteUserIds", mInvitedContactIds)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    /**
     * The group is created from the selected ids; the outcome arrives on "group_create" and
     * GroupCreateObserver opens the chat.
     */
    private fun confirmClickCreate () {
        if (mSelectedContacts.size == 0) {
            ToastUtils.show(resources.getString(R.string.not_selected_hint))
        } else {
            mGroupViewModel.createGroup(mSelectedContacts)
        }
    }

    private fun initViewModel() {
        // The view models observe this lifecycle and onStart is also called directly here, before
        // the bus results they produce are handled.
        lifecycle.addObserver(mGroupViewModel)
        lifecycle.addObserver(mContactViewModel)
        mGroupViewModel.onStart()
        mContactViewModel.onStart()
    }

    /**
     * Single-contact toggle. Checking adds the id to both lists when under the cap; unchecking
     * removes it from both. Afterwards the panel is resized and the labels refreshed.
     */
    private fun onCheckedChanged(compoundButton: CompoundButton?, id: String, isChecked: Boolean) {
        if (isChecked && !contain(id)) {
            // 是分享动作 或者 选中的用户未超过上限，才允许选中
            if (mIntentAction == "actionShareContact" || mSelectedContacts.size + 1 <= maxEnableSelectNum) {
                // Cap check: with a cap of 5 and 5 selected, 5+1 <= 5 fails, so the box is
                // unchecked again and a toast shown. Share mode skips the cap.
                if (!mSelectedContacts.contains(id)) {
                    mSelectedContacts.add(id)
                }
                if (!mInvitedContactIds.contains(id)) {
                    mInvitedContactIds.add(id)
                }
                val adapter = mDepartmentAdapter
                // When this check completes the department, the toolbar shows cancel-all. Outside
                // search the current department is recorded as selected, which requires
                // mCurOrganizationNode to be set.
                if (adapter.isCheckedAll()) {
                    // 当前是全选状态，则变为取消全选
                    if (mIntentAction != "actionShareContact") {
                        requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked = true
                        requireView().findViewById<TextView>(R.id.tvToolbarEnd).text =
                            getString(R.string.cancel_check_all)
                    }
                    if (!isSearching) {
                        val index = mSelectedOrganizationList.indexOfFirst {
                            it.orgId == mCurOrganizationNode!!.orgId
                        }

                        if (index == -1) {
                            mSelectedOrganizationList.add(mCurOrganizationNode!!)
                        }
                    }
                }
                // The confirm panel appears once something is selected, except in share mode,
                // which confirms from the toolbar.
                if (mSelectedContacts.isNotEmpty() && "actionShareContact" != mIntentAction) {
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility =
                        View.VISIBLE
                }
            } else {
                compoundButton?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            }
        } else if (!isChecked && contain(id)) {
            // Unchecking removes the id from both lists and, when the department is no longer
            // fully checked, drops it from mSelectedOrganizationList.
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
            if (!adapter.isCheckedAll()) {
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
            // With nothing selected the confirm panel is hidden.
            if (mSelectedContacts.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility =
                    View.GONE
            }
        }

        // An expanded panel collapses on its own once the selection fits in one row (size <=
        // mRvColumn); otherwise its height follows the row count, capped at six tenths.
        if (expandStatus) {
            var rows = 0
            rows = if (mSelectedContacts.size % mRvColumn == 0) {
                mSelectedContacts.size / mRvColumn
            } else {
                mSelectedContacts.size / mRvColumn + 1
            }
            var rlHeight = DeviceUtil.dip2px(38f) * rows
            var rlParams = requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams
            var bottomViewParams = requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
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
                if (rlParams.height >= mScreenSize[1] * 6 / 10) {
                    rlParams.height = mScreenSize[1] * 6 / 10
                }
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
            // Collapsed: the panel stays 50dp. The pull handle and the extra 20dp appear only when
            // the selection spills past one row, e.g. 10 ids with 9 columns.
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
        // Updates the counters and the selected strip after every change.
        selectedNotifyDataSetChanged()
    }

    /**
     * Channel names must match the producers. Called from initListener and onResume and undone in
     * onPause, so results are handled only while resumed.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("contact_status")
            .observe(this, mContactStatusObserver)
        LiveDataBus.get("across_corp_request_organization")
            .observe(this, mAcrossCorpRequestOrganizationObserver)
        LiveDataBus.get("across_corp_request_corp_list")
            .observe(this, mAcrossCorpRequestCorpListObserver)
        if (mIntentAction == "actionCreate") {
            LiveDataBus.get("group_create")
                .observe(this, mGroupCreateObserver)
        }
    }

    /**
     * Writes the selection count into the three labels and hands the same list to the strip
     * adapter to redraw.
     */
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
     * Shows the corporation list alone; the toolbar end button is hidden there because check-all
     * has no meaning for corporations.
     */
    private fun showCorpList() {
        requireView().findViewById<TextView>(R.id.tvToolbarEnd).setVisibility(View.GONE);
        requireView().findViewById<RecyclerView>(R.id.rv_collaboration).setVisibility(View.VISIBLE);
        requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization)
            .setVisibility(View.GONE);
    }

    /**
     * Shows the department list alone and exposes the toolbar end button for check-all or confirm.
     */
    private fun showOrgList() {
        requireView().findViewById<TextView>(R.id.tvToolbarEnd).setVisibility(View.VISIBLE);
        requireView().findViewById<RecyclerView>(R.id.rv_collaboration).setVisibility(View.GONE);
        requireView().findViewById<RecyclerView>(R.id.create_group_rvOrganization)
            .setVisibility(View.VISIBLE);
    }

    /**
     * Removes all four observers, including group_create, which was only added for "actionCreate".
     */
    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("contact_status")
            .removeObserver(mContactStatusObserver)
        LiveDataBus.get("across_corp_request_organization")
            .removeObserver(mAcrossCorpRequestOrganizationObserver)
        LiveDataBus.get("across_corp_request_corp_list")
            .removeObserver(mAcrossCorpRequestCorpListObserver)
        LiveDataBus.get("group_create")
            .removeObserver(mGroupCreateObserver)
    }

    /**
     * Bulk toggle over a list of ids, used for check-all on search results. Already invited and
     * disabled ids are skipped when checking.
     */
    private fun onCheckedChanged(
        checkBox: CompoundButton?,
        contactList: List<String>,
        isChecked: Boolean
    ) {
        if (isChecked) {
            val waitSelectContact = arrayListOf<String>()
            for (id in contactList) {
                if (id !in mInvitedContactIds && id !in mDepartmentAdapter.disableContact) {
                    waitSelectContact.add(id)
                }
            }
            // The cap is applied to the whole batch in every action. With 3 selected, 4 eligible
            // and a cap of 6, 3+4 > 6 rejects all of them.
            if (mSelectedContacts.size + waitSelectContact.size > maxEnableSelectNum) {
                checkBox?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            } else if (contactList.isNotEmpty()) {
                for (id in waitSelectContact) {
                    mSelectedContacts.add(id)
                    mInvitedContactIds.add(id)
                }
                if (mDepartmentAdapter.isCheckedAll() && mIntentAction != "actionShareContact") {
                    requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked = true
                    requireView().findViewById<TextView>(R.id.tvToolbarEnd).text = getString(R.string.cancel_check_all)
                }
                if (mSelectedContacts.isNotEmpty() && mIntentAction != "actionShareContact") {
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.VISIBLE
                }
            }
        } else {
            // Unchecking removes every listed id, including ids that had been selected before the
            // search.
            for (id in contactList) {
                if (mSelectedContacts.contains(id)) {
                    mSelectedContacts.remove(id)
                }
            }
            mInvitedContactIds.removeAll(contactList.toMutableList())
            if (!mDepartmentAdapter.isCheckedAll() && mIntentAction != "actionShareContact") {
                requireView().findViewById<CheckBox>(R.id.cbToolbarEnd).isChecked = false
                requireView().findViewById<TextView>(R.id.tvToolbarEnd).text = getString(R.string.check_all)
            }
            if (mSelectedContacts.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.GONE
            }
        }

        // Same panel sizing as the single-contact handler; collapsing here sets both heights to
        // 50dp.
        if (expandStatus) {
            var height = ((if (mSelectedContacts.size % mRvColumn == 0) 0 else 1) + mSelectedContacts.size / mRvColumn) * DeviceUtil.dip2px(38f)
            val rlSelectedContacts: RelativeLayout = requireView().findViewById(R.id.rlSelectedContacts)

            val llPar = rlSelectedContacts.layoutParams
            val llPar2 = requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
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

        selectedNotifyDataSetChanged()
    }

    /**
     * Department toggle covering the node and its whole subtree. The ids to add exclude already
     * invited, disabled and the current user's own id. Deselecting removes every user of the
     * subtree.
     */
    fun onCheckedChangedDepartment(checkBox: CompoundButton?, node: CorpOrganizationNode, isChecked: Boolean) {
        val allUsers = getAllUsersInNode(node)
        val allDepartments = getAllNodesInNode(node)
        // The containDepartment check keeps a repeated check event from adding the node twice and
        // makes unchecking a department that was never selected do nothing.
        if (isChecked && !containDepartment(node)) {
            val noSelectedContacts = allUsers.filter { !mInvitedContactIds.contains(it) && !mDepartmentAdapter.disableContact.contains(it) && it != LeiaBoxUtils.getCallManager().selfUserId }
            // Example: 2 selected, a subtree with 6 new users and a cap of 7 gives 8 > 7, so the
            // box reverts. Share mode has no cap here.
            if (mIntentAction != ACTION_SHARE_CONTACT && (mSelectedContacts.size + noSelectedContacts.size > maxEnableSelectNum)) {
                checkBox?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            } else {
                // The node and all its descendants are recorded so their checkboxes show as
                // selected when the user drills in.
                mSelectedOrganizationList.add(node)
                allDepartments.forEach { sub_node ->
                    val sub_index = mSelectedOrganizationList.indexOfFirst { it.orgId == sub_node.orgId }
                    if (sub_index == -1) {
                        mSelectedOrganizationList.add(sub_node)
                    }
                }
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
                    if (mDepartmentAdapter.isCheckedAll()) {
                        // When the visible list is now fully checked, the containing department is
                        // recorded too; in share mode that is the root node when loaded.
                        if (ACTION_SHARE_CONTACT != mIntentAction) {
                            (requireView().findViewById(R.id.cbToolbarEnd) as CheckBox).isChecked = true
                            (requireView().findViewById(R.id.tvToolbarEnd) as TextView).text = getString(R.string.cancel_check_all)
                        }
                        // Outside share this marks mCurOrganizationNode, which must be non-null
                        // here; in share mode the root node is preferred.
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
            // Removes the node, its descendants and every user under it from all selection lists.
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
            allUsers.forEach { userId ->
                val contactIndex = mSelectedContacts.indexOfFirst { it == userId }
                if (contactIndex != -1) {
                    mSelectedContacts.removeAt(contactIndex)
                }
            }
            mInvitedContactIds.removeAll(allUsers)
            // 未全部选中时取消全选状态
            if (!mDepartmentAdapter.isCheckedAll()) {
                // The containing department, chosen the same way as when selecting, is no longer
                // fully checked and is dropped.
                if (ACTION_SHARE_CONTACT != mIntentAction) {
                    (requireView().findViewById(R.id.cbToolbarEnd) as CheckBox).isChecked = false
                    (requireView().findViewById(R.id.tvToolbarEnd) as TextView).text = getString(R.string.check_all)
                }
                val deleteIndex = mSelectedOrganizationList.indexOfFirst { it.orgId == if (mIntentAction != ACTION_SHARE_CONTACT) mCurOrganizationNode!!.orgId else (if (mRootOrganizationNode != null) mRootOrganizationNode!!.orgId else mCurOrganizationNode!!.orgId) }
                if (deleteIndex != -1) {
                    mSelectedOrganizationList.removeAt(deleteIndex)
                }
            }
            if (mSelectedContacts.isEmpty()) {
                (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).visibility = View.GONE
            }
        }

        // Same panel sizing as the other check handlers, e.g. 19 ids with 9 columns gives 3 rows,
        // 114dp plus 50dp before the cap.
        if (expandStatus) {
            val rvRow = if (mSelectedContacts.size % mRvColumn == 0) {
                mSelectedContacts.size / mRvColumn
            } else {
                (mSelectedContacts.size / mRvColumn) + 1
            }
            val contentHeight = rvRow * DeviceUtil.dip2px(38f) //单个item高度
            val rlSelectedContactsLayoutParams = (requireView().findViewById(R.id.rlSelectedContacts) as RelativeLayout).layoutParams
            val layoutParams = (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).layoutParams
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
                if (rlSelectedContactsLayoutParams.height >= mScreenSize[1] * 6 / 10) {
                    rlSelectedContactsLayoutParams.height = mScreenSize[1] * 6 / 10
                }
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
            // Collapsed panel; the pull handle shows only when the selection exceeds one row.
            val rlSelectedContactsLayoutParams = (requireView().findViewById(R.id.rlSelectedContacts) as RelativeLayout).layoutParams
            val layoutParams = (requireView().findViewById(R.id.ll_bottom_view) as LinearLayout).layoutParams
            rlSelectedContactsLayoutParams.height = DeviceUtil.dip2px(50f)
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
        selectedNotifyDataSetChanged()
    }

    /**
     * Bus observers are detached while paused and attached again in onResume.
     */
    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }
    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }

    /**
     * mFragmentState lets the org-tree observer ignore results that come in between onStop and
     * onStart.
     */
    override fun onStart() {
        super.onStart()
        mFragmentState = "start"
    }

    override fun onStop() {
        super.onStop()
        mFragmentState = "stop"
    }

    /**
     * Replaces each matching id entry with itself and rebinds that row through setData, so rows
     * redraw with fresh status. Only ids already shown are touched.
     */
    private fun updateContactInfo(ids: ArrayList<String>) {
        if (isSearching) {
            ids.forEach {
                // While searching, indexes in mFilterContacts equal adapter positions because the
                // adapter was given that list.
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

                // Outside search the row position comes from the adapter, since data also holds
                // department rows before the users.
                val groupIndex = mDepartmentAdapter.indexOfOrganization(it)
                if (index != -1) {
                    mDepartmentAdapter.data[groupIndex] = it
                    mDepartmentAdapter.contactList[index] = it
                    mDepartmentAdapter.setData(groupIndex, it)
                }
            }
        }
    }

    /**
     * Filters on a background thread and applies the result on the main thread. A new call
     * disposes the previous search so only the latest text is applied.
     */
    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        // In share mode or inside a department only the loaded tree's users are searched; at other
        // levels every known contact is.
        val contacts =
            if (mIntentAction == "actionShareContact" || mDeptNodeList.isNotEmpty()) {
                ArrayList<EntityOuterClass.Entity.ContactBaseInfo>(mCurCorpAllContacts.size).apply {
                    mCurCorpAllContacts.forEach { add(LeiaBoxEngine.getInstance().contactManager().getContactBaseInfo(it))}
                }
            } else {
                LeiaBoxEngine.getInstance().contactManager().contactBaseData.contactArrayList
            }
        mFilterDisposable?.dispose()
        mFilterDisposable = mGroupViewModel.filterContactsFromGroup(SearchViewModel.GroupParam.forName(name, contacts))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableObserver<List<EntityOuterClass.Entity.ContactBaseInfo>>() {
                // Maps the matches to user ids, removes the current user and makes the result the
                // adapter's contact list.
                override fun onNext(t: List<EntityOuterClass.Entity.ContactBaseInfo>) {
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

                    // The adapter receives the search text for its rows.
                    mDepartmentAdapter.setInputStr(name)
                    mDepartmentAdapter.contactList = mFilterContacts
                    mDepartmentAdapter.setList(mFilterContacts)
                    showOrgList()
                    if ("actionShareContact" != mIntentAction) {
                        // Check-all state follows whether every listed user is already selected,
                        // except in share mode.
                        if (mDepartmentAdapter.isUserCheckedAll()) {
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

                    // An empty result still replaces the list, so the user sees an empty list and
                    // a toast.
                    if (mFilterContacts.isEmpty()) {
                        ToastUtils.show(R.string.label_search_no_result)
                    }
                    mDepartmentAdapter.notifyDataSetChanged()

                }

                // Errors are ignored, so the list keeps its previous contents.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * Called from outside for the system back key; same stack handling as the navigation button,
     * but the search text is left as it is.
     */
    fun onBackPressed() {
        if (mDeptNodeList.isEmpty()) {
            activity?.finish()
        } else {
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

    /**
     * 联系人状态更新
     */
    inner class ContactStatusObserver : Observer<ReqResult<ArrayList<EntityOuterClass.Entity.ContactBaseInfo>?>> {
        /**
         * Status 1 is success; the ids of updated contacts are passed to updateContactInfo,
         * otherwise the error message is shown.
         */
        override fun onChanged(reqResult: ReqResult<ArrayList<EntityOuterClass.Entity.ContactBaseInfo>?>?) {
            reqResult?.run {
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

    /**
     * Stops a running search before the view goes away, so no result is applied to views that no
     * longer exist.
     */
    override fun onDestroyView() {
        mFilterDisposable?.dispose()
        mFilterDisposable = null
        super.onDestroyView()
    }

    /**
     * 邀请同事进行筛选，去掉已经选择了的,和已经在群里的
     */
    private fun getNoCheckedContacts(contactBaseInfoList: List<ContactBaseInfo>): MutableList<String> {
        // Returns every given id. It also appends them to mFilterContacts and removes from it ids
        // of this tree that are already selected.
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

    inner class AcrossCorpRequestOrganizationObserver :
        Observer<ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>?> {
        /**
         * The skeleton is hidden before the stop check, so it comes down even when the result is
         * discarded.
         */
        override fun onChanged(result: ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>?) {
            mSkeletonLayout.showSkeletonContent()
            if (mFragmentState == "stop") return
            if (result != null && result.status == 1) {
                val node = result.data
                if (node != null) {
                    // Share mode shows the tree as one root row and keeps the stack empty, so back
                    // closes the screen.
                    if (mIntentAction == "actionShareContact") {
                        mCurOrganizationNode = null
                        mRootOrganizationNode = node
                        mCurCorpAllContacts.clear()
                        mCurCorpAllContacts.addAll(getAllUsersInNode(node))
                    } else {
                        // Other actions push the corporation, so going back returns to the
                        // corporation list, and open the tree's top department directly.
                        mDeptNodeList.push(mCurCorp)
                        mCurOrganizationNode = node
                        mCurCorpAllContacts.clear()
                        mCurCorpAllContacts.addAll(getAllUsersInNode(mCurOrganizationNode!!))
                    }
                    refreshView()
                }
            } else {
                ToastUtils.show(result?.errorMsg)
            }
        }
    }

    inner class AcrossCorpRequestCorpListObserver :
        Observer<ReqResult<List<EntityOuterClass.Entity.CorpInfo>>?> {
        /**
         * Status 1 is success; anything else shows the error and leaves the lists as they were.
         */
        override fun onChanged(result: ReqResult<List<EntityOuterClass.Entity.CorpInfo>>?) {
            mSkeletonLayout.showSkeletonContent()
            if (result == null || result.status != 1) {
                ToastUtils.show(result?.errorMsg)
                return
            }
            result.data?.let { list ->
                if (list.isNotEmpty()) {
                    // The first corporation is taken as the user's own; an empty list leaves
                    // mMyCorpInfo unchanged.
                    mMyCorpInfo = list[0]
                    mCorpAdapter.setList(list)
                }
                // Share mode skips the corporation list and loads its own corporation's tree if it
                // has a non-empty id, showing the skeleton again meanwhile.
                if (mIntentAction == "actionShareContact") {
                    mDepartmentAdapter.mMyCorpInfo = mMyCorpInfo
                    mMyCorpInfo?.corpId?.let {
                        if (it.isNotEmpty()) {
                            mSkeletonLayout.showSkeletonLoading()
                            mContactViewModel.requestCorpOrgList(mMyCorpInfo!!.corpId)
                        }
                    }
                } else {
                    // Other actions show the corporation list for the user to choose from.
                    showCorpList()
                    mCorpAdapter.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(R.id.rv_collaboration).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.rv_collaboration).setItemViewCacheSize(20)
                }
            }
        }
    }

    inner class GroupCreateObserver : Observer<ReqResult<GroupInfo>> {
        /**
         * On status 1 the returned group's chat is opened, and data must be present; otherwise the
         * error message is shown.
         */
        override fun onChanged(it: ReqResult<GroupInfo>?) {
            it?.let {
                if (it.status == 1) {
                    Navigator.navigateToChat(requireActivity(), it.data!!.groupId, 1, 1, true);
                } else {
                    ToastUtils.show(it.errorMsg)
                }
            }
        }

    }

    /**
     * Action values used by refreshView and the department handler; they match the string literals
     * compared elsewhere.
     */
    companion object {
        const val ACTION_CREATE = "actionCreate"
        const val ACTION_ADD_MEMBER = "actionAddMember"
        const val ACTION_SHARE_CONTACT = "actionShareContact"

        /**
         * Sets no arguments; the caller must supply "intentAction" and "intentTheme" before the
         * view is created, as initView reads both.
         */
        @JvmStatic
        fun newInstance() =
            SelectOrganizationFragment()
    }
}
