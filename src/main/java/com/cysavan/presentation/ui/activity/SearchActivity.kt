/*
 * Drives a search screen that works in two modes, chosen by the "intentAction" extra. When the
 * extra is not "actionAddContact", every text change filters local contacts and corps through
 * SearchViewModel's Rx streams. Results go into mFilterBaseContacts and mFilterCorps and their
 * adapters, then refreshView picks which sections or the empty state to show. When the extra is
 * "actionAddContact", the IME search action instead calls searchExternalContact. The outcome is
 * handled by AcrossCorpRequestSearchInviteObserver on the "across_corp_request_search_invite" bus
 * key, which is observed from initListener and onResume and removed in onPause.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.transition.Transition
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ExternalContactInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.MatchContactBaseInfoItem
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.SearchAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.fragment.AddressBookFragment
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.dialog.CommonTipsDialog
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivity : BaseActivity() {

    override var TAG: String = "SearchActivity"


    /**
     * A single lazy instance, so that register and unregister pass the same observer object, which
     * removeObserver needs in order to match it.
     */
    private val mAcrossCorpRequestSearchInviteObserver by lazy {
        AcrossCorpRequestSearchInviteObserver()
    }

    /**
     * isSelf picks which tip string is shown, and part of that string is coloured with
     * color_accent. The string resources must be at least 8 characters (self) or 10 characters
     * (added) long, or setSpan throws.
     */
    private fun showErrorDialog(isSelf: Boolean) {
        val contentDialog = CommonTipsDialog(this, "", "")
        if (isSelf) { //添加的是自己
            val result = resources.getString(R.string.tips_add_self)
            val what1 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_accent))
            val stringBuilder = SpannableStringBuilder(result).apply {
                // Start 6 and end 8, with the end exclusive, colour the characters at indices 6
                // and 7.
                setSpan(what1, 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            contentDialog.showNow()
            contentDialog.setUpdate_content(stringBuilder)
        } else { //已经添加过
            val result = resources.getString(R.string.tips_added)
            val what1 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_accent))
            val stringBuilder = SpannableStringBuilder(result).apply {
                // Colours indices 6 to 9, four characters, because the end index 10 is exclusive.
                setSpan(what1, 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            contentDialog.showNow()
            contentDialog.setUpdate_content(stringBuilder)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }


    /**
     * Runs from initListener and again from every onResume, so it can run twice before the first
     * onPause. Delivery follows this activity's lifecycle.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("across_corp_request_search_invite")
                .observe(this, mAcrossCorpRequestSearchInviteObserver)
    }

    /**
     * Removed in onPause, so results posted on the bus while the screen is paused are not handled
     * by this observer.
     */
    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("across_corp_request_search_invite")
                .removeObserver(mAcrossCorpRequestSearchInviteObserver)
    }

    /**
     * Created on first access, which is initData, and scoped to this activity by
     * ViewModelProvider.
     */
    internal val mViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    private lateinit var mSkeletonLayout: SkeletonLayout
    private lateinit var mSearchAdapter: SearchAdapter<Any>
    private lateinit var mSearchCorpAdapter: SearchAdapter<Any>
    /**
     * Hold the latest filter results. mFilterBaseContacts is also handed to the "more contacts"
     * screen.
     */
    private var mFilterBaseContacts = arrayListOf<MatchContactBaseInfoItem>()
    private var mFilterCorps = arrayListOf<CorpInfo>()
    /**
     * Becomes null when the extra is absent. Null behaves like any value other than
     * "actionAddContact": it gets the search hint and live filtering, and it takes the
     * non-address-book branch of refreshView.
     */
    private var mIntentAction: String? = ""

    override fun initView() {
        mIntentAction = intent?.getStringExtra("intentAction")
        if (mIntentAction == "actionAddContact") {
            search_et.hint = getString(R.string.add_contact_hint)
        } else {
            search_et.hint = getString(R.string.search_contact_hint)
        }
        // The skeleton is added on top of the search content and later switches between the empty
        // background and the content.
        mSkeletonLayout = SkeletonLayout(this)
        fl_search_content.addView(mSkeletonLayout)
        mSkeletonLayout.setEmptyBg(R.drawable.bg_empty_search)

        search_contact_rv.layoutManager = VerticalLayoutManager(this)
        mSearchAdapter = SearchAdapter()
        search_contact_rv.adapter = mSearchAdapter

        search_collaboration_rv.layoutManager = VerticalLayoutManager(this)
        mSearchCorpAdapter = SearchAdapter()
        search_collaboration_rv.adapter = mSearchCorpAdapter
        // compoundDrawablePadding is in pixels, so this is 8 px whatever the screen density.
        tv_more_contact.compoundDrawablePadding = 8
    }

    override fun initData() {
        // The view model is registered as a lifecycle observer and then started, so it is ready
        // before any filter call from the listeners.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        tv_cancel.setOnClickListener(NavigationFinishClickListener(this))
        // Passes the raw text, not lowercased, plus the current filtered list, which may be longer
        // than what this screen shows.
        tv_more_contact.setOnClickListener {
            Navigator.navigateAddContactToSearchMore(this, search_et.text.toString(), mFilterBaseContacts)
        }
        root_search.setOnClickListener {
            EmoticonsKeyboardUtils.closeSoftKeyboard(this)
        }

        // Guards against the -1 "no position" value. The adapter's items can be either type, and
        // each type opens its own screen. Items of any other type are ignored.
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == -1) return@setOnItemClickListener

            val itemData = adapter.data[position]
            if (itemData is MatchContactBaseInfoItem) {
                val userId = itemData.matchContact.userId
                Navigator.navigateContactToDetail(this, userId)
            } else if (itemData is ExternalContactInfo) {
                Navigator.navigateToAddContactInfo(this, itemData)
            }
        }
        mSearchCorpAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == -1) return@setOnItemClickListener

            // The cast relies on this adapter only ever receiving CorpInfo lists from
            // filterContacts.
            val itemData = adapter.data[position] as CorpInfo
            Navigator.navigateToCollaborationDetail(this, itemData)
        }

        search_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Filters on every keystroke, lowercased with the default locale, so "Ann" is searched
            // as "ann". In add-contact mode nothing happens here, and the search runs only on the
            // IME action.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (mIntentAction != "actionAddContact") {
                    filterContacts(s.toString().lowercase(Locale.getDefault()))
                }
            }

            // Hides both result sections whenever the field ends up empty, which also covers
            // add-contact mode, where filterContacts("") is never called.
            override fun afterTextChanged(s: Editable?) {
                if (search_et.text!!.isEmpty()) {
                    ll_contact.visibility = View.GONE
                    ll_corp.visibility = View.GONE
                }
            }

        })
        // Returning false leaves the event unconsumed, so the editor's default action handling
        // still runs.
        search_et.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
                if (mIntentAction == "actionAddContact") {
                    // The remote search result does not come back here. It arrives through the bus
                    // observer registered above.
                    mViewModel.searchExternalContact(search_et.text.toString().lowercase(Locale.getDefault()))
                } else {
                    filterContacts(search_et.text.toString().lowercase(Locale.getDefault()))
                }
            }
            false
        }
        // This is null when there is no shared-element enter transition, and then focus is not
        // requested here. Otherwise focus is posted after the transition ends, and the listener
        // removes itself so this runs once.
        val shareElementEnterTransition = window.sharedElementEnterTransition
        shareElementEnterTransition?.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition?) {
                transition?.removeListener(this)
                search_et.post {
                    search_et.requestFocus()
                }
            }

            override fun onTransitionCancel(transition: Transition?) {

            }

            override fun onTransitionPause(transition: Transition?) {

            }

            override fun onTransitionResume(transition: Transition?) {

            }

            override fun onTransitionStart(transition: Transition?) {

            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        super.onPause()
        //销毁监听
        unregisterLifeCycleObserver()
    }

    override fun onResume() {
        super.onResume()
        //监听
        registerLifeCycleObserver()
    }

    /**
     * An empty name clears both lists and adapters and refreshes at once. Otherwise the coroutine
     * only builds and subscribes the Rx chains. The filtering is subscribed on Schedulers.io() and
     * observed on the main thread.
     */
    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        if (name.isEmpty()) {
            mFilterBaseContacts.clear()
            mFilterCorps.clear()
            mSearchAdapter.data.clear()
            mSearchCorpAdapter.data.clear()
            mSearchAdapter.setInputStr("")
            mSearchAdapter.notifyDataSetChanged()
            mSearchCorpAdapter.notifyDataSetChanged()
            refreshView()
        } else {
            launch(Dispatchers.IO) {
                withContext(Dispatchers.Unconfined) {
                    // In the all-corps case, contacts are filtered by name alone and corps are
                    // filtered against mAllCorpList. In the other case, only contacts are
                    // filtered, against the current fragment's list, so mFilterCorps and the corp
                    // adapter keep whatever they held before.
                    if (AddressBookFragment.isCurAllCorpList) {
                        mViewModel.filterContacts(SearchViewModel.Param.forName(name) as SearchViewModel.Param<MatchContactBaseInfoItem>)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribeWith(object : DefaultObserver<List<MatchContactBaseInfoItem>>() {
                                    override fun onNext(strings: List<MatchContactBaseInfoItem>) {
                                        runOnUiThread {
                                            // Drops stale results. If "an" and then "ann" are
                                            // typed quickly, a result for "an" that arrives after
                                            // the field reads "ann" fails this check and is
                                            // ignored.
                                            if (search_et.text.toString().lowercase(Locale.getDefault()) != name) {
                                                return@runOnUiThread
                                            }
                                            XLog.e(TAG, "filterContacts")
                                            mFilterBaseContacts.clear()
                                            mFilterBaseContacts.addAll(strings)
                                            mSearchAdapter.setInputStr(name)
                                            mSearchAdapter.setList(mFilterBaseContacts)
                                            runOnUiThread {
                                                refreshView()
                                            }
                                        }
                                    }

                                    // An error leaves the lists and views exactly as they were.
                                    override fun onError(e: Throwable) {

                                    }

                                    override fun onComplete() {}
                                })
                        // Corp results are not given setInputStr, unlike the contact adapter.
                        mViewModel.filterCorps(SearchViewModel.Param.forName(name, AddressBookFragment.mAllCorpList) as SearchViewModel.Param<CorpInfo>).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io()).subscribeWith(object : DefaultObserver<List<CorpInfo>>() {
                                    override fun onNext(strings: List<CorpInfo>) {
                                        runOnUiThread {
                                            if (search_et.text.toString().lowercase(Locale.getDefault()) != name) {
                                                return@runOnUiThread
                                            }
                                            mFilterCorps.clear()
                                            mFilterCorps.addAll(strings)
                                            mSearchCorpAdapter.setList(mFilterCorps)
                                            runOnUiThread {
                                                refreshView()
                                            }
                                        }
                                    }

                                    override fun onError(e: Throwable) {

                                    }

                                    override fun onComplete() {}
                                })
                    } else {
                        // Each entry is converted through the contact manager into base info
                        // before it is filtered by name.
                        val contactList = AddressBookFragment.mCurFragmentAllContactList.map {
                            LeiaBoxUtils.getContactManager().getContactBaseInfo(it)
                        }
                        mViewModel.filterContacts(SearchViewModel.Param.forName(name, contactList) as SearchViewModel.Param<MatchContactBaseInfoItem>).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io()).subscribeWith(object : DefaultObserver<List<MatchContactBaseInfoItem>>() {
                                    override fun onNext(strings: List<MatchContactBaseInfoItem>) {
                                        runOnUiThread {
                                            // Same stale-result check as in the all-corps branch.
                                            if (search_et.text.toString().lowercase(Locale.getDefault()) != name) {
                                                return@runOnUiThread
                                            }
                                            mFilterBaseContacts.clear()
                                            mFilterBaseContacts.addAll(strings)
                                            mSearchAdapter.setInputStr(name)
                                            mSearchAdapter.setList(mFilterBaseContacts)
                                            runOnUiThread {
                                                refreshView()
                                            }
                                        }
                                    }

                                    override fun onError(e: Throwable) {

                                    }

                                    override fun onComplete() {}
                                })
                    }
                }
            }

        }
    }

    /**
     * In "actionAddressBook" mode, the empty state appears only when both adapters are empty, and
     * otherwise each section shows if it has items. In any other mode, only the corp count
     * decides: with mIntentAction null, 5 contacts and 0 corps, the empty skeleton is shown.
     */
    override fun refreshView() {
        if (mIntentAction == "actionAddressBook") {
            if (mSearchCorpAdapter.itemCount == 0 && mSearchAdapter.itemCount == 0) {
                ll_contact.visibility = View.GONE
                ll_corp.visibility = View.GONE
                mSkeletonLayout.showSkeletonEmpty(getString(R.string.label_search_no_result))
            } else {
                //联系人
                if (mSearchAdapter.data.isEmpty()) {
                    ll_contact.visibility = View.GONE
                } else {
                    ll_contact.visibility = View.VISIBLE
                    // For example, 4 contacts show the "more" link, while 3 or fewer hide it.
                    if (mSearchAdapter.itemCount > 3) {
                        tv_more_contact.visibility = View.VISIBLE
                    } else {
                        tv_more_contact.visibility = View.GONE
                    }
                }
                //工作组
                if (mSearchCorpAdapter.itemCount == 0) {
                    ll_corp.visibility = View.GONE
                } else {
                    ll_corp.visibility = View.VISIBLE
                }
                mSkeletonLayout.showSkeletonContent()
            }
        } else {
            if (mSearchCorpAdapter.itemCount == 0) {
                mSkeletonLayout.showSkeletonEmpty(getString(R.string.label_search_no_result))
            } else {
                if (mSearchAdapter.itemCount > 0) {
                    ll_contact.visibility = View.VISIBLE
                } else {
                    ll_contact.visibility = View.GONE
                }
                mSkeletonLayout.showSkeletonContent()
            }
        }
    }

    /**
     * With status 1 and non-null data, a contact already added brings up the "added" dialog, and
     * any other contact opens the add screen and closes this one. With status 1 and null data,
     * nothing happens.
     */
    inner class AcrossCorpRequestSearchInviteObserver : Observer<ReqResult<ExternalContactInfo>> {
        override fun onChanged(result: ReqResult<ExternalContactInfo>?) {
            result?.let {
                if (it.status == 1) {
                    it.data?.let { contactInfo ->
                        if (contactInfo.isAdded) { //已经好友了
                            showErrorDialog(false)
                        } else { //跳转添加
                            Navigator.navigateToAddContactInfo(this@SearchActivity, contactInfo)
                            finish()
                        }
                    }
                } else {
                    // An error message that starts with 21009 gets the isSelf dialog. Any other
                    // message, even an empty one, is shown as a toast.
                    if (it.errorMsg.isNotEmpty() && it.errorMsg.startsWith(21009.toString())) {
                        showErrorDialog(true)
                    } else {
                        ToastUtils.show(it.errorMsg)
                    }
                }
            }
        }
    }


}
