/*
 * Shows a group's members in a list, filters them with a search field, and opens screens for
 * inviting or removing members. initView must build the adapter before initData sets its creator
 * flag, and initData must create the status observer before any call to registerLifeCycleObserver.
 * requestData loads the members on a background thread, puts them in the adapter and calls
 * refreshView. refreshView asks for each member's status, and the answers come back on the
 * "contact_status" bus and patch matching rows. Invite and kick-out picks return through
 * onActivityResult, and a successful result on the "group_invite" or "group_kickout" bus reloads
 * the members.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.GroupMemberWithoutSlideRemoveAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ChatDetailViewModel
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.SelectPicPopupWindow
import com.cysavan.presentation.ui.widget.editText.SearchEditText
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.widget.MediumBoldTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupMemberActivity : BaseActivity() {

    /**
     * Each of the three view models is created on first access and scoped to this activity. This
     * one answers the creator check and the group name, and sends invites and kick-outs.
     */
    private val mViewModel: ChatDetailViewModel by lazy {
        ViewModelProvider(this)[ChatDetailViewModel::class.java]
    }

    private val mGroupViewModel: SearchViewModel by lazy {
        ViewModelProvider(this)[SearchViewModel::class.java]
    }

    private val mFragmentAddressViewModel: ContactViewModel by lazy {
        ViewModelProvider(this)[ContactViewModel::class.java]
    }

    override var TAG: String = GroupMemberActivity::class.java.simpleName

    private lateinit var verticalLayoutManager: LinearLayoutManager

    /**
     * Read from the "type" intent extra, with 0 when the extra is absent.
     */
    internal var type: Int = 0

    internal lateinit var mContactAdapter: GroupMemberWithoutSlideRemoveAdapter

    internal var groupId: String? = null

    /**
     * The full member list, which requestData swaps for a new list. When not searching, its
     * positions match the adapter rows, and updateContactInfo relies on that.
     */
    internal var mGroupMembers: MutableList<EntityOuterClass.Entity.ContactBaseInfo> = ArrayList()

    /**
     * The matches from the latest search that was still current on arrival. While searching, their
     * positions match the adapter rows.
     */
    private var mFilterMembers: MutableList<EntityOuterClass.Entity.ContactBaseInfo> = ArrayList()

    private var isCreator = false

    override fun getLayoutId(): Int = R.layout.activity_group_members

    /**
     * The view models are tied to the activity lifecycle and also started at once. mContactAdapter
     * must already exist here, or the lateinit access throws.
     */
    override fun initData() {
        lifecycle.addObserver(mViewModel)
        lifecycle.addObserver(mGroupViewModel)
        lifecycle.addObserver(mFragmentAddressViewModel)
        mViewModel.onStart()
        mGroupViewModel.onStart()
        mFragmentAddressViewModel.onStart()
        mUserStatusDataObserver = UserStatusDataObserver()
        type = intent.getIntExtra("type", 0)
        groupId = intent.getStringExtra("id")
        // Without an "id" extra, the creator flag stays false and the title is not set here.
        groupId?.let {
            isCreator = mViewModel.isGroupCreator(it)
            mContactAdapter.setIsCreator(isCreator)
            val tvName = findViewById<MediumBoldTextView>(R.id.tvToolbarTitle)
            tvName.text = LeiaBoxUtils.getGroupManager().getGroupInfo(it).name
        }
    }

    override fun initListener() {
        registerLifeCycleObserver()

        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

        findViewById<SearchEditText>(R.id.et_search).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The text is assumed non-null.
                val keywords =
                    findViewById<SearchEditText>(R.id.et_search).text!!
                // Clearing the field restores the full list: the rows are dropped, the highlight
                // string is reset and mGroupMembers is added back. isSearching becomes false, so
                // status updates patch the full list again.
                if (keywords.isEmpty()) {
                    mContactAdapter.data.clear()
                    mContactAdapter.setInputStr("")
                    mContactAdapter.addData(mGroupMembers)
                    isSearching = false
                    refreshView()
                } else {
                    isSearching = true
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // onTextChanged runs before afterTextChanged. Each non-empty edit starts a filter with
            // the lowercased text, so "Ann" searches for "ann".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrEmpty()) {
                    isSearching = true
                    filterContacts(s.toString().lowercase(Locale.getDefault()))
                }
            }
        })

        // Either a hardware Enter press or the keyboard's search action hides the soft keyboard.
        findViewById<SearchEditText>(R.id.et_search).setOnEditorActionListener { v, action, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) || action == EditorInfo.IME_ACTION_SEARCH) {
                (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    v.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
            // Returning false leaves the event unconsumed, so default handling still runs.
            return@setOnEditorActionListener false
        }

        mContactAdapter.setRemoveListener(object : GroupMemberWithoutSlideRemoveAdapter.RemoveListener {

            // The user id passed here is not acted on.
            override fun onClick(userId: String) {
                groupId?.let { }
            }

        })

        findViewById<HiAlphaImageButton>(R.id.ivToolbarEnd).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                showPop(v)
            }

        })

        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Sends the current member ids with request code 4444, whose answer is handled in
                // onActivityResult.
                Navigator.navigateToAddMembers(this@GroupMemberActivity, mGroupMembers.map { it.userId } as MutableList<String>, 4444)
            }

        })
    }

    internal lateinit var selectPop: SelectPicPopupWindow

    private var isSearching = false

    /**
     * Called from initListener and from onResume, and undone in onPause, so bus events reach the
     * screen only while it is resumed.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("contact_status").observe(this, mUserStatusDataObserver)
        LiveDataBus.get("group_invite").observe(this, mGroupInviteObserver)
        LiveDataBus.get("group_kickout").observe(this, mGroupKickoutObserver)
    }

    private fun showPop(v: View?) {
        // The popup is built once and reused; its two labels are set again on every show.
        if (!this::selectPop.isInitialized) {
            selectPop = SelectPicPopupWindow(this, object : SelectPicPopupWindow.CallBack {

                override fun onClickFirst() {
                    Navigator.navigateToAddMembers(this@GroupMemberActivity, mGroupMembers.map { it.userId } as MutableList<String>, 4444)
                }

                override fun onClickSecond() {
                    // Request code 5555 marks the kick-out picker's answer in onActivityResult.
                    Navigator.navigateToKickOutMembers(this@GroupMemberActivity, mGroupMembers.map { it.userId } as MutableList<String>, 5555)
                }

                override fun onClickCancel() {

                }

            })
        }

        selectPop.setFirstText(getString(R.string.add_members))

        selectPop.setSecondText(getString(R.string.kickout_members))

        selectPop.showPopupWindow(v)
    }

    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("contact_status").removeObserver(mUserStatusDataObserver)
        LiveDataBus.get("group_invite").removeObserver(mGroupInviteObserver)
        LiveDataBus.get("group_kickout").removeObserver(mGroupKickoutObserver)
    }

    private lateinit var mUserStatusDataObserver: UserStatusDataObserver

    /**
     * Status 1 means the update carries data. Any other status shows its error message as a toast.
     */
    inner class UserStatusDataObserver :
        Observer<ReqResult<ArrayList<EntityOuterClass.Entity.ContactBaseInfo>>> {

        override fun onChanged(result: ReqResult<ArrayList<EntityOuterClass.Entity.ContactBaseInfo>>) {
            if (result.status == 1) {
                result.data?.let {
                    updateContactInfo(it)
                }
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }
    }

    /**
     * Matches rows by userId in whichever list the adapter is showing, then uses that index as the
     * adapter position. For example, with members [a, b, c] and an update for b, index 1 is
     * replaced in both. Users not in the list are skipped.
     */
    private fun updateContactInfo(data: ArrayList<EntityOuterClass.Entity.ContactBaseInfo>) {
        if (isSearching) {
            for (baseInfo in data) {
                val index = mFilterMembers.indexOfFirst {
                    it.userId == baseInfo.userId
                }
                if (index != -1) {
                    mFilterMembers[index] = baseInfo
                    mContactAdapter.setData(index, baseInfo)
                }
            }
        } else {
            for (baseInfo in data) {
                val index = mGroupMembers.indexOfFirst {
                    it.userId == baseInfo.userId
                }
                if (index != -1) {
                    mGroupMembers[index] = baseInfo
                    mContactAdapter.setData(index, baseInfo)
                }
            }
        }
    }

    /**
     * The filter runs on the io scheduler over the full member list, and results are delivered on
     * the main thread. Errors and completion cause no change on screen.
     */
    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        val param = SearchViewModel.GroupParam.forName(name, mGroupMembers)
        mGroupViewModel.filterContactsFromGroup(param)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DefaultObserver<List<EntityOuterClass.Entity.ContactBaseInfo>>() {
                override fun onComplete() {

                }

                override fun onNext(list: List<EntityOuterClass.Entity.ContactBaseInfo>) {
                    // Drops a stale result: if "an" is typed and then "ann", the late "an" answer
                    // no longer equals the field text and is ignored.
                    if (findViewById<SearchEditText>(R.id.et_search).text.toString().lowercase(Locale.getDefault()) != name) return
                    mFilterMembers.clear()
                    mFilterMembers.addAll(list)
                    // Adapter rows are replaced by the matches. The query is passed on as the
                    // highlight string.
                    mContactAdapter.data.clear()
                    mContactAdapter.setInputStr(name)
                    mContactAdapter.addData(mFilterMembers)
                    refreshView()
                    // An empty match list still clears the rows, and a no-result toast is shown.
                    if (mFilterMembers.isEmpty()) {
                        ToastUtils.show(R.string.label_search_no_result)
                    }
                }

                override fun onError(e: Throwable) {
                }

            })

    }

    override fun initView() {
        // The image loader is built from the application context obtained from LeiaBoxUtils.
        mContactAdapter = GroupMemberWithoutSlideRemoveAdapter(HiGlideApp.with(LeiaBoxUtils.getContext()))
        verticalLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_contact).layoutManager = verticalLayoutManager
        findViewById<RecyclerView>(R.id.rv_contact).adapter = mContactAdapter
        findViewById<RecyclerView>(R.id.rv_contact).setHasFixedSize(true)
    }

    /**
     * Both request codes act only on RESULT_OK, a non-empty "inviteUserIds" list and a known
     * groupId. Any exception while reading the extras is logged and the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                4444 -> {
                    data?.let {
                        try {
                            val list = it.getStringArrayListExtra("inviteUserIds")
                            list?.let {
                                if (list.size > 0 && groupId != null) {
                                    XLog.i(TAG, "addMemberContactIds.size= %d", list.size)
                                    mViewModel.inviteUserJoinGroup(groupId!!, list.toTypedArray())
                                }
                            }
                        } catch (e: Exception) {
                            XLog.e(TAG, "Intent parse error!!")
                        }
                    }
                }

                5555 -> {
                    data?.let {
                        try {
                            // The kick-out picker returns its ids under the same "inviteUserIds"
                            // key as the invite picker.
                            val list = it.getStringArrayListExtra("inviteUserIds")
                            list?.let {
                                if (list.size > 0 && groupId != null) {
                                    XLog.i(TAG, "kickoutContactIds.size= %d", list.size)
                                    mViewModel.kickOutUserFromGroup(groupId!!, list.toTypedArray())
                                }
                            }
                        } catch (e: Exception) {
                            XLog.e(TAG, "Intent parse error!!")
                        }
                    }
                }
            }
        }
    }

    /**
     * Back press behaves like the toolbar navigation button, returning RESULT_OK with an empty
     * intent.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter from the list view when the screen is destroyed.
        findViewById<RecyclerView>(R.id.rv_contact).adapter = null
    }

    /**
     * Bus observers are removed here and added back in onResume.
     */
    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    override fun onResume() {
        super.onResume()
        groupId?.let {
            // The title is read again on every resume, replacing the value set in initData.
            findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text = mViewModel.getGroupName(it)
        }
        registerLifeCycleObserver()
    }

    /**
     * Runs in the view model's scope on the IO dispatcher. The query carries a default parent
     * segment and the group id.
     */
    override fun requestData() {
        mViewModel.viewModelScope.launch(Dispatchers.IO) {
            val param = EntityOuterClass.Entity.ContactParam.newBuilder()
                .setParent(EntityOuterClass.Entity.BaseSeg.getDefaultInstance())
                .setGroupId(groupId)
                .build()
            val data = LeiaBoxUtils.getContactManager().findContactsInGroup(param)
            // An empty result leaves the current list and rows unchanged. Otherwise the update
            // switches to the main thread before touching the adapter.
            if (data.isNotEmpty()) withContext(Dispatchers.Main) {
                // A new list is assigned rather than clearing the old one.
                mGroupMembers = mutableListOf()
                for (entity in data) {
                    mGroupMembers.add(entity.baseInfo)
                }
                // The fresh members replace the rows the adapter held.
                mContactAdapter.setList(mGroupMembers)
                refreshView()
            }
        }
    }

    /**
     * Requests statuses for every member, with answers arriving on "contact_status". An empty
     * member list skips both the request and the redraw.
     */
    override fun refreshView() {
        if (mGroupMembers.isNotEmpty()) {
            LeiaBoxUtils.getUserStatusManager().requestUserStatus(mGroupMembers.map { it.userId }.toTypedArray())
            mContactAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Both bus observers are created lazily on first registration.
     */
    private val mGroupInviteObserver: GroupInviteObserver by lazy { GroupInviteObserver() }

    private val mGroupKickoutObserver: GroupKickoutObserver by lazy { GroupKickoutObserver() }

    inner class GroupInviteObserver : Observer<Boolean> {
        /**
         * Success reloads the members from requestData; false is ignored.
         */
        override fun onChanged(success: Boolean) {
            if (success) {
                requestData()
            }
        }
    }

    inner class GroupKickoutObserver : Observer<Boolean> {
        /**
         * Success reloads the members and confirms with a toast; failure only shows a toast.
         */
        override fun onChanged(success: Boolean) {
            if (success) {
                requestData()
                ToastUtils.show(getString(R.string.kickout_success))
            } else {
                ToastUtils.show(getString(R.string.kickout_failed))
            }
        }
    }

}
