/*
 * Lets the user pick up to five members of a group for a multi-person call and returns them to the
 * caller as an activity result. The group's member ids arrive in the launching intent. The contact
 * list from FragmentContactViewModel is cut down to those members and shown, and on the first
 * non-empty load all of them are preselected. Ticking rows adds to or removes from
 * selectedContacts, which drives both the list checkboxes and the strip of chosen contacts, while
 * a search box filters the list off the main thread. initView must run before initData, and
 * initData before initListener, because each uses lateinit fields the earlier one sets.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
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

import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo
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

class CreateMultiCallActivity : BaseActivity() {

  override fun getLayoutId() = R.layout.activity_create_multicall

  // Group members from the latest contact load, in server order; the unfiltered source for the
  // list and for search.
  private var mContacts: ArrayList<EntityOuterClass.Entity.ContactInfo> = ArrayList()
  // Current picks, at most five when added by ticking; its ids are copied into both adapters by
  // selectedNotifyDataSetChanged.
  private var selectedContacts: ArrayList<EntityOuterClass.Entity.ContactInfo> = ArrayList()
  // Latest search result, kept only so its ids can be handed to the list adapter.
  private var filterContacts: ArrayList<EntityOuterClass.Entity.ContactInfo> = ArrayList()

  // Member ids from the "groupUsers" extra; if the extra is absent it stays empty, so no contact
  // passes the filter and the empty skeleton is shown.
  private var mGroupMembers: ArrayList<String> = ArrayList()

  private lateinit var mContactAdapter: ContactSelectAdapter
  private lateinit var mContactSelectedAdapter: ContactSelectedAdapter
  private lateinit var mGroupViewModel: CreateGroupViewModel
  private lateinit var mContactViewModel: FragmentContactViewModel

  private lateinit var mSkeletonLayout: SkeletonLayout
  private lateinit var verticalLayoutManager: VerticalLayoutManager
  // Stays true until the first load that has at least one contact, so the select-all step in
  // refreshView happens once and later refreshes keep the user's picks.
  private var isFirst = true
  // Incremented on each search; a result whose captured number no longer matches belongs to an
  // older query and is dropped.
  private var mFilterSeq = 0

  override fun initView() {
    mSkeletonLayout = SkeletonLayout(this)
    llTop.addView(mSkeletonLayout)

    verticalLayoutManager = VerticalLayoutManager(this)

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
    // The extra is cast unchecked to a list of user id strings.
    val groupUsers = intent.getSerializableExtra("groupUsers")
    if (groupUsers != null) {
      mGroupMembers = groupUsers as ArrayList<String>
    }
    mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
    selectedNotifyDataSetChanged()
  }

  private fun initViewModel() {
    mGroupViewModel = ViewModelProvider(this).get(CreateGroupViewModel::class.java)
    mContactViewModel = ViewModelProvider(this).get(FragmentContactViewModel::class.java)
    lifecycle.addObserver(mGroupViewModel)
    lifecycle.addObserver(mContactViewModel)
    mGroupViewModel.onStart()
    mContactViewModel.onStart()
  }

  override fun initListener() {
    registerLifeCycleObserver()

    ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
    root_create_group.setOnClickListener {
      EmoticonsKeyboardUtils.closeSoftKeyboard(this)
    }

    mContactAdapter.setOnItemCheckedChangeListener(object : ContactSelectAdapter.OnItemCheckedChangeListener {
      override fun onCheckedChanged(checkBox: CompoundButton?, contact: String, isChecked: Boolean) {
        // The adapter reports only an id, so the full ContactInfo is looked up in mContacts; first
        // throws if no contact there has that id.
        this@CreateMultiCallActivity.onCheckedChanged(checkBox, mContacts.first { it.userID == contact }, isChecked)
      }
    })

    sidebar.setOnTouchLetterChangeListener(object : ContactSideBar.OnTouchLetterChangeListener {
      override fun onLetterChange(letter: String) {
        // The section key is the character code of the letter; -1 means no row starts with it, so
        // the list does not move.
        val position = mContactAdapter.getPositionForSection(letter[0].code)
        if (position != -1) {
          verticalLayoutManager.scrollToPositionWithOffset(position, 0)
        }
      }
    })

    create_group_rvContacts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val viewPosition = verticalLayoutManager.findFirstVisibleItemPosition()
        // A negative position means no row is visible, for example while the list is empty.
        if (viewPosition >= 0) {
          // The sidebar highlight follows the first visible row, using the first character of that
          // contact's name spelling in upper case.
          val item = LeiaBoxUtils.getContactManager().getContactBaseInfo(mContactAdapter.getItem(viewPosition))
          val firstLetter = item.nameSpell.take(1)
          sidebar.setFocusLetter(firstLetter.toUpperCase(Locale.getDefault()))
        }
      }
    })

    create_group_search_clear_iv.setOnClickListener {
      create_group_search_et.setText("")
    }

    create_group_search_et.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        filterContacts(s.toString().toLowerCase(Locale.getDefault()))
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun afterTextChanged(s: Editable?) {
        if (create_group_search_et.text.isEmpty()) {
          create_group_search_clear_iv.visibility = View.GONE
        } else {
          create_group_search_clear_iv.visibility = View.VISIBLE
        }
      }
    })

    create_group_search_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(v?.windowToken, 0)
        }
        // Returning false leaves the action to the default handling after the keyboard is hidden.
        return false
      }
    })


    create_group_confirm_tv.setOnClickListener {
      // Confirming with nothing picked only shows a hint and keeps the screen open.
      if (selectedContacts.size == 0) {
        ToastUtils.show(getString(R.string.not_selected_hint))
        return@setOnClickListener
      }
      val intent = Intent()
      // The extra holds the chosen ContactInfo objects themselves, not just their ids.
      intent.putExtra("callUserIds", selectedContacts)
      setResult(Activity.RESULT_OK, intent)
      finish()
    }
  }

  private fun registerLifeCycleObserver() {
    mContactViewModel.contactLiveData.observe(this, object : Observer<ReqResult<ArrayList<ContactInfo>>> {
      override fun onChanged(result: ReqResult<ArrayList<ContactInfo>>?) {
        // A null result fails this test too, so it shows the retry skeleton.
        if (result?.status == 1) {
          // A successful result without data leaves the current list untouched and does not
          // refresh.
          if (null == result.data) return
          mContacts.clear()
          // Only contacts that belong to the group are offered
          for (contactInfo in result.data!!) {
            if (mGroupMembers.contains(contactInfo.userID)) {
              mContacts.add(contactInfo)
            }
          }
          refreshView()
        } else {
          mSkeletonLayout.showSkeletonRetry()
        }
      }
    })

    mContactViewModel.userStatusLiveData.observe(this, object : Observer<ReqResult<ArrayList<ContactInfo>>> {
      override fun onChanged(result: ReqResult<ArrayList<ContactInfo>>?) {
        // Status updates replace matching entries in mContacts; contacts that are not group
        // members find no match and are ignored.
        if (result?.status == 1) {
          XLog.i(TAG, "刷新联系人状态 %d", result.data?.size)
          if (null == result.data) return
          for (contactInfo in result.data!!) {
            updateContactsInfo(contactInfo)
          }
          refreshView()
        } else {
          ToastUtils.show(result?.errorMsg)
        }
      }
    })

    mGroupViewModel.groupLiveData.observe(this, Observer { result ->
      if (result.status == 1) {
        Navigator.navigateToChat(this, result.data!!.groupId, 1, 1, true)
      }
    })
  }

  override fun requestData() {
    // Only the first request fetches; if contacts are already held, the list is rebuilt from them
    // without a new call.
    if (mContacts.isEmpty()) {
      mContactViewModel.getContactList()
    } else {
      mContactAdapter.setList(mContacts.map { it.userID })
      notifyDataSetChanged()
    }
  }

  @SuppressLint("CheckResult")
  fun filterContacts(name: String) {
    // Example: typing "a" then "ab" gives seq 1 and 2; if the result for "a" arrives last, 1 != 2
    // and it is discarded.
    val seq = ++mFilterSeq
    // A copy of mContacts is passed, so the background filter sees a fixed snapshot even if a
    // status update replaces entries meanwhile.
    mGroupViewModel.filterContactsFromGroup(CreateGroupViewModel.Param.forName(name, ArrayList(mContacts)))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeWith(object : DefaultObserver<List<ContactInfo>>() {
          // Runs on the main thread; only the newest query's result replaces the list, while
          // selection state is kept in the adapter.
          override fun onNext(infos: List<ContactInfo>) {
            if (seq != mFilterSeq) return
            filterContacts.clear()
            filterContacts.addAll(infos)
            mContactAdapter.setList(filterContacts.map { it.userID })
            notifyDataSetChanged()
          }

          override fun onError(e: Throwable) {

          }

          override fun onComplete() {

          }
        })
  }

  override fun refreshView() {
    // With no group members left after filtering, the empty skeleton replaces the list.
    if (mContacts.size == 0) {
      mSkeletonLayout.showSkeletonEmpty(getString(R.string.contact_empty))
    } else {
      mContactAdapter.setList(mContacts.map { it.userID })
      if (isFirst) {
        isFirst = false

        // On the first load every listed contact starts out selected
        mContactAdapter.selectedContact.clear()
        mContactAdapter.selectedContact.addAll(mContacts.map { it.userID })
        notifyDataSetChanged()

        selectedContacts.clear()
        selectedContacts.addAll(mContacts)
        mContactSelectedAdapter.notifyDataSetChanged()
      } else {
        notifyDataSetChanged()
      }
      // Also refreshes the confirm button's count, for example "5/5" style text after select-all.
      selectedNotifyDataSetChanged()
      mSkeletonLayout.showSkeletonContent()
    }
  }

  // Matches by userID, not object identity, because status updates replace ContactInfo objects in
  // mContacts.
  private fun contain(contact: ContactInfo): Boolean {
    var isContain = false
    for (info in selectedContacts) {
      if (info.userID == contact.userID) {
        isContain = true
        break
      }
    }
    return isContain
  }

  // Removes every entry with that userID, so duplicates cannot linger in the selection.
  private fun remove(contact: ContactInfo) {
    val it = selectedContacts.iterator()
    while (it.hasNext()) {
      val contactInfo = it.next()
      if (contactInfo.userID == contact.userID) {
        it.remove()
      }
    }
  }

  fun onCheckedChanged(checkBox: CompoundButton?, contact: ContactInfo, isChecked: Boolean) {
    // The contain checks make repeated or stale check events no-ops, so one id is never added
    // twice or removed when absent.
    if (isChecked && !contain(contact)) {
      // Example: with five already selected, ticking a sixth unticks its box again and shows a
      // toast, and the selection stays at five.
      if (selectedContacts.size >= 5) {
        checkBox?.isChecked = false
        ToastUtils.show(resources.getString(R.string.selected_count_out))
        return
      }
      selectedContacts.add(contact)
      mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
      selectedNotifyDataSetChanged()
    } else if (!isChecked && contain(contact)) {
      remove(contact)
      mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
      selectedNotifyDataSetChanged()
    }
  }

  private fun notifyDataSetChanged() {
    mContactAdapter.notifyDataSetChanged()
  }

  private fun selectedNotifyDataSetChanged() {
    // Formats the selected count and the fixed maximum of five into the confirm button text.
    create_group_confirm_tv.text = String.format(resources.getString(R.string.selected_count_confirm), selectedContacts.size, 5)
    // A new list is built each time, so the list adapter holds a fresh copy of the ids rather than
    // a live view of selectedContacts.
    mContactAdapter.selectedContact = ArrayList(selectedContacts.map { it.userID })
    mContactSelectedAdapter.setList(selectedContacts.map { it.userID })
  }

  private fun updateContactsInfo(info: EntityOuterClass.Entity.ContactInfo) {
    // Replaces the first contact with the same userID at the same index, so list order is kept.
    for (ContactInfo in mContacts) {
      if (ContactInfo.userID == info.userID) {
        val index = mContacts.indexOf(ContactInfo)
        mContacts.remove(ContactInfo)
        mContacts.add(index, info)
        // The break is required: removing and inserting while the for loop iterates would make its
        // next step throw ConcurrentModificationException.
        break
      }
    }
  }
}
