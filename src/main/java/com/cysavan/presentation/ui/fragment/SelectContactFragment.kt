/*
 * Lets the user pick contacts from a list, then either create a group from them or return them to
 * the calling activity as a result. The mode comes from the "intentAction" argument. Group and
 * kick-out modes list the passed "callUserIds", and other modes list all known contacts except the
 * current user. Checking a row runs onCheckedChanged, which keeps mSelectedContacts and
 * invitedContactIds in step, enforces maxEnableSelectNum and resizes the bottom strip of selected
 * avatars between a one-row horizontal list and a multi-row grid. Typing in the search box filters
 * the list on a background thread, while two LiveDataBus observers react to contact status updates
 * and to group creation results. initView must run before initData, and initData before
 * initListener, because each reads state the previous one sets.
 */
package com.cysavan.presentation.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.utils.XLog
import com.cysavan.presentation.Constants
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.ContactSelectAdapter
import com.cysavan.presentation.ui.adapter.ContactSelectedAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.miriren.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_select_contact.*
import java.util.Locale

class SelectContactFragment : BaseLazyFragment() {
    /**
     * Ids the user has checked, in check order. It drives the bottom strip, the count on the
     * confirm buttons and the limit check against maxEnableSelectNum, and initView passes it to
     * mContactAdapter as selectedContact.
     */
    private var mSelectedContacts: ArrayList<String> = arrayListOf()
    private val mGroupViewModel: SearchViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }
    /**
     * Both observers are created lazily and kept, so the same instance is passed to observe and to
     * removeObserver across pause and resume.
     */
    private val mGroupCreateObserver by lazy { GroupCreateObserver() }
    private val mContactStatusObserver by lazy { ContactStatusObserver() }
    private val mContactViewModel: ContactViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }
    private lateinit var mContactAdapter: ContactSelectAdapter
    private lateinit var mContactSelectedAdapter: ContactSelectedAdapter
    /**
     * Ids listed when not searching: group members in group and kick-out modes, otherwise every
     * contact but the current user. It is replaced or refilled in initData and whenever the search
     * box is cleared.
     */
    private var mContacts: ArrayList<String> = arrayListOf()
    /**
     * Horizontal one-row layout for the selected strip while it is collapsed; mGridLayoutManager
     * takes its place when the strip is expanded.
     */
    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var mGridLayoutManager: GridLayoutManager? = null
    private lateinit var mVerticalLayoutManager: VerticalLayoutManager
    /**
     * Number of 38dp avatars that fit across the screen, computed in initData. It is the grid span
     * count and the threshold above which the strip can expand.
     */
    private var mRvColumn = 0
    /**
     * True while the selected strip is shown as a grid. clickPullIv toggles it, and it is reset
     * when the selection shrinks back to one row.
     */
    private var expandStatus = false
    /**
     * When true, status updates are matched against mFilterContacts instead of mContacts.
     */
    private var isSearching = false
    private lateinit var mScreenSize:IntArray
    /**
     * Ids of the latest search result, filled in the onNext of filterContacts.
     */
    private var mFilterContacts: ArrayList<String> = arrayListOf()
    /**
     * Ids returned as inviteUserIds by confirmClickInvite. They are added and removed together
     * with mSelectedContacts.
     */
    private var invitedContactIds: ArrayList<String> = arrayListOf()
    private var mIntentAction = ""
    private var mIntentTheme = ""
    private var mGroupMembers: ArrayList<String> = ArrayList()
    /**
     * Handle to the running search. It is disposed before each new search and in onDestroyView, so
     * a late result never reaches views.
     */
    private var mFilterDisposable: Disposable? = null

    companion object {
        fun newInstance(): SelectContactFragment {
            return SelectContactFragment()
        }
    }

    override var TAG: String = "SelectContactFragment"


    override val layoutId: Int
        get() = R.layout.fragment_select_contact

    /**
     * Computes the column count and selection limit, builds mContacts for the mode, applies the
     * theme and fills the adapter. It reads mContactAdapter and mIntentAction, which are both set
     * in initView, so it must run after initView.
     */
    override fun initData() {
        mScreenSize = ScreenUtils.getScreenSize(activity)
        // Integer division. For example, a 1080-pixel width with dip2px(38f) returning 114 gives 9
        // columns.
        mRvColumn = mScreenSize[0] / DeviceUtil.dip2px(38f)
        initViewModel()
        // The callingUsers extra of the activity intent becomes the adapter's disabled contacts. A
        // failed read or cast is only logged and leaves the adapter's own default list in place.
        try {
            val intent = activity?.intent
            (intent?.getSerializableExtra("callingUsers") as ArrayList<String>?)?.let {
                mContactAdapter.disableContact = (
                    it
                )
            }
        } catch (e: Exception) {
            XLog.e(TAG, "Intent parse error!!")
        }
        // Disabled contacts use up slots. If MAX_CALL_MEMBER were 9, two calling users would leave
        // a limit of 7 for actionInvite and 6 for actionCreate.
        val size: Int = mContactAdapter.disableContact.size
        // Adding, inviting and kicking out do not reserve a slot for the current user
        maxEnableSelectNum = if (mIntentAction == "actionAddMember" || mIntentAction == "actionInvite" || mIntentAction == "actionKickOutMember"
        ) {
            Constants.MAX_CALL_MEMBER - size
        } else {
            Constants.MAX_CALL_MEMBER - size - 1
        }
        // Group and kick-out modes refill the existing list with the members read in initView.
        // Other modes build a new list from the contact manager.
        if (mIntentAction == "actionGroup" || mIntentAction == "actionKickOutMember") {
            mContacts!!.clear()
            mContacts!!.addAll(mGroupMembers)
            mContactAdapter!!.setList(mContacts)
        } else {
            mContacts = ArrayList(
                LeiaBoxUtils.getContactManager().contactBaseData.contactArrayList
                    .map { it.userId }
            )

            // The current user is removed, so they are never offered for selection in these modes.
            LeiaBoxUtils.getCallManager().selfUserId.let {
                if (mContacts!!.contains(it)) {
                    mContacts!!.remove(it)
                }
            }
        }
        // themeLight swaps in light backgrounds and black text. Any other theme keeps the layout
        // colors and restyles only the search field.
        if (mIntentTheme == "themeLight") {
            rl_search.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.window_background_light
                )
            )
            et_search.setBackgroundResource(R.drawable.search_bg)
            et_search.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_color))
            llTop.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.default_bg))
            rlSelectedContacts.setBackgroundResource(com.cysavan.imui.R.color.white_color)
            ivToolbarNavigation.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    LeiaBoxUtils.getContext(),
                    R.color.black_color
                )
            )
            tvToolbarTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_color))
            tvToolbarEnd.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_color))
        } else {
            et_search.setBackgroundResource(R.drawable.bg_invite_search)
            et_search.setTextColor(ContextCompat.getColor(requireContext(), com.cysavan.imui.R.color.white_color))
            et_search.setHintTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.gray_color_level_2
                )
            )
        }
        // This is needed because mContacts may have been replaced by a new list after initView
        // gave the adapter the old one.
        mContactAdapter!!.setList(mContacts)
        mContactAdapter!!.setTheme(mIntentTheme)
        // actionGroup starts with every listed member selected, using the same toggle as the
        // check-all button.
        if (mIntentAction == "actionGroup") {
            checkAll()
        }
    }

    /**
     * Upper bound on the size of mSelectedContacts, set in initData. Both onCheckedChanged
     * overloads refuse a selection that would exceed it.
     */
    private var maxEnableSelectNum = 0;
    /**
     * Reads the mode and theme arguments, picks the list layout for the mode and creates both
     * adapters. Both arguments must be present Strings, and group and kick-out modes also need
     * callUserIds, or the casts throw.
     */
    override fun initView() {
        mIntentAction =
            requireArguments().get("intentAction") as String
        mIntentTheme = requireArguments().get("intentTheme") as String
        if (mIntentAction == "actionGroup" || mIntentAction == "actionKickOutMember") {
            mGroupMembers =
                requireArguments().get("callUserIds") as ArrayList<String>
        }
        // Modes other than the four named ones use a two-column grid and leave
        // mVerticalLayoutManager uninitialized. That is why initListener attaches the sidebar and
        // scroll listener only for those four modes.
        when (mIntentAction) {
            "actionCreate" -> {
                mVerticalLayoutManager = VerticalLayoutManager(context)
                create_group_rvContacts.layoutManager =
                    mVerticalLayoutManager
                tvToolbarTitle.setText(R.string.create_group)
            }

            "actionGroup", "actionAddMember", "actionKickOutMember" -> {
                mVerticalLayoutManager = VerticalLayoutManager(context)
                create_group_rvContacts.layoutManager =
                    mVerticalLayoutManager
                tvToolbarTitle.setText(R.string.select_contacts)
            }

            else -> {
                create_group_rvContacts.layoutManager =
                    GridLayoutManager(context, 2)
                tvToolbarTitle.setText(R.string.select_contacts)
            }
        }
        create_group_rvContacts.isFocusable = false
        mContactAdapter = ContactSelectAdapter()
        mContactAdapter.setList(mContacts)
        mContactAdapter.selectedContact = mSelectedContacts
        create_group_rvContacts.adapter = mContactAdapter

        // Kept in a field so the expand logic can switch the selected strip back to a single
        // horizontal row.
        mLinearLayoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        mContactSelectedAdapter = ContactSelectedAdapter()
        mContactSelectedAdapter.setList(mSelectedContacts)
        rvSelectedContacts.adapter = mContactSelectedAdapter
        tvToolbarEnd.setText(R.string.check_all)
    }

    /**
     * Wires up navigation, the pull arrow, row checks, check-all, the letter sidebar, search and
     * the confirm buttons. The grid for the expanded strip uses mRvColumn, so this must run after
     * initData has set it, because GridLayoutManager requires a span count of at least 1.
     */
    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(activity?.let { NavigationFinishClickListener(it) })
        mGridLayoutManager = GridLayoutManager(activity, mRvColumn)
        pull_imageview.setOnClickListener {
            clickPullIv()
        }
        // Tapping the empty root area dismisses the keyboard.
        root_create_group.setOnClickListener { EmoticonsKeyboardUtils.closeSoftKeyboard(activity) }
        // Checks on single rows go to the per-contact onCheckedChanged overload.
        mContactAdapter.setOnItemCheckedChangeListener(object : ContactSelectAdapter.OnItemCheckedChangeListener {
            override fun onCheckedChanged(checkBox: CompoundButton?, contact: String, isChecked: Boolean) {
                this@SelectContactFragment.onCheckedChanged(checkBox, contact, isChecked)
            }
        })
        tvToolbarEnd.setOnClickListener { checkAll() }
        if (mIntentAction == "actionCreate" || mIntentAction == "actionGroup"
            || mIntentAction == "actionAddMember" || mIntentAction == "actionKickOutMember"
        ) {
            sidebar.visibility = View.VISIBLE
            // Jumps to the first row of the touched letter's section. A result of -1 means no
            // contact is in that section, and the list stays where it is.
            sidebar.setOnTouchLetterChangeListener { letter ->
                val position = mContactAdapter.getPositionForSection(letter[0].code)
                if (position != -1) {
                    mVerticalLayoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
            // Keeps the sidebar's highlighted letter in step with the first visible row, using the
            // uppercase first character of that contact's nameSpell. A row with a null or empty
            // nameSpell leaves the highlight unchanged.
            create_group_rvContacts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val findFirstVisibleItemPosition = mVerticalLayoutManager.findFirstVisibleItemPosition()
                    if (findFirstVisibleItemPosition >= 0) {
                        val contactBaseInfo = LeiaBoxUtils.getContactManager()
                            .getContactBaseInfo(mContactAdapter.getItem(findFirstVisibleItemPosition))
                        if (contactBaseInfo.nameSpell != null && !contactBaseInfo.nameSpell.isEmpty()) {
                            sidebar.setFocusLetter(contactBaseInfo.nameSpell.uppercase(Locale.getDefault())[0].toString())
                        }
                    }
                }
            })
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Only non-empty text starts a search. The query is lowercased so onNext can compare
            // it with the field text after the same transform.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    isSearching = true
                    filterContacts(s.toString().lowercase(Locale.getDefault()))
                }
            }

            // An empty field restores the full list for the mode, built the same way as in
            // initData, and leaves search mode. The current selection is kept.
            override fun afterTextChanged(s: Editable?) {
                if (et_search.text!!.isEmpty()
                ) {
                    if (mIntentAction == "actionGroup" || mIntentAction == "actionKickOutMember") {
                        mContacts!!.clear()
                        mContacts!!.addAll(mGroupMembers)
                    } else {
                        mContacts = ArrayList(
                            LeiaBoxEngine.getInstance().contactManager().contactBaseData.contactArrayList
                                .map { it.userId }
                        )

                        LeiaBoxUtils.getCallManager().selfUserId.let {
                            if (mContacts!!.contains(it)) {
                                mContacts!!.remove(it)
                            }
                        }
                    }
                    mContactAdapter.setInputStr("")
                    mContactAdapter.setList(mContacts)
                    isSearching = false
                    refreshView()
                } else {
                    isSearching = true
                }
            }
        })
        // An Enter key-down, or the IME search or done action, only hides the keyboard and
        // consumes the event. Filtering already happens as the text changes.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                && event.action == KeyEvent.ACTION_DOWN
            ) {
                (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    v.windowToken, 0
                )
                return@setOnEditorActionListener true
            } else if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    v.windowToken, 0
                )
                return@setOnEditorActionListener true
            }
            false
        }
        // Create mode confirms by creating a group, and every other mode returns the chosen ids to
        // the caller. Both confirm buttons get the same handler because only one is visible,
        // depending on whether the strip is expanded.
        if (mIntentAction == "actionCreate") {
            create_group_confirm_tv.setOnClickListener { confirmClickCreate() }
            create_group_confirm_tv_expand.setOnClickListener { confirmClickCreate() }
            return
        }
        create_group_confirm_tv.setOnClickListener { confirmClickInvite() }
        create_group_confirm_tv_expand.setOnClickListener { confirmClickInvite() }
    }

    /**
     * Adds both ViewModels as lifecycle observers and also calls their onStart directly.
     */
    private fun initViewModel() {
        lifecycle.addObserver(mGroupViewModel)
        lifecycle.addObserver(mContactViewModel)
        mGroupViewModel.onStart()
        mContactViewModel.onStart()
    }

    /**
     * Cancels any pending search before the views go away, so onNext cannot touch destroyed views.
     */
    override fun onDestroyView() {
        mFilterDisposable?.dispose()
        mFilterDisposable = null
        super.onDestroyView()
    }

    /**
     * Finishes the whole host activity rather than just this fragment.
     */
    fun onBackPressed() {
        activity?.finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setOnHandleBackPressed()
    }

    /**
     * Bus observers are attached only between onResume and onPause.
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
     * contact_status is always observed. group_create is observed only in create mode, the only
     * mode whose confirm button calls createGroup.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.Companion.get("contact_status").observe(
            this,
            mContactStatusObserver
        )
        if (mIntentAction == "actionCreate") {
            LiveDataBus.Companion.get("group_create").observe(
                this,
                mGroupCreateObserver
            )
        }
    }

    /**
     * Removes both observers unconditionally, even though group_create was observed only in create
     * mode.
     */
    private fun unregisterLifeCycleObserver() {
        LiveDataBus.Companion.get("contact_status").removeObserver(
            mContactStatusObserver
        )
        LiveDataBus.Companion.get("group_create").removeObserver(
            mGroupCreateObserver
        )
    }

    /**
     * Shows a zero member count in place of an empty list. Otherwise it refreshes the rows and
     * syncs the check-all toggle with whether every listed contact is selected.
     */
    override fun refreshView() {
        if (mContacts.size == 0) {
            create_group_rvContacts.visibility = View.GONE
            member_count.visibility = View.VISIBLE
            member_count.text = java.lang.String.format(
                getString(R.string.label_member_count),
                Integer.valueOf(0)
            )
            return
        }
        // 0 is View.VISIBLE.
        create_group_rvContacts.visibility = 0
        member_count.visibility = View.GONE
        notifyDataSetChanged()
        if (mContactAdapter.isCheckedAll()) {
            cbToolbarEnd.isChecked = true
            tvToolbarEnd.text = getString(R.string.cancel_check_all)
            return
        }
        cbToolbarEnd.isChecked = false
        tvToolbarEnd.text = getString(R.string.check_all)
    }

    /**
     * Requests the status of every listed contact, skipping the call when the list is empty, and
     * re-binds both adapters. The pull arrow appears only when the selection overflows one row of
     * mRvColumn avatars.
     */
    override fun requestData() {
        if (mContacts!!.isNotEmpty()) {
            LeiaBoxUtils.getUserStatusManager().requestUserStatus(mContacts!!.toTypedArray())
        }
        mContactAdapter!!.setList(mContacts)
        mContactSelectedAdapter!!.setList(mSelectedContacts)
        if (mContactSelectedAdapter!!.getItemCount() > mRvColumn) {
            pull_imageview.visibility = View.VISIBLE
        } else {
            pull_imageview.visibility = View.GONE
        }
        notifyDataSetChanged()
        selectedNotifyDataSetChanged()
    }

    /**
     * Filters mContacts by name off the main thread. Each call disposes the previous search, and
     * onNext drops any result whose query no longer matches the search field. Errors are ignored
     * and leave the previous list on screen.
     */
    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        mFilterDisposable?.dispose()
        mFilterDisposable = mGroupViewModel.filterContactsFromGroup(
            SearchViewModel.GroupParam.Companion.forName(
                name,
                ArrayList<EntityOuterClass.Entity.ContactBaseInfo>(mContacts!!.size).also {
                    for (userId in mContacts!!) {
                        it.add(LeiaBoxEngine.getInstance().contactManager().getContactBaseInfo(userId))
                    }
                }
            ))
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribeOn(Schedulers.io()).subscribeWith(
                object :
                    DisposableObserver<List<EntityOuterClass.Entity.ContactBaseInfo>>() {
                    override fun onNext(list: List<EntityOuterClass.Entity.ContactBaseInfo>) {
                        // For example, if the user types "an" and then "ann", a result for "an"
                        // that arrives while the field reads "ann" is discarded.
                        if (et_search.text.toString().lowercase(Locale.getDefault()) != name) return
                        mFilterContacts.clear()
                        mFilterContacts.addAll(list.map { it.userId })
                        mContactAdapter.setInputStr(name)
                        mContactAdapter.setList(mFilterContacts)
                        if (mContactAdapter.isCheckedAll()) {
                            cbToolbarEnd.isChecked = true
                            tvToolbarEnd.text = getString(R.string.cancel_check_all)
                        } else {
                            cbToolbarEnd.isChecked = false
                            tvToolbarEnd.text = getString(R.string.check_all)
                        }
                        // An empty result still replaces the list, so the user sees no rows along
                        // with the toast.
                        if (mFilterContacts.isEmpty()) {
                            ToastUtils.show(R.string.label_search_no_result)
                        }
                        notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
    }

    private fun notifyDataSetChanged() {
        mContactAdapter!!.notifyDataSetChanged()
    }

    /**
     * Needs at least one selected contact. Otherwise it only shows a hint.
     */
    private fun confirmClickCreate() {
        if (mSelectedContacts!!.size == 0) {
            ToastUtils.show(resources.getString(R.string.not_selected_hint))
        } else {
            mGroupViewModel.createGroup(mSelectedContacts)
        }
    }

    /**
     * Returns invitedContactIds as inviteUserIds with RESULT_OK and finishes. Both lists must be
     * non-empty, or only a hint is shown.
     */
    private fun confirmClickInvite() {
        if (mSelectedContacts.size != 0 && invitedContactIds.size != 0) {
            val intent = Intent().apply {
                putStringArrayListExtra("inviteUserIds", invitedContactIds)
            }
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
            return
        }
        ToastUtils.show(getString(R.string.not_selected_hint))
    }

    /**
     * Passes the current state, so an expanded strip collapses and a collapsed one expands. Then
     * it flips the flag.
     */
    private fun clickPullIv() {
        updateExpandView(expandStatus)
        expandStatus = expandStatus xor true
    }

    /**
     * Applies a check or uncheck to many contacts at once, as check-all does. Checking adds only
     * contacts that are not already in invitedContactIds and not disabled. Unchecking removes
     * every listed contact from both lists. The strip is laid out again afterwards.
     */
    private fun onCheckedChanged(checkBox: CompoundButton?, contactList: List<String>, isChecked: Boolean) {
        if (isChecked) {
            // Only contacts that are neither invited yet nor disabled get added
            val newContacts = ArrayList<String>()
            for (contact in contactList) {
                if (invitedContactIds.indexOfFirst { it == contact } == -1
                    && mContactAdapter.disableContact.indexOfFirst { it == contact } == -1
                ) {
                    newContacts.add(contact)
                }
            }
            // All or nothing. For example, a limit of 6 with 4 already selected refuses a batch of
            // 3 new contacts and unchecks the checkbox that was passed in.
            if (mSelectedContacts.size + newContacts.size > maxEnableSelectNum) {
                checkBox?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            } else if (contactList.isNotEmpty()) {
                for (contact in newContacts) {
                    mSelectedContacts.add(contact)
                    invitedContactIds.add(contact)
                }
                if (mContactAdapter.isCheckedAll()) {
                    cbToolbarEnd.isChecked = true
                    tvToolbarEnd.text = getString(R.string.cancel_check_all)
                }
                if (!mSelectedContacts.isEmpty()) {
                    ll_bottom_view.visibility = View.VISIBLE
                }
            }
        } else {
            // Removes the first matching entry from mSelectedContacts for each contact, then every
            // occurrence from invitedContactIds.
            for (contact in contactList) {
                val index = mSelectedContacts.indexOfFirst { it == contact }
                if (index != -1) {
                    mSelectedContacts.removeAt(index)
                }
            }
            invitedContactIds.removeAll(contactList.map { it })
            if (!mContactAdapter.isCheckedAll()) {
                cbToolbarEnd.isChecked = false
                tvToolbarEnd.text = getString(R.string.check_all)
            }
            if (mSelectedContacts.isEmpty()) {
                ll_bottom_view.visibility = View.GONE
            }
        }
        // The expanded strip grows with the number of avatar rows, rounded up. For example, 20
        // selected at 9 columns gives 2 full rows plus 1 partial row, so the height is 3 ×
        // dip2px(38f) plus 50dp.
        if (expandStatus) {
            val rowsHeight = ((mSelectedContacts.size / mRvColumn) + if (mSelectedContacts.size % mRvColumn == 0) 0 else 1) * DeviceUtil.dip2px(
                38f
            )
            val selectedParams = rlSelectedContacts.layoutParams
            val bottomParams = ll_bottom_view.layoutParams
            // Once the selection fits in one row there is nothing to expand, so the strip falls
            // back to the collapsed layout and clears expandStatus.
            if (mSelectedContacts.size <= mRvColumn) {
                expandStatus = false
                selectedParams.height = DeviceUtil.dip2px(50f)
                bottomParams.height = selectedParams.height
                pull_imageview.visibility = View.GONE
                pull_imageview.setImageResource(R.drawable.pull_up)
                create_group_confirm_tv_expand.visibility = View.GONE
                create_group_confirm_tv.visibility = View.VISIBLE
                rvSelectedContacts.layoutManager = mLinearLayoutManager
            } else {
                selectedParams.height = rowsHeight + DeviceUtil.dip2px(50f)
                // Caps the strip at 60% of the screen height. On a 2000-pixel-tall screen, for
                // example, it never exceeds 1200 pixels.
                if (selectedParams.height >= ((mScreenSize[1] * 6) / 10)) {
                    selectedParams.height = ((mScreenSize[1] * 6) / 10)
                }
                // The bottom area is 20dp taller than the strip, as in the collapsed layout
                // whenever the arrow is shown.
                bottomParams.height =
                    DeviceUtil.dip2px(20f) + selectedParams.height
                pull_imageview.visibility = View.VISIBLE
                pull_imageview.setImageResource(R.drawable.sliding_pull_down)
                create_group_confirm_tv_expand.visibility = View.VISIBLE
                create_group_confirm_tv.visibility = View.GONE
                rvSelectedContacts.layoutManager = mGridLayoutManager
            }
            rlSelectedContacts.layoutParams = selectedParams
            ll_bottom_view.layoutParams = bottomParams
        } else {
            val selectedParams = rlSelectedContacts.layoutParams
            val bottomParams = ll_bottom_view.layoutParams
            selectedParams.height = DeviceUtil.dip2px(50f)
            if (mSelectedContacts.size <= mRvColumn) {
                bottomParams.height = selectedParams.height
                pull_imageview.visibility = View.GONE
            } else {
                bottomParams.height =
                    DeviceUtil.dip2px(20f) + selectedParams.height
                pull_imageview.visibility = View.VISIBLE
            }
            pull_imageview.setImageResource(R.drawable.pull_up)
            create_group_confirm_tv_expand.visibility = View.GONE
            create_group_confirm_tv.visibility = View.VISIBLE
            rvSelectedContacts.layoutManager = mLinearLayoutManager
            rlSelectedContacts.layoutParams = selectedParams
            ll_bottom_view.layoutParams = bottomParams
        }
        // Runs after every branch, so the count on the confirm buttons always follows
        // mSelectedContacts.
        selectedNotifyDataSetChanged()
    }

    /**
     * Handles the checkbox of one row. A check is ignored if the contact is already selected, and
     * it is refused with a toast and an unchecked box when one more would exceed
     * maxEnableSelectNum. An uncheck acts only on a selected contact. The layout steps that follow
     * match those of the list overload.
     */
    fun onCheckedChanged(checkBox: CompoundButton?, contact: String, isChecked: Boolean) {
        if (isChecked && !contain(contact)) {

            if (mSelectedContacts!!.size + 1 > maxEnableSelectNum){
                checkBox?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            } else {
                mSelectedContacts.add(contact)
                invitedContactIds!!.add(contact)
                mContactSelectedAdapter.setList(mSelectedContacts)
                if (mContactAdapter.isCheckedAll()) {
                    cbToolbarEnd.isChecked = true
                    tvToolbarEnd.text = getString(R.string.cancel_check_all)
                }
                if (!mSelectedContacts.isEmpty()) {
                    ll_bottom_view.visibility = View.VISIBLE
                }
            }
        }
        if (!isChecked) {
            if (contain(contact)) {
                // Unchecking removes the contact from both lists, so the returned invite ids never
                // include a deselected contact.
                removeFromInviteArray(contact)
                remove(contact)
                mContactSelectedAdapter.setList(mSelectedContacts)
                if (!mContactAdapter.isCheckedAll()) {
                    cbToolbarEnd.isChecked = false
                    tvToolbarEnd.text = getString(R.string.check_all)
                }
                if (mSelectedContacts.isEmpty()) {
                    ll_bottom_view.visibility = View.GONE
                }
            }
        }
        // Uses the same sizing as the list overload. For example, 10 selected at 9 columns gives 2
        // rows, so the height is 2 × dip2px(38f) plus 50dp.
        if (expandStatus) {
            val rowsHeight = ((mSelectedContacts!!.size / mRvColumn) + if (mSelectedContacts!!.size % mRvColumn == 0) 0 else 1) * DeviceUtil.dip2px(
                38f
            )
            val selectedParams = rlSelectedContacts.layoutParams
            val bottomParams = ll_bottom_view.layoutParams
            if (mSelectedContacts!!.size <= mRvColumn) {
                expandStatus = false
                selectedParams.height = DeviceUtil.dip2px(50f)
                bottomParams.height = selectedParams.height
                pull_imageview.visibility = View.GONE
                pull_imageview.setImageResource(R.drawable.pull_up)
                create_group_confirm_tv_expand.visibility = View.GONE
                create_group_confirm_tv.visibility = View.VISIBLE
                rvSelectedContacts.layoutManager = mLinearLayoutManager
            } else {
                selectedParams.height = rowsHeight + DeviceUtil.dip2px(50f)
                if (selectedParams.height >= ((mScreenSize[1] * 6) / 10)) {
                    selectedParams.height = ((mScreenSize[1] * 6) / 10)
                }
                bottomParams.height =
                    DeviceUtil.dip2px(20f) + selectedParams.height
                pull_imageview.visibility = View.VISIBLE
                pull_imageview.setImageResource(R.drawable.sliding_pull_down)
                create_group_confirm_tv_expand.visibility = View.VISIBLE
                create_group_confirm_tv.visibility = View.GONE
                rvSelectedContacts.layoutManager = mGridLayoutManager
            }
            rlSelectedContacts.layoutParams = selectedParams
            ll_bottom_view.layoutParams = bottomParams
        } else {
            val selectedParams = rlSelectedContacts.layoutParams
            val bottomParams = ll_bottom_view.layoutParams
            selectedParams.height = DeviceUtil.dip2px(50f)
            if (mSelectedContacts!!.size <= mRvColumn) {
                bottomParams.height = selectedParams.height
                pull_imageview.visibility = View.GONE
            } else {
                bottomParams.height =
                    DeviceUtil.dip2px(20f) + selectedParams.height
                pull_imageview.visibility = View.VISIBLE
            }
            pull_imageview.setImageResource(R.drawable.pull_up)
            create_group_confirm_tv_expand.visibility = View.GONE
            create_group_confirm_tv.visibility = View.VISIBLE
            rvSelectedContacts.layoutManager = mLinearLayoutManager
            rlSelectedContacts.layoutParams = selectedParams
            ll_bottom_view.layoutParams = bottomParams
        }
        selectedNotifyDataSetChanged()
    }

    /**
     * Removes every copy of the id, whereas removeFromInviteArray removes only the first copy.
     */
    private fun remove(contactId: String) {
        mSelectedContacts.removeAll { contactId == it }
    }

    private fun removeFromInviteArray(contactId: String) {
        invitedContactIds!!.remove(contactId)
    }

    private fun contain(contactId: String): Boolean {
        return mSelectedContacts!!.contains(contactId)
    }

    /**
     * Flips the toolbar checkbox and applies the new state to every row the adapter shows, which
     * is the filtered list while searching. If the list overload refuses the batch, it unchecks
     * cbToolbarEnd, so the label set afterwards reads check-all again.
     */
    private fun checkAll() {
        cbToolbarEnd.isChecked = cbToolbarEnd.isChecked xor true
        onCheckedChanged(
            cbToolbarEnd,
            mContactAdapter.data,
            cbToolbarEnd.isChecked
        )
        mContactAdapter!!.notifyDataSetChanged()
        if (cbToolbarEnd.isChecked) {
            tvToolbarEnd.setText(R.string.cancel_check_all)
        } else {
            tvToolbarEnd.setText(R.string.check_all)
        }
    }

    /**
     * Formats selected_count_confirm with the selection size into both confirm buttons, then
     * re-binds the strip.
     */
    private fun selectedNotifyDataSetChanged() {
        val string: String = resources.getString(R.string.selected_count_confirm)
        create_group_confirm_tv.text =
            java.lang.String.format(string, mSelectedContacts!!.size)
        create_group_confirm_tv_expand.text =
            java.lang.String.format(string, mSelectedContacts!!.size)
        mContactSelectedAdapter!!.setList(mSelectedContacts)
    }

    /**
     * Lays out the strip for the state passed in. True means it is expanded now and collapses to
     * one 50dp row. False expands it to a grid sized by row count and capped at 60% of the screen
     * height.
     */
    private fun updateExpandView(isExpand: Boolean) {
        if (isExpand) {
            val selectedParams = rlSelectedContacts.layoutParams
            selectedParams.height = DeviceUtil.dip2px(50f)
            val bottomParams = ll_bottom_view.layoutParams
            // The arrow's visibility is left unchanged here, and the extra 20dp below the strip is
            // kept.
            bottomParams.height =
                DeviceUtil.dip2px(20f) + selectedParams.height
            pull_imageview.setImageResource(R.drawable.pull_up)
            create_group_confirm_tv_expand.visibility = View.GONE
            create_group_confirm_tv.visibility = View.VISIBLE
            rlSelectedContacts.layoutParams = selectedParams
            ll_bottom_view.layoutParams = bottomParams
            rvSelectedContacts.layoutManager = mLinearLayoutManager
            return
        }
        val rowsHeight =
            ((mSelectedContacts!!.size / mRvColumn) + if (mSelectedContacts!!.size % mRvColumn == 0) 0 else 1) * DeviceUtil.dip2px(
                38f
            )
        val selectedParams = rlSelectedContacts.layoutParams
        selectedParams.height = rowsHeight + DeviceUtil.dip2px(50f)
        if (selectedParams.height >= ((mScreenSize[1] * 6) / 10)) {
            selectedParams.height = ((mScreenSize[1] * 6) / 10)
        }
        val bottomParams = ll_bottom_view.layoutParams
        bottomParams.height =
            DeviceUtil.dip2px(20f) + selectedParams.height
        pull_imageview.visibility = View.VISIBLE
        pull_imageview.setImageResource(R.drawable.sliding_pull_down)
        create_group_confirm_tv.visibility = View.GONE
        create_group_confirm_tv_expand.visibility = View.VISIBLE
        rlSelectedContacts.layoutParams = selectedParams
        ll_bottom_view.layoutParams = bottomParams
        rvSelectedContacts.layoutManager = mGridLayoutManager
    }

    /**
     * Refreshes the rows of contacts whose status changed, looking them up in whichever list the
     * adapter currently shows, and skips ids that are not listed. The same id is written back, so
     * the list content stays the same and the adapter is only given the row position.
     */
    private fun updateContactInfo(list: List<String>) {
        if (isSearching) {
            for (userId in list) {
                val indexOf = mFilterContacts!!.indexOf(userId)
                if (indexOf != -1) {
                    mFilterContacts!![indexOf] = userId
                    mContactAdapter!!.setData(indexOf, userId)
                }
            }
            return
        }
        for (userId in list) {
            val indexOf = mContacts!!.indexOf(userId)
            if (indexOf != -1) {
                mContacts!![indexOf] = userId
                mContactAdapter!!.setData(indexOf, userId)
            }
        }
    }
    /**
     * Handles a group_create value. Status 1 opens the chat for the new group's id, any other
     * status shows errorMsg, and a null value is ignored. On success, data must be non-null.
     */
    inner class GroupCreateObserver : Observer<ReqResult<EntityOuterClass.Entity.GroupInfo>?> {


        override fun onChanged(groupInfo: ReqResult<EntityOuterClass.Entity.GroupInfo>?) {
            if (groupInfo != null) {
                if (groupInfo.status == 1) {
                    Navigator.navigateToChat(
                        requireActivity(), groupInfo.data!!.groupId,
                        1, 1, true
                    )
                    return
                }
                ToastUtils.show(groupInfo.errorMsg)
            }
        }
    }


    /**
     * On status 1, passes the ids of the updated contacts to updateContactInfo, and a success with
     * null data does nothing. Other statuses show errorMsg, and a null value is ignored.
     */
    inner class ContactStatusObserver :
        Observer<ReqResult<java.util.ArrayList<EntityOuterClass.Entity.ContactBaseInfo>>?> {

        override fun onChanged(it: ReqResult<java.util.ArrayList<EntityOuterClass.Entity.ContactBaseInfo>>?) {
            if (it != null) {
                if (it.status == 1) {
                    val data = it.data
                    if (data != null) {
                        updateContactInfo(data.map { info -> info.userId })
                    }
                    return
                }
                ToastUtils.show(it.errorMsg)
            }
        }
    }

}
