/*
 * Shows the user's collaborating corps in one list with three tabs (all, recently added, recently
 * contacted), an alphabet sidebar and letter group headers, and opens an organization view when a
 * corp is tapped. Requests start from taps, pull-to-refresh, a local broadcast and onResume, all
 * as calls on ContactViewModel; results come back as ReqResult values on LiveDataBus channels
 * observed in registerLifeCycleObserver and AcrossCorpRequestOrganizationObserver. The all-corps
 * adapter keeps two header rows ahead of the corps: slot 0 holds the invite count worked out by
 * updateNum, and slot 1 holds the first corp of the response, kept as mMyCorpInfo. The companion
 * lists are shared by every instance. The lateinit adapters and the decorations must be built by
 * initData and initView before listeners, observers or refreshView use them.
 */
package com.cysavan.presentation.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.AppConstants
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.adapter.CorpAllAdapter
import com.cysavan.presentation.ui.adapter.CorpPartAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.ContactSideBar
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.recyclerviewhelper.StickyDecoration
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DensityUtil
import kotlinx.android.synthetic.main.fragment_addressbook.*
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("ResourceType")
class AddressBookFragment : BaseLazyFragment(), PullRefreshLayout.OnRefreshListener {
    override var TAG: String = "AddressBookFragment"
    /**
     * First corp of the latest non-empty corp-list response. Its corpId is what a tap on header
     * row 1 asks the organization tree for. It stays null until such a response arrives.
     */
    private var mMyCorpInfo: EntityOuterClass.Entity.CorpInfo? = null
    private var mUpdateCorpListReceiver: UpdateCorpListReceiver? = null
    /**
     * Count of invites and shares that updateNum treats as new. It is copied into adapter slot 0
     * when the corp list is rebuilt, and updateNum writes it there directly.
     */
    private var mNewCorpNum: Int = 0
    /**
     * Snapshots of at most ten recent corps, taken from the view model each time their tab is
     * shown and then copied into mPartCorpAdapter.
     */
    private var mRecentAddCorpList: ArrayList<EntityOuterClass.Entity.CorpInfo> = ArrayList()
    private var mRecentContactCorpList: ArrayList<EntityOuterClass.Entity.CorpInfo> = ArrayList()
    /**
     * The invite-list observer replaces the whole list; the notify observer and updateNum iterate
     * it. CopyOnWriteArrayList gives each iteration its own snapshot, so a replacement made
     * meanwhile does not break it.
     */
    private var mInviteList: CopyOnWriteArrayList<EntityOuterClass.Entity.InviteDynamicDetailInfo> =
            CopyOnWriteArrayList()
    private val mViewModel: ContactViewModel by lazy { ViewModelProvider(this).get(ContactViewModel::class.java) }
    /**
     * Set to "stop" in onStop and back to "start" in onStart. The organization observer drops
     * results while the value is "stop".
     */
    private var mFragmentState: String = "start"
    /**
     * Both adapters are created in initData. Any method that reads them before that throws,
     * because they are lateinit.
     */
    private lateinit var mAllCorpAdapter: CorpAllAdapter<Any>
    private lateinit var mPartCorpAdapter: CorpPartAdapter<Any>
    private lateinit var mSkeletonLayout: SkeletonLayout
    private lateinit var verticalLayoutManager: LinearLayoutManager
    /**
     * Header row count handed to the sticky decoration builder. It matches the two fixed rows
     * (count and own corp) at the top of mAllCorpAdapter.
     */
    private var headerCount: Int = 2
    /**
     * Remembered so that a fresh corp-list response re-applies the tab the user is on.
     */
    private var mCurTab: Int = TAB_ALL
    /**
     * Both decorations are built once in initDecoration: the grouped one is for the all tab and
     * the plain one for the recent tabs. showTabCorp swaps them so that only the one for the
     * current tab stays attached.
     */
    private var mDecoration: StickyDecoration? = null
    private var mPartDecoration: StickyDecoration? = null

    /**
     * Picks what the skeleton shows, based on the adapter now attached. On the all tab with rows,
     * it rebuilds the sidebar letters, redraws the list and shows content. On a recent tab, it
     * shows content when there are rows, otherwise the empty background. On the all tab with zero
     * rows, which follows a successful but empty corp-list response, it also shows the empty
     * background.
     */
    override fun refreshView() {
        if (rv_collaboration.adapter is CorpAllAdapter<*> &&
            mAllCorpAdapter.itemCount != 0
        ) {
            initSidebar()
            mAllCorpAdapter.notifyDataSetChanged()
            mSkeletonLayout.showSkeletonContent()
        } else if (rv_collaboration.adapter is CorpPartAdapter<*>) {
            if (mPartCorpAdapter.itemCount != 0) {
                mPartCorpAdapter.notifyDataSetChanged()
                mSkeletonLayout.showSkeletonContent()
            } else {
                mSkeletonLayout.setEmptyBg(R.drawable.bg_empty_corp) // empty list hint background
                mSkeletonLayout.showSkeletonEmpty("")
            }
        } else if (rv_collaboration.adapter is CorpAllAdapter<*>) {
            mSkeletonLayout.setEmptyBg(R.drawable.bg_empty_corp)
            mSkeletonLayout.showSkeletonEmpty("")
        }
    }

    /**
     * Keeps the sidebar highlight in step with the list whenever the scroll state changes, and
     * only while the all adapter is attached. The nameSpell of the first visible corp row decides
     * the letter, and the focus is written only when it differs from the current one.
     */
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (rv_collaboration.adapter is CorpAllAdapter<*>) {
                val position = verticalLayoutManager.findFirstVisibleItemPosition()
                // Guards getItem against a position that is beyond the current data.
                if (mAllCorpAdapter.itemCount > position) {
                    when {
                        // Positions 0 and 1 are the two header rows. A position of -1, reported
                        // when nothing is laid out, falls to the else branch.
                        position > 1 -> {
                            val item = mAllCorpAdapter.getItem(position)
                            // Rows past the two headers hold CorpInfo; the cast throws if anything
                            // else sits there.
                            val corpItem = item as EntityOuterClass.Entity.CorpInfo
                            corpItem.nameSpell?.let { nameSpell ->
                                if (!corpItem.nameSpell.isNullOrEmpty()) {
                                    val tagChar =
                                        corpItem.nameSpell.toCharArray()[0].toUpperCase()
                                    // Example: "beijing" uppercases to 'B', so "B" is focused. A
                                    // first character outside A to Z, such as a digit, maps to
                                    // "#".
                                    val selectLetter = if (tagChar in 'A'..'Z') {
                                        tagChar.toString()
                                    } else "#"
                                    if (sidebar.focusLetter != selectLetter)
                                        sidebar.focusLetter = selectLetter
                                }
                            }
                        }
                        else -> {
                            // Near the top of the list, "#" is focused when the sidebar has it,
                            // otherwise the first sidebar letter. An empty letter list leaves the
                            // focus unchanged.
                            if (sidebar.focusLetter != "#")
                                if (sidebar.letters.contains("#"))
                                    sidebar.focusLetter = "#"
                                else if (sidebar.letters.size > 0)
                                    sidebar.focusLetter = sidebar.letters[0]
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds both decorations once. The all-tab listener names each row's group: the two header
     * rows get their string titles, row 2 gets "#", and later rows get the initial of a corp's
     * nameSpell. It returns null when another adapter is attached, when the position is out of
     * range, or when nameSpell is empty. The recent-tab listener returns null for every row, has a
     * 1dp group height, no header count and no stickiness. requireContext throws if the fragment
     * is not attached, so this must run while the view exists.
     */
    private fun initDecoration() {
        val decorationAll = StickyDecoration.Builder
            .init(object : StickyDecoration.GroupListener {
                override fun getGroupName(position: Int): String? {
                    if (rv_collaboration.adapter is CorpAllAdapter<*>) {
                        if (position == 0) {
                            return context?.getString(R.string.new_collaboration)
                        }
                        if (position == 1) {
                            return context?.getString(R.string.my_collaboration)
                        }
                        if (position == 2) {
                            return "#"
                        }
                        // Out-of-range positions skip the lookup and fall through to null.
                        if (mAllCorpAdapter.itemCount > position && position >= 0) {
                            val corpItem = mAllCorpAdapter.getItem(position - 1) as EntityOuterClass.Entity.CorpInfo
                            corpItem.nameSpell?.let {
                                if (it.isNotEmpty()) {
                                    val tagChar =
                                        it.toCharArray()[0].toUpperCase()
                                    // Example: "shanghai" gives 'S' and so "S"; "3m" gives '3',
                                    // which is outside A to Z, so "#".
                                    val selectLetter = if (tagChar in 'A'..'Z') {
                                        tagChar.toString()
                                    } else "#"
                                    return selectLetter
                                }
                            }
                        }
                    }
                    return null
                }
            })
            .setGroupBackground(ContextCompat.getColor(requireContext(), R.color.window_background_light))
            .setGroupHeight(DensityUtil.dp2px(context, 32f))
            .setDivideColor(ContextCompat.getColor(requireContext(), R.color.list_divider_light))
            .setDivideHeight(DensityUtil.dp2px(context, 1f))
            .setGroupTextColor(ContextCompat.getColor(requireContext(), R.color.gray_color_level_4))
            .setGroupTextSize(DensityUtil.sp2px(context, 16f))
            .setTextSideMargin(DensityUtil.dp2px(context, 19f))
            .setHeaderCount(headerCount)
            .setSticky(true)
        val decorationPart = StickyDecoration.Builder.init(object : StickyDecoration.GroupListener {
            override fun getGroupName(position: Int): String? {
                return null
            }
        })
            .setGroupBackground(ContextCompat.getColor(requireContext(), R.color.window_background_light))
            .setGroupHeight(DensityUtil.dp2px(context, 1f))
            .setDivideColor(ContextCompat.getColor(requireContext(), R.color.list_divider_light))
            .setDivideHeight(DensityUtil.dp2px(context, 1f))
            .setGroupTextColor(ContextCompat.getColor(requireContext(), R.color.gray_color_level_4))
            .setGroupTextSize(DensityUtil.sp2px(context, 16f))
            .setTextSideMargin(DensityUtil.dp2px(context, 19f))
            .setSticky(false)
        mDecoration = decorationAll.build()
        mPartDecoration = decorationPart.build()
    }

    /**
     * Undoes onInVisible by showing the corp container again, and sets the shared flag that marks
     * the full corp list as current.
     */
    override fun onVisible() {
        isCurAllCorpList = true
        cl_corp?.visibility = View.VISIBLE
    }

    override val layoutId: Int
        get() = R.layout.fragment_addressbook

    /**
     * Sets up the views that do not depend on data: title icons, the tab bar, a skeleton overlay
     * added into fl_collaboration, the all-tab decoration and a layout manager that never scrolls
     * sideways. headerCount is reset before initDecoration because the builder reads it.
     * mDecoration must exist before the !! here and in showTabCorp.
     */
    override fun initView() {
        XLog.d(TAG, "initView")
        headerCount = 2
        title_main_add_iv.visibility = View.VISIBLE
        title_main_add_iv.setBackgroundResource(R.drawable.icon_add_contact)
        title_main_location_iv.visibility = View.VISIBLE
        title_main_location_iv.setBackgroundResource(R.drawable.icon_top_location)
        val tabRadioGroup: RadioGroup = rg_tab
        tabRadioGroup.visibility = View.VISIBLE
        mSkeletonLayout = SkeletonLayout(requireContext())
        fl_collaboration.addView(mSkeletonLayout)
        initDecoration()
        rv_collaboration.addItemDecoration(mDecoration!!)
        // vertical-only layout manager
        verticalLayoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        rv_collaboration.layoutManager = verticalLayoutManager
        // Keeps up to 20 off-screen rows cached, so short scrolls back can reuse them without
        // rebinding.
        rv_collaboration.setItemViewCacheSize(20)
        // Seeds the shared title stack, which the back-stack listener reads, with the root title.
        initDeptNameList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnHandleBackPressed()
    }

    /**
     * Starts the view model, clears the shared companion lists and creates both adapters. The all
     * adapter gets a placeholder 0 at index 0, so the count header has a row before any corp list
     * arrives. The recent adapter starts empty. rv_collaboration starts on the all adapter.
     */
    override fun initData() {
        XLog.d(TAG, "initData")
        title_main_tv.setText(R.string.collaboration)
        // The view model is added as a lifecycle observer and is also started directly here.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        mDeptOrgNameList.clear()
        mAllCorpList.clear()
        mCurFragmentAllContactList.clear()
        isCurAllCorpList = true
        mAllCorpAdapter = CorpAllAdapter()
        mAllCorpAdapter.data.add(0)
        mPartCorpAdapter = CorpPartAdapter()
        rv_collaboration.adapter = mAllCorpAdapter
        rv_collaboration.isNestedScrollingEnabled = true
        rv_collaboration.setHasFixedSize(true)
    }

    /**
     * Stacks an OrganizationFragment for one node over this screen. Child nodes and user ids are
     * copied into ArrayLists so they can go into the Bundle through putSerializable. The node name
     * serves as both the fragment tag and the back stack name, and the back-stack listener later
     * looks fragments up by tag. Because add leaves this fragment underneath, onInVisible hides
     * the corp container. commitAllowingStateLoss lets the commit go through even after the
     * activity state has been saved.
     */
    private fun initDeptFragment(
        orgList: List<EntityOuterClass.Entity.CorpOrganizationNode>,
        orgUserIdList: List<String>,
        tag: String,
        count: Int
    ) {
        val deptFragment = OrganizationFragment()
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        val bundle = Bundle()
        bundle.putSerializable("NodeList", ArrayList(orgList))
        bundle.putSerializable("LeafList", ArrayList(orgUserIdList))
        bundle.putInt("count", count)
        deptFragment.arguments = bundle
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .add(R.id.fragment_addressbook, deptFragment, tag).addToBackStack(tag).commitAllowingStateLoss()
        onInVisible()
    }

    /**
     * Resets the shared title stack to a single root entry, the screen title. If that string is
     * empty, nothing is pushed.
     */
    private fun initDeptNameList() {
        mDeptOrgNameList.clear()
        val name = getString(R.string.collaboration)
        if (!TextUtils.isEmpty(name)) {
            mDeptOrgNameList.add(name)
        }
    }

    /**
     * Builds the sidebar letters from mAllCorpList, which excludes the own corp. Letters follow
     * the order in which corps appear, one per distinct initial, with "#" standing for an empty
     * nameSpell or a non A to Z initial. The height is 16dp per letter plus 20dp, so [A, B, #]
     * gives 3 × 16 + 20 = 68dp. An empty list returns early and leaves the previous letters in
     * place.
     */
    private fun initSidebar() {
        if (mAllCorpList.isEmpty()) {
            return
        }
        val indexStrs = ArrayList<String>()
        mAllCorpList.forEach {
            if (it.nameSpell.isNullOrEmpty()) {
                if (!indexStrs.contains("#")) {
                    indexStrs.add("#")
                }
            } else {
                val tag = it.nameSpell.toUpperCase(Locale.getDefault()).toCharArray().first()
                if (tag in 'A'..'Z') {
                    if (!indexStrs.contains(tag.toString())) {
                        indexStrs.add(tag.toString())
                    }
                } else {
                    if (!indexStrs.contains("#")) {
                        indexStrs.add("#")
                    }
                }
            }

        }
        sidebar.setLetters(indexStrs)

        val sidebarLp = sidebar.layoutParams
        sidebarLp.height = indexStrs.size * DensityUtil.dp2px(context, 16f) + DensityUtil.dp2px(context, 20f)
        sidebarLp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        val set = ConstraintSet()
        set.connect(2131363151, ConstraintSet.TOP, R.id.scroll_layout, ConstraintSet.TOP)
        set.connect(2131363151, ConstraintSet.BOTTOM, R.id.scroll_layout, ConstraintSet.BOTTOM)
    }

    /**
     * Subscribes four bus channels with this fragment as lifecycle owner: invite list, invite
     * notifications, organization node and corp list. In every payload, status 1 means success. On
     * any other status, the notify and corp-list channels show errorMsg as a toast, while the
     * invite-list channel does nothing.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("across_corp_request_invite_list")
            .observe(this, Observer<ReqResult<List<EntityOuterClass.Entity.InviteDynamicDetailInfo>>> { result ->
                if (result?.status == 1) {
                    // A null or empty invite list keeps the previous invites and the previous
                    // count.
                    result.data?.let {
                        if (it.isNotEmpty()) {
                            mInviteList.clear()
                            mInviteList.addAll(result.data!!)
                            updateNum()
                        }
                    }
                }
            })

        // Checks whether a pushed invite event is already reflected in mInviteList and refetches
        // only when it is not. Local invites become keys "inviteId_status" and shares become their
        // shareId. Event types 1, 2 and 3 look for the key with status 0, 1 and 2, so a type 2
        // event for invite 57 looks for "57_1"; type 4 looks for the bare inviteId. Types 2 and 4
        // also refetch corps when the event's corpId is not in mAllCorpList. Any other type is
        // ignored.
        LiveDataBus.get("across_corp_invite_notify")
            .observe(this, Observer<ReqResult<EntityOuterClass.Entity.InviteNotifyInfo>> { result ->
                if (result?.status == 1) {
                    result.data?.let {
                        XLog.i(TAG, "inviteNotifyInfo:" + it.userId + "," + it.type)
                        when (it.type) {
                            1 -> {
                                val inviteList =
                                        mInviteList.map { info ->
                                            if (info.type == 0) {
                                                info.inviteInfo.inviteId.toString() + "_" + info.inviteInfo.status
                                            } else {
                                                info.shareInfo.shareId
                                            }
                                        }
                                if (!inviteList.contains(it.inviteId.toString() + "_0")) {
                                    mViewModel.requestInviteList()
                                }
                            }
                            2 -> {
                                val inviteList =
                                        mInviteList.map { info ->
                                            if (info.type == 0) {
                                                info.inviteInfo.inviteId.toString() + "_" + info.inviteInfo.status
                                            } else {
                                                info.shareInfo.shareId
                                            }
                                        }
                                if (!inviteList.contains(it.inviteId.toString() + "_1")) {
                                    mViewModel.requestInviteList()
                                }
                                // return@forEachIndexed only ends the current lambda call, so the
                                // loop runs on; the code only tests whether pos is still -1
                                // afterwards.
                                var pos = -1
                                mAllCorpList.forEachIndexed { index, corp ->
                                    if (corp.corpId == it.corpId) {
                                        pos = index
                                        return@forEachIndexed
                                    }
                                }
                                if (pos == -1) {
                                    mViewModel.requestCorpList()
                                }
                            }
                            3 -> {
                                val inviteList =
                                        mInviteList.map { info ->
                                            if (info.type == 0) {
                                                info.inviteInfo.inviteId.toString() + "_" + info.inviteInfo.status
                                            } else {
                                                info.shareInfo.shareId
                                            }
                                        }
                                if (!inviteList.contains(it.inviteId.toString() + "_2")) {
                                    mViewModel.requestInviteList()
                                }
                            }
                            4 -> {
                                val inviteList =
                                        mInviteList.map { info ->
                                            if (info.type == 0) {
                                                info.inviteInfo.inviteId.toString()
                                            } else {
                                                info.shareInfo.shareId
                                            }
                                        }
                                if (!inviteList.contains(it.inviteId.toString())) {
                                    mViewModel.requestInviteList()
                                }
                                var pos = -1
                                mAllCorpList.forEachIndexed { index, corp ->
                                    if (corp.corpId == it.corpId) {
                                        pos = index
                                        return@forEachIndexed
                                    }
                                }
                                if (pos == -1) {
                                    mViewModel.requestCorpList()
                                }
                            }
                        }

                    }
                } else {
                    ToastUtils.show(result?.errorMsg)
                }
            })

        LiveDataBus.get("across_corp_request_organization")
            .observe(this, mAcrossCorpRequestOrganizationObserver)

        // Rebuilds the all-tab data from a corp-list response. The first corp becomes header row 1
        // and the rest become the lettered list: [A, B, C] gives adapter data [count, A, B, C] and
        // mAllCorpList [B, C]. A null list changes nothing, while an empty list clears the
        // adapter, mAllCorpList and the recent-add list. showTabCorp re-applies the current tab,
        // and refreshView runs in every case, including failure.
        LiveDataBus.get("across_corp_request_corp_list")
            .observe(this, Observer<ReqResult<List<EntityOuterClass.Entity.CorpInfo>>> { result ->
                swipe_contact.setRefreshing(false)
                if (result?.status == 1) {
                    val corpList = result.data
                    corpList?.let { list ->
                        mAllCorpAdapter.data.clear()
                        mAllCorpList.clear()
                        mRecentAddCorpList.clear()
                        if (list.isNotEmpty()) {
                            // Slot 0 takes the count as it stands now. Between updateNum's reset
                            // and the end of its coroutine, that count is 0.
                            mAllCorpAdapter.data.add(mNewCorpNum)
                            mMyCorpInfo = list[0]
                            mAllCorpAdapter.data.add(mMyCorpInfo!!)
                            for (i in list.indices) {
                                if (i != 0) {
                                    mAllCorpList.add(list[i])
                                }
                            }
                            mAllCorpAdapter.data.addAll(mAllCorpList)

                            showTabCorp(mCurTab)
                        }
                    }
                } else {
                    ToastUtils.show(result?.errorMsg)
                }
                refreshView()
            })
    }

    /**
     * Turns an organization-node response into a department screen through initDeptFragment,
     * passing the node's children, users, name and count. A single lazily created instance is
     * used, so the same object can be observed in onResume and removed in onPause.
     */
    inner class AcrossCorpRequestOrganizationObserver : Observer<ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>> {
        override fun onChanged(it: ReqResult<EntityOuterClass.Entity.CorpOrganizationNode>?) {
            // Results that arrive between onStop and onStart are dropped instead of opening a
            // fragment.
            if (mFragmentState == "stop") {
                return
            }
            if (it?.status == 1) {
                it.data?.let { node ->
                    initDeptFragment(node.childsList, node.usersList, node.name, node.count)
                }
            } else {
                ToastUtils.show(it?.errorMsg)
            }
        }
    }

    private val mAcrossCorpRequestOrganizationObserver: AcrossCorpRequestOrganizationObserver by lazy { AcrossCorpRequestOrganizationObserver() }

    /**
     * Paired with unregisterObserver in onPause. After each pause, the organization observer stays
     * detached until the next resume.
     */
    private fun registerObserver() {
        LiveDataBus.get("across_corp_request_organization")
            .observe(this, mAcrossCorpRequestOrganizationObserver)
    }

    private fun unregisterObserver() {
        LiveDataBus.get("across_corp_request_organization")
            .removeObserver(mAcrossCorpRequestOrganizationObserver)
    }

    /**
     * Switches the list to one tab and records it in mCurTab. The all tab reattaches the grouped
     * decoration, shows the sidebar and attaches the all adapter. The recent tabs copy at most the
     * first ten view-model entries (15 entries means 10 shown), attach the plain decoration, hide
     * the sidebar and load mPartCorpAdapter. Both decorations are removed before one is added, so
     * repeated calls never stack them. refreshView then chooses between content and the empty
     * state.
     */
    private fun showTabCorp(tab: Int) {
        mCurTab = tab
        when (tab) {
            TAB_ALL -> {
                rv_collaboration.removeItemDecoration(mDecoration!!)
                rv_collaboration.removeItemDecoration(mPartDecoration!!)
                if (mDecoration != null) {
                    rv_collaboration.addItemDecoration(mDecoration!!)
                }
                sidebar.visibility = View.VISIBLE
                rv_collaboration.adapter = mAllCorpAdapter
            }
            TAB_RECENT_ADD -> {
                mRecentAddCorpList.clear()
                if (mViewModel.getRecentAddCorpInfoList().size > 10) {
                    mRecentAddCorpList.addAll(mViewModel.getRecentAddCorpInfoList().subList(0, 10))
                } else {
                    mRecentAddCorpList.addAll(mViewModel.getRecentAddCorpInfoList())
                }
                rv_collaboration.removeItemDecoration(mDecoration!!)
                rv_collaboration.removeItemDecoration(mPartDecoration!!)
                if (mPartDecoration != null) {
                    rv_collaboration.addItemDecoration(mPartDecoration!!)
                }
                mPartCorpAdapter.data.clear()
                mPartCorpAdapter.data.addAll(mRecentAddCorpList)
                rv_collaboration.adapter = mPartCorpAdapter
                sidebar.visibility = View.GONE
            }
            TAB_RECENT_CONTACT -> {
                mRecentContactCorpList.clear()
                if (mViewModel.getRecentContactCorpInfoList().size > 10) {
                    mRecentContactCorpList.addAll(mViewModel.getRecentContactCorpInfoList().subList(0, 10))
                } else {
                    mRecentContactCorpList.addAll(mViewModel.getRecentContactCorpInfoList())
                }
                rv_collaboration.removeItemDecoration(mDecoration!!)
                rv_collaboration.removeItemDecoration(mPartDecoration!!)
                if (mPartDecoration != null) {
                    rv_collaboration.addItemDecoration(mPartDecoration!!)
                }
                mPartCorpAdapter.data.clear()
                mPartCorpAdapter.data.addAll(mRecentContactCorpList)
                rv_collaboration.adapter = mPartCorpAdapter
                sidebar.visibility = View.GONE
            }
        }
        refreshView()
    }

    /**
     * Shows the loading skeleton and asks for the corp list. The corp-list observer replaces the
     * skeleton through refreshView when the response arrives.
     */
    override fun requestData() {
        mSkeletonLayout.showSkeletonLoading()
        onRefresh()
    }

    /**
     * Wires every input source: pull-to-refresh, the local update broadcast, the bus observers,
     * the back-stack listener, the title buttons, the tabs, the sidebar, scrolling and row taps.
     * The receiver and the scroll listener are removed in onDestroyView. Checking the all-corps
     * button last runs showTabCorp(TAB_ALL) through the tab listener, but only if that button was
     * not already checked, because RadioGroup skips the callback for an unchanged id.
     */
    override fun initListener() {
        swipe_contact.setOnRefreshListener(this)
        mUpdateCorpListReceiver = UpdateCorpListReceiver()
        activity?.let {
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(
                    mUpdateCorpListReceiver!!,
                    IntentFilter("miriren.broadcast.receive_update_corplist.action")
                )
        }
        registerLifeCycleObserver()
        requireActivity().supportFragmentManager.addOnBackStackChangedListener(object :
                FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // mDeptOrgNameList works as a stack of titles. After a back stack change, the
                // fragment tagged with the second-to-last title is told it is visible again. With
                // only the root title, lastIndex is 0 and nothing happens.
                if (mDeptOrgNameList.lastIndex > 0) {
                    val tag = mDeptOrgNameList[mDeptOrgNameList.lastIndex - 1]
                    val visibleFragment =
                        requireActivity().supportFragmentManager.findFragmentByTag(tag)
                    if (visibleFragment != null) {
                        (visibleFragment as BaseLazyFragment).onVisible()
                    }
                }

            }
        })

        back_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (requireActivity() as MainActivity).onBackPressed()
            }
        })

        et_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Navigator.navigateAddressBookToSearch(requireActivity(), et_search)
            }
        })

        title_main_add_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Navigator.navigateToAddContact(requireActivity())
            }
        })
        title_main_location_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Navigator.navigateToMapMarker(requireActivity())
            }
        })

        rg_tab.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.btn_tab_all_corp -> {
                        showTabCorp(TAB_ALL)
                    }
                    R.id.btn_add_recent -> {
                        showTabCorp(TAB_RECENT_ADD)
                    }
                    R.id.btn_contact_recent -> {
                        showTabCorp(TAB_RECENT_CONTACT)
                    }
                }
            }
        })

        // Sidebar touches move the all list. "#" goes to the top; any other letter goes to the
        // position getPositionForSection returns for it, and -1 is ignored.
        // scrollToPositionWithOffset with offset 0 places the row at the very top instead of
        // merely bringing it into view.
        sidebar.setOnTouchLetterChangeListener(object : ContactSideBar.OnTouchLetterChangeListener {
            override fun onLetterChange(letter: String) {
                if ("#" == letter) {
                    rv_collaboration.scrollToPosition(0)
                    verticalLayoutManager.scrollToPositionWithOffset(0, 0)
                } else {
                    val position =
                        mAllCorpAdapter.getPositionForSection(letter[0]);
                    if (position != -1) {
                        rv_collaboration.scrollToPosition(position)
                        verticalLayoutManager.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        })

        rv_collaboration.addOnScrollListener(mScrollListener)

        // A row matching isHeaderFirst opens the new-collaboration screen. A row matching
        // isHeaderSecond requests the own corp's organization, and any other row requests the
        // tapped corp's organization. The organization result comes back through
        // AcrossCorpRequestOrganizationObserver. Position -1 is ignored.
        mAllCorpAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (position == -1) {
                    return
                }
                if (mAllCorpAdapter.isHeaderFirst(position)) {
                    Navigator.navigateToNewCollaborationActivity(requireActivity())
                } else if (mAllCorpAdapter.isHeaderSecond(position)) {
                    mMyCorpInfo?.let {
                        mViewModel.requestCorpOrgList(it.corpId)
                    }
                } else {
                    val item = adapter.data[position]
                    val corpItem = item as EntityOuterClass.Entity.CorpInfo
                    mViewModel.requestCorpOrgList(corpItem.corpId)
                }
            }

        })
        // In the recent tabs every row is a CorpInfo, so a tap always requests that corp's
        // organization.
        mPartCorpAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (position == -1) {
                    return
                }
                val item = adapter.data[position]
                val corpItem = item as EntityOuterClass.Entity.CorpInfo
                mViewModel.requestCorpOrgList(corpItem.corpId)
            }

        })
        rg_tab.check(R.id.btn_tab_all_corp)
    }

    /**
     * Hides the corp container while a department fragment is stacked over it; onVisible shows it
     * again.
     */
    override fun onInVisible() {
        cl_corp?.visibility = View.GONE
    }

    /**
     * Pull-to-refresh only requests the corp list; the spinner is cleared in the corp-list
     * observer.
     */
    override fun onRefresh() {
        mViewModel.requestCorpList()
    }

    /**
     * Handles the local update-corp-list broadcast by refetching corps and invites. Both results
     * arrive through the bus observers.
     */
    inner class UpdateCorpListReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            mViewModel.requestCorpList()
            mViewModel.requestInviteList()
        }
    }

    /**
     * Undoes the scroll listener and the local receiver that initListener registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rv_collaboration.removeOnScrollListener(mScrollListener)
        if (mUpdateCorpListReceiver != null) {
            activity?.let {
                LocalBroadcastManager.getInstance(it)
                    .unregisterReceiver(mUpdateCorpListReceiver!!)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mFragmentState = "start"
    }

    override fun onStop() {
        super.onStop()
        mFragmentState = "stop"
    }

    /**
     * Each resume reattaches the organization observer and refetches invites. The invite-list
     * observer then refreshes the count header through updateNum.
     */
    override fun onResume() {
        super.onResume()
        registerObserver()
        mViewModel.requestInviteList()
    }

    override fun onPause() {
        super.onPause()
        unregisterObserver()
    }

    /**
     * Recounts the invites that need attention and writes the count into slot 0 of the all
     * adapter. The counter is zeroed at once. The counting runs in the view model's scope,
     * starting on IO and switching straight to the main thread, where the adapter can be touched.
     * Invites of type THINGS_INVITE whose inviteType is not 99 are judged by role and status, and
     * shares are judged by the share's role and status. APPROVER entries count only while
     * isDisplay is false. With an empty invite list nothing is written, so slot 0 keeps its old
     * value.
     */
    private fun updateNum() {
        mNewCorpNum = 0
        mViewModel.viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                if (mInviteList.isEmpty()) {
                    return@withContext
                }
                for (invite in mInviteList) {
                    if (invite.type == AppConstants.InviteType.THINGS_INVITE) {
                        if (invite.inviteInfo.inviteType != 99) {
                            when (invite.inviteInfo.role) {
                                AppConstants.InviteRole.VISITOR -> {
                                    if (invite.inviteInfo.status == AppConstants.InviteStatus.INVITE_INFORMED ||
                                        invite.inviteInfo.status == AppConstants.InviteStatus.LEAVE_ROOM_INFORM ||
                                        invite.inviteInfo.status == AppConstants.InviteStatus.SHARE_INVITE_INFORMED
                                    ) {
                                        mNewCorpNum++
                                    }
                                }
                                AppConstants.InviteRole.APPLICANT -> {
                                    if (invite.inviteInfo.status == AppConstants.InviteStatus.INVITE_INFORMED ||
                                        invite.inviteInfo.status == AppConstants.InviteStatus.LEAVE_ROOM_INFORM ||
                                        invite.inviteInfo.status == AppConstants.InviteStatus.SHARE_INVITE_INFORMED ||
                                        invite.inviteInfo.status == AppConstants.InviteStatus.INVITE_REJECT_INFORMED ||
                                        invite.inviteInfo.status == AppConstants.InviteStatus.SHARE_INVITE_REJECT_INFORMED ||
                                        invite.inviteInfo.status == AppConstants.InviteStatus.INVITE_ACCEPTED
                                    ) {
                                        mNewCorpNum++
                                    }
                                }
                                AppConstants.InviteRole.APPROVER ->
                                    when (invite.inviteInfo.status) {
                                        AppConstants.InviteStatus.APPROVE_NOTIFY, AppConstants.InviteStatus.APPROVE_BY_OTHERS, AppConstants.InviteStatus.REJECT_BY_OTHERS -> {
                                            if (!invite.inviteInfo.isDisplay) {
                                                mNewCorpNum++
                                            }
                                        }
                                        AppConstants.InviteStatus.APPROVE_ACCEPTED, AppConstants.InviteStatus.APPROVE_REJECTED, AppConstants.InviteStatus.EXPIRED -> {
                                            if (!invite.inviteInfo.isDisplay) {
                                                mNewCorpNum++
                                            }
                                        }
                                    }
                            }

                        }
                    } else {
                        when (invite.shareInfo.role) {
                            AppConstants.InviteRole.SHARER -> {
                                if (invite.shareInfo.status == AppConstants.InviteStatus.INVITE_INFORMED ||
                                    invite.shareInfo.status == AppConstants.InviteStatus.SHARE_ACCEPT_REMIND ||
                                    invite.shareInfo.status == AppConstants.InviteStatus.INVITE_REJECT_INFORMED ||
                                    invite.shareInfo.status == AppConstants.InviteStatus.INVITE_ACCEPTED
                                ) {
                                    mNewCorpNum++
                                }
                            }
                            AppConstants.InviteRole.SHAREE -> {
                                if (invite.shareInfo.status == AppConstants.InviteStatus.INVITE_INFORMED ||
                                    invite.shareInfo.status == AppConstants.InviteStatus.INVITE_REJECT_INFORMED ||
                                    invite.shareInfo.status == AppConstants.InviteStatus.INVITE_ACCEPTED
                                ) {
                                    mNewCorpNum++
                                }
                            }
                        }
                    }
                }
                // An empty adapter, as left by an empty corp list, has no slot 0 to write into.
                if (mAllCorpAdapter.data.isNotEmpty()) {
                    mAllCorpAdapter.setData(0, mNewCorpNum)
                }
            }
        }
    }

    /**
     * Companion state is shared by every instance for the life of the process. It holds the title
     * stack read by the back-stack listener, the non-own corps the sidebar is built from, and a
     * flag and list that initData and onVisible reset.
     */
    companion object {
        /**
         * Tab ids stored in mCurTab and passed to showTabCorp.
         */
        private const val TAB_ALL = 0
        private const val TAB_RECENT_ADD = 1
        private const val TAB_RECENT_CONTACT = 2

        val mDeptOrgNameList = ArrayList<String>()
        var mAllCorpList: java.util.ArrayList<EntityOuterClass.Entity.CorpInfo> =
                arrayListOf()
        var mCurFragmentAllContactList: java.util.ArrayList<String> = arrayListOf()
        var isCurAllCorpList: Boolean = true

        fun newInstance() = AddressBookFragment()
    }

}
