/*
 * Lets the user pick up to five contacts to invite into a call, then returns their ids to the
 * caller as the "inviteUserIds" extra with RESULT_OK. Contacts arrive through
 * FragmentContactViewModel's live data into mContacts, and refreshView hands their ids to the list
 * adapter. Search text is filtered on a background thread through CreateGroupViewModel, and only
 * the newest result is shown. Each check or uncheck goes through onCheckedChanged, which keeps
 * selectedContacts and invitedContactIds in step and then pushes the selection to both adapters
 * and the confirm label.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.ContactSelectAdapter
import com.cysavan.presentation.ui.adapter.ContactSelectedAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.CreateGroupViewModel
import com.cysavan.presentation.ui.viewmodel.FragmentContactViewModel
import com.cysavan.presentation.ui.widget.ContactSideBar
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.VerticalLayoutManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_create_multicall.*
import java.util.ArrayList
import java.util.Locale

class InviteCallActivity : BaseActivity() {

    /**
     * Full contact list. A successful contactLiveData emission replaces the whole list, while
     * updateContactsInfo swaps single entries in place. Id lookups, filtering and the scroll and
     * sidebar index all work from this list.
     */
    private var mContacts = ArrayList<EntityOuterClass.Entity.ContactInfo>()
    private lateinit var mContactViewModel: FragmentContactViewModel
    private lateinit var mGroupViewModel: CreateGroupViewModel
    private lateinit var mContactAdapter: ContactSelectAdapter
    private lateinit var mContactSelectedAdapter: ContactSelectedAdapter

    /**
     * Everything shown as selected, including users from "callingUsers" matched in initData.
     * onCheckedChanged caps its size at 5.
     */
    private var selectedContacts = ArrayList<EntityOuterClass.Entity.ContactInfo>()
    private var filterContacts = ArrayList<EntityOuterClass.Entity.ContactInfo>()
    /**
     * Only ids checked on this screen, so users matched from "callingUsers" are not in it. This
     * list alone is returned on confirm.
     */
    private var invitedContactIds = ArrayList<String>()
    /**
     * Each filterContacts call increments this and captures the new value. A result whose captured
     * value is no longer current is dropped. Typing "a" then "ab" gives 1 and 2, so the result for
     * "a" is ignored whichever arrives first.
     */
    private var mFilterSeq = 0
    private lateinit var verticalLayoutManager: VerticalLayoutManager
    private lateinit var mSkeletonLayout: SkeletonLayout

    override fun initView() {
        mSkeletonLayout = SkeletonLayout(this)
        llTop.addView(mSkeletonLayout)

        verticalLayoutManager = VerticalLayoutManager(this)
        create_group_rvContacts.layoutManager = verticalLayoutManager
        mContactAdapter = ContactSelectAdapter()
        // Both adapters hold the ids of selectedContacts, handed on again after every change.
        mContactAdapter.selectedContact = ArrayList(selectedContacts.map { it.userID })

        create_group_rvContacts.adapter = mContactAdapter
        val contactSelectedAdapter = ContactSelectedAdapter()
        mContactSelectedAdapter = contactSelectedAdapter
        // 已选择部分
        mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
        rvSelectedContacts.adapter = mContactSelectedAdapter
    }

    override fun initData() {
        tvToolbarTitle.text = getString(R.string.select_contacts)
        initViewModel()
        // This is null when the caller passed no "callingUsers" extra, and then nothing is
        // disabled or preselected.
        val extras = intent.getSerializableExtra("callingUsers") as ArrayList<String>?
        extras?.run {
            mContactAdapter.disableContact = this
            selectedContacts.clear()
            // Only ids already present in mContacts at this moment can be matched. Ids with no
            // matching contact are not added to the selection.
            mContacts.forEach {
                if (extras.contains(it.userID)) {
                    selectedContacts.add(it)
                }
            }
        }
        // Runs with or without extras, so the confirm label always starts as count/5.
        mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
        selectedNotifyDataSetChanged()
    }

    private fun initViewModel() {
        mGroupViewModel = ViewModelProvider(this).get(CreateGroupViewModel::class.java)
        mContactViewModel = ViewModelProvider(this).get(FragmentContactViewModel::class.java)
        lifecycle.addObserver(mGroupViewModel)
        lifecycle.addObserver(mContactViewModel)
        // 自主调用数据更新逻辑
        mGroupViewModel.onStart()
        mContactViewModel.onStart()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        root_create_group.setOnClickListener {
            EmoticonsKeyboardUtils.closeSoftKeyboard(this)
        }

        mContactAdapter.setOnItemCheckedChangeListener(object : ContactSelectAdapter.OnItemCheckedChangeListener{
            override fun onCheckedChanged(
                checkBox: CompoundButton?,
                contact: String,
                isChecked: Boolean
            ) {
                // first requires the id to be in mContacts; otherwise it throws
                // NoSuchElementException.
                this@InviteCallActivity.onCheckedChanged(checkBox, mContacts.first { it.userID == contact }, isChecked)
            }
        })

        mSkeletonLayout.setOnSkeletonListener(object : SkeletonLayout.OnSkeletonListener {
            override fun onSkeletonRetry() {
                mSkeletonLayout.showSkeletonLoading()
                mContactViewModel.getContactList()
            }
        })

        sidebar.setOnTouchLetterChangeListener { letter ->
            val selection = mContactAdapter.getPositionForSection(letter[0].code)
            if (selection != -1) {
                verticalLayoutManager.scrollToPositionWithOffset(selection, 0)
            }
        }

        create_group_rvContacts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisiblePosition = verticalLayoutManager.findFirstVisibleItemPosition()
                if (firstVisiblePosition >= 0) {
                    // Takes the first character of the first visible row's nameSpell and
                    // highlights it upper-cased in the sidebar. An empty nameSpell gives an empty
                    // string.
                    val section = LeiaBoxUtils.getContactManager()
                        .getContactBaseInfo(mContactAdapter.getItem(firstVisiblePosition)).nameSpell.take(1)
                    sidebar.setFocusLetter(section.toUpperCase(Locale.getDefault()))
                }
            }
        })

        create_group_search_clear_iv.setOnClickListener {
            create_group_search_et.setText("")
        }

        create_group_search_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (create_group_search_et.text.isEmpty()) {
                    create_group_search_clear_iv.visibility = View.GONE
                } else {
                    create_group_search_clear_iv.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Lower-cased with the default locale. An empty query is filtered too, so clearing
                // the box also runs through the view model.
                filterContacts(s.toString().toLowerCase(Locale.getDefault()))
            }
        })

        create_group_search_et.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v?.windowToken, 0)
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after the keyboard is hidden.
            return@OnEditorActionListener false
        })

        create_group_confirm_tv.setOnClickListener {
            // Both checks are needed because selectedContacts can hold only preselected calling
            // users while invitedContactIds is empty. In that case the hint is shown and nothing
            // is returned.
            if (selectedContacts.isEmpty() || invitedContactIds.isEmpty()) {
                ToastUtils.show(getString(R.string.not_selected_hint))
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra("inviteUserIds", invitedContactIds)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun registerLifeCycleObserver() {
        mContactViewModel.contactLiveData.observe(this, Observer {
            // Status 1 counts as success. A null value or any other status switches the skeleton
            // to retry, while status 1 with null data leaves the view as it is.
            if (it != null && it.status == 1) {
                if (it.data != null) {
                    mContacts = it.data!!
                    refreshView()
                }
            } else {
                mSkeletonLayout.showSkeletonRetry()
            }

        })
        // Each returned contact replaces the entry with the same userID in mContacts, then the
        // whole list is redrawn once.
        mContactViewModel.userStatusLiveData.observe(this, Observer { req ->
            if (req != null && req.status == 1) {
                XLog.i(TAG, "刷新联系人状态 %d", req.data?.size)
                if (req.data != null) {
                    req.data!!.forEach {
                        // 更新列表
                        updateContactsInfo(it)
                    }
                    refreshView()
                }
            } else {
                ToastUtils.show(req?.errorMsg)
            }
        })

        // Only status 1 leads to navigation, into the chat for the returned groupId.
        mGroupViewModel.getGroupLiveData().observe(this, Observer {
            if (it.status == 1) {
                Navigator.navigateToChat(this, it.data!!.groupId, 1, 1, true)
            }
        })
    }

    override fun requestData() {
        // Loads from the view model only while nothing is cached. Otherwise it re-shows the cached
        // full list, without any search filter.
        if (mContacts.isEmpty()) {
            mContactViewModel.getContactList()
        } else {
            mContactAdapter.setList(mContacts.map { it.userID })
            notifyDataSetChanged()
        }
    }

    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        // Filtering always runs against the full mContacts, never against a previous filter
        // result. Each keystroke starts a new subscription that is never disposed; a result from
        // an older call than the latest is dropped, and errors are ignored.
        val seq = ++mFilterSeq
        // A copy of mContacts is passed, so later replacement or updates of mContacts do not
        // change the list the running filter works on.
        mGroupViewModel.filterContacts(CreateGroupViewModel.Param.forName(name, ArrayList(mContacts)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DefaultObserver<List<EntityOuterClass.Entity.ContactInfo>>() {
                override fun onNext(t: List<EntityOuterClass.Entity.ContactInfo>) {
                    if (seq != mFilterSeq) return
                    filterContacts.clear()
                    filterContacts.addAll(t)
                    mContactAdapter.setList(filterContacts.map { it.userID })
                    notifyDataSetChanged()
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    override fun refreshView() {
        // Shows the unfiltered list, so a contact or status refresh replaces any search result on
        // screen.
        if (mContacts.size == 0) {
            mSkeletonLayout.showSkeletonEmpty(getString(R.string.contact_empty))
        } else {
            mContactAdapter.setList(mContacts.map { it.userID })
            notifyDataSetChanged()
            mSkeletonLayout.showSkeletonContent()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_multicall
    }

    /**
     * Matches by userID, not object identity, so a selection is still found after
     * updateContactsInfo swaps in a new ContactInfo for the same user.
     */
    private fun contain(contact: EntityOuterClass.Entity.ContactInfo): Boolean {
        for (item in selectedContacts) {
            if (item.userID == contact.userID)
                return true
        }
        return false
    }

    /**
     * Removes every entry with that id through the iterator, which avoids concurrent modification
     * while looping.
     */
    private fun remove(contact: EntityOuterClass.Entity.ContactInfo) {
        selectedContacts.iterator().let {
            while (it.hasNext()) {
                val item = it.next()
                if (item.userID == contact.userID) {
                    it.remove()
                }
            }
        }
    }

    private fun removeFromInviteArray(contact: EntityOuterClass.Entity.ContactInfo) {
        // invitedContactIds holds id strings, so this removes by value, not by index.
        invitedContactIds.remove(contact.userID)
    }

    /**
     * Acts only when the box state differs from the current selection, so repeated events for the
     * same state change nothing. The limit counts preselected calling users too.
     */
    fun onCheckedChanged(checkBox: CompoundButton?, contact: EntityOuterClass.Entity.ContactInfo, isChecked: Boolean) {
        // 选中
        if (isChecked && !contain(contact)) {
            // With 3 calling users preselected and 2 picks, the size is 5, so a sixth check is
            // refused and its box is unchecked again.
            if (selectedContacts.size >= 5) {
                checkBox?.isChecked = false
                ToastUtils.show(resources.getString(R.string.selected_count_out))
            } else {
                selectedContacts.add(contact)
                invitedContactIds.add(contact.userID)
                mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
                selectedNotifyDataSetChanged()
            }
        } else if (!isChecked && contain(contact)) {
            removeFromInviteArray(contact)
            remove(contact)
            mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
            selectedNotifyDataSetChanged()
        }
    }

    private fun notifyDataSetChanged() {
        mContactAdapter.notifyDataSetChanged()
    }

    /**
     * Fills the label with the current count and the fixed limit, for example 2 and 5. It then
     * refreshes both adapters' view of the selection.
     */
    private fun selectedNotifyDataSetChanged() {
        val format = resources.getString(R.string.selected_count_confirm)
        create_group_confirm_tv.text = String.format(format, selectedContacts.size, 5)
        mContactAdapter.selectedContact = ArrayList(selectedContacts.map { it.userID })
        mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
    }

    /**
     * Replaces the matching contact at the same index, keeping list order. The loop breaks right
     * after changing mContacts, so the iterator is never advanced past that change.
     */
    private fun updateContactsInfo(contactInfo: EntityOuterClass.Entity.ContactInfo) {
        val iterator = mContacts.iterator()
        while (iterator.hasNext()) {
            val contact = iterator.next()
            if (contact.userID == contactInfo.userID) {
                val position = mContacts.indexOf(contact)
                mContacts.remove(contact)
                mContacts.add(position, contactInfo)
                break
            }
        }
    }

}
