/*
 * Lets the user pick up to five contacts, creates a group from them and opens the group's chat.
 * Contacts arrive from FragmentContactViewModel.contactLiveData into mContacts, while both
 * adapters get only userID lists, so each check event is mapped back to a ContactInfo through
 * mContacts. onCheckedChanged edits selectedContacts and pushes the new ids to both adapters, and
 * the confirm button builds a name string and calls createGroup, whose result comes back on
 * groupLiveData. Search text is filtered by CreateGroupViewModel off the main thread. initListener
 * uses lateinit fields set in initView and initData, so both must run before it.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.GroupInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.ContactSelectAdapter
import com.cysavan.presentation.ui.adapter.ContactSelectedAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.CreateGroupViewModel
import com.cysavan.presentation.ui.viewmodel.FragmentContactViewModel
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.VerticalLayoutManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_create_multicall.*

class CreateGroupActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_create_multicall

    // Holds the full contact list. It is replaced wholesale by contactLiveData, patched entry by
    // entry by updateContactsInfo, and is the source for both check lookups and search filtering.
    private var mContacts: ArrayList<ContactInfo> = ArrayList()
    // Kept unique by userID through contain, and capped at five entries by onCheckedChanged.
    private var selectedContacts: ArrayList<ContactInfo> = ArrayList()
    // Holds the latest search result. Only its ids reach the adapter.
    private var filterContacts: ArrayList<ContactInfo> = ArrayList()
    private lateinit var mContactAdapter: ContactSelectAdapter
    private lateinit var mContactSelectedAdapter: ContactSelectedAdapter
    private lateinit var mContactViewModel: FragmentContactViewModel
    private lateinit var mGroupViewModel: CreateGroupViewModel
    // Incremented by every search, and each subscription keeps its own value. Typing "a" then "ab"
    // gives seq 1 and 2, so if the result for "a" arrives last, 1 != 2 and it is dropped.
    private var mFilterSeq = 0

    private lateinit var verticalLayoutManager: VerticalLayoutManager
    private lateinit var mSkeletonLayout: SkeletonLayout

    override fun initView() {
        // Switches the screen between loading, retry, empty and content states.
        mSkeletonLayout = SkeletonLayout(this)
        llTop.addView(mSkeletonLayout)
        verticalLayoutManager= VerticalLayoutManager(this)
        create_group_rvContacts.layoutManager = verticalLayoutManager
        mContactAdapter = ContactSelectAdapter()
        // Both adapters hold the ids of selectedContacts, handed on again after every change.
        mContactAdapter.selectedContact = ArrayList(selectedContacts.map { it.userID })
        create_group_rvContacts.adapter = mContactAdapter
        mContactSelectedAdapter = ContactSelectedAdapter()
        mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
        rvSelectedContacts.adapter = mContactSelectedAdapter
    }

    override fun initData() {
        tvToolbarTitle.text = getString(R.string.select_contacts)
        initViewModel()
        selectedNotifyDataSetChanged()
    }

    private fun initViewModel(){
        mGroupViewModel = ViewModelProvider(this).get(CreateGroupViewModel::class.java)
        mContactViewModel = ViewModelProvider(this).get(FragmentContactViewModel::class.java)
        lifecycle.addObserver(mGroupViewModel)//viewModel 生命周期感知
        lifecycle.addObserver(mContactViewModel)//viewModel 生命周期感知
        mGroupViewModel.onStart()
        mContactViewModel.onStart()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        root_create_group.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@CreateGroupActivity)
            }
        })
        mContactAdapter.setOnItemCheckedChangeListener(object : ContactSelectAdapter.OnItemCheckedChangeListener {
            override fun onCheckedChanged(
                checkBox: CompoundButton?,
                contact: String,
                isChecked: Boolean
            ) {
                // The adapter reports only the userID string. first throws if no contact in
                // mContacts has that id, so the checked row must come from the current mContacts.
                this@CreateGroupActivity.onCheckedChanged(checkBox, mContacts.first { it.userID == contact }, isChecked)
            }
        })

        mSkeletonLayout.setOnSkeletonListener(object :SkeletonLayout.OnSkeletonListener{
            override fun onSkeletonRetry() {
                // The refetched list comes back through contactLiveData, which then shows either
                // the content or the retry state again.
                mSkeletonLayout.showSkeletonLoading()
                mContactViewModel.getContactList()
            }
        })

        sidebar.setOnTouchLetterChangeListener { letter ->
            val position = mContactAdapter.getPositionForSection(letter[0].code)
            if (position != -1) {
                verticalLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
        create_group_rvContacts.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // Keeps the sidebar in step with scrolling by focusing the uppercased first letter
                // of the nameSpell of the top visible contact. An empty nameSpell gives an empty
                // string.
                val firstVisibleItemPosition = verticalLayoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition >= 0) {
                    val letter =
                        LeiaBoxUtils.getContactManager().getContactBaseInfo(mContactAdapter.getItem(firstVisibleItemPosition))
                            .nameSpell.take(1).toUpperCase(
                            Locale.getDefault()
                        )
                    sidebar.setFocusLetter(letter)
                }
            }
        })

        create_group_search_clear_iv.setOnClickListener { create_group_search_et.setText("") }
        create_group_search_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                possibleEmpty: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // Every text change starts a new filter, including the empty text left after the
                // clear icon is tapped.
                val keyword = charSequence.toString().toLowerCase(Locale.getDefault())
                filterContacts(keyword)
            }

            override fun afterTextChanged(editable: Editable?) {
                if (create_group_search_et.text.isEmpty()) {
                    create_group_search_clear_iv.visibility = View.GONE
                } else {
                    create_group_search_clear_iv.visibility = View.VISIBLE
                }
            }
        })
        create_group_search_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView?,
                i: Int,
                keyEvent: KeyEvent?
            ): Boolean {
                // The search action only hides the keyboard. Returning false leaves the default
                // handling of the action in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    val inputMethodManager =
                        this@CreateGroupActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(
                        textView?.windowToken,
                        0
                    )
                }
                return false
            }
        })

        create_group_confirm_tv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (selectedContacts.size==0){
                    ToastUtils.show(resources.getString(R.string.not_selected_hint))
                    return
                }

                // Puts the current user first, then each selected name, joined by "、". For
                // example, user A selecting B and C gives "A、B、C". selectedContacts itself does
                // not include the current user.
                val memberNames= StringBuilder()
                val size = selectedContacts.size
                var info = LeiaBoxEngine.getInstance().accountManager().userInfo
                memberNames.append(info.name).append("、")

                for (i in 0 until size){
                    memberNames.append(selectedContacts[i].name)
                    if (i < size-1){
                        memberNames.append("、")
                    }
                }
                mGroupViewModel.createGroup(memberNames.toString(),selectedContacts)
            }
        })

    }

    private fun registerLifeCycleObserver() {
        mContactViewModel.contactLiveData.observe(
            this,
            Observer<ReqResult<ArrayList<ContactInfo>>> {
                // A null result or a status other than 1 shows retry. A success with null data
                // leaves the screen unchanged.
                if (it == null || it.status != 1) {
                    mSkeletonLayout.showSkeletonRetry()
                } else {
                    if (it.data != null) {
                        mContacts = it.data!!
                        refreshView()
                    }
                }
            }
        )

        mContactViewModel.userStatusLiveData.observe(this, Observer<ReqResult<ArrayList<ContactInfo>>> {
            if (it == null || it.status != 1) {
                // errorMsg is passed on even when the result itself is null, in which case the
                // argument is null.
                ToastUtils.show(it?.errorMsg)
            } else {
                XLog.i(TAG,"刷新联系人状态 %d",it.data?.size)
                if (it.data != null) {
                    // Each returned contact replaces its match in mContacts by userID, then the
                    // list is redrawn once.
                    it.data!!.forEach{info ->
                        updateContactsInfo(info)
                    }
                    refreshView()
                }
            }

        })

        mGroupViewModel.groupLiveData.observe(this,Observer<ReqResult<GroupInfo>>{
            // Status 1 opens the chat with the new group id, and data is taken as non-null in that
            // case. Other results show a toast only when errorMsg is set.
            if (it.status == 1){
                Navigator.navigateToChat(this,it.data!!.groupId,1,1,true)
            }else if (it.errorMsg != null){
                ToastUtils.show(it.errorMsg)
            }

        })
    }

    override fun requestData() {
        // Fetches only when nothing is cached. Otherwise it redraws the adapter from mContacts.
        if (mContacts.isEmpty()) {
            mContactViewModel.getContactList()
        } else {
            mContactAdapter.setList(mContacts.map { it.userID })
            notifyDataSetChanged()
        }
    }

    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        val seq = ++mFilterSeq
        // Passes a copy of mContacts, so the filter works on a snapshot even if mContacts is
        // replaced meanwhile. The filtering runs on the io scheduler, while onNext runs on the
        // main thread because it touches the adapter.
        mGroupViewModel.filterContacts(CreateGroupViewModel.Param.forName(name, ArrayList(mContacts)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object: DefaultObserver<List<ContactInfo>>() {
                override fun onNext(t: List<ContactInfo>) {
                    if (seq != mFilterSeq) return
                    filterContacts.clear()
                    filterContacts.addAll(t)
                    mContactAdapter.setList(filterContacts.map { it.userID })
                    notifyDataSetChanged()
                }
                // Errors are ignored, and the list keeps whatever it showed before.
                override fun onError(e: Throwable) {
                }
                override fun onComplete() {
                }

            })
    }

    override fun refreshView() {
        // An empty list shows the empty message. Otherwise the full mContacts is shown, not the
        // current search result.
        if (mContacts.size == 0) {
            mSkeletonLayout.showSkeletonEmpty(getString(R.string.contact_empty))
        } else {
            mContactAdapter.setList(mContacts.map { it.userID })
            notifyDataSetChanged()
            mSkeletonLayout.showSkeletonContent()
        }
    }

    // Matches by userID rather than by object, because updateContactsInfo puts new ContactInfo
    // objects into mContacts, and a selection must still match them.
    private fun contain(contactInfo: ContactInfo): Boolean {
        for (contact in selectedContacts) {
            if (contact.userID == contactInfo.userID) {
                return true
            }
        }
        return false
    }

    // Removes every entry with that id. iterator.remove avoids a ConcurrentModificationException
    // while looping.
    private fun remove(contactInfo: ContactInfo) {
        val iterator = selectedContacts.iterator()
        while (iterator.hasNext()) {
            val contact = iterator.next()
            if (contact.userID == contactInfo.userID) {
                iterator.remove()
            }
        }
    }

    fun onCheckedChanged(
        checkBox: CompoundButton?,
        contact: ContactInfo,
        isChecked: Boolean
    ) {
        // A repeated check of a contact already selected does nothing. With five already selected,
        // the sixth check is undone on the checkbox and a toast is shown.
        if (isChecked && !contain(contact)) {
            if (selectedContacts.size >= 5) {
                checkBox?.isChecked = false
                ToastUtils.show(resources.getString(R.string.selected_count_out))
            } else {
                selectedContacts.add(contact)
                mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
                selectedNotifyDataSetChanged()
            }
        } else if(!isChecked && contain(contact)){
            remove(contact)
            mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
            selectedNotifyDataSetChanged()
        }
    }

    private fun notifyDataSetChanged() {
        mContactAdapter.notifyDataSetChanged()
    }

    private fun selectedNotifyDataSetChanged() {
        val textDesc=resources.getString(R.string.selected_count_confirm)
        // The format gets the current count and the fixed maximum, so three selected contacts give
        // the arguments (3, 5).
        create_group_confirm_tv.text = String.format(textDesc,selectedContacts.size,5)
        // A fresh ArrayList is built each time, so the adapter never holds selectedContacts
        // itself.
        mContactAdapter.selectedContact = ArrayList(selectedContacts.map { it.userID })
        mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
    }

    //更新联系人状态信息
    private fun updateContactsInfo(contactInfo: ContactInfo) {
        for (contact in mContacts) {
            if (contact.userID == contactInfo.userID) {
                // The replacement keeps the old position in the list. The break is needed because
                // changing mContacts during the for-each would throw on the next iteration.
                val index = mContacts.indexOf(contact)
                mContacts.remove(contact)
                mContacts.add(index, contactInfo)
                break
            }
        }
    }
}
