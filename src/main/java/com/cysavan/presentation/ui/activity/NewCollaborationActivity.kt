/*
 * Shows the list of collaboration invites and shares, keeps it in step with results posted on
 * LiveDataBus, and tracks which entries the user has read. onStart shows the skeleton loader and
 * asks the view model for the list. The observer set up in registerLifeCycleObserver copies a
 * successful result into mInviteList and the adapter, and refreshView then picks the empty or
 * content state. Invite notifications patch a single row through updateStatus. Read state is
 * stored through SpUtilNewCorp per MainActivity.selfUserId, under keys of the form inviteId_status
 * for invites and shareId for shares.
 */
package com.cysavan.presentation.ui.activity

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.baoyz.widget.PullRefreshLayout
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteDynamicDetailInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteNotifyInfo
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.NewCollaborationAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SpUtilNewCorp
import kotlinx.android.synthetic.main.activity_new_collaboration.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewCollaborationActivity : BaseActivity(), PullRefreshLayout.OnRefreshListener {

    override fun getLayoutId(): Int = R.layout.activity_new_collaboration

    override var TAG: String = "NewCollaborationActivity"

    /**
     * Created in initView; any use before that throws because the field is lateinit.
     */
    private lateinit var mSkeletonLayout: SkeletonLayout

    /**
     * Also assigned in initView, so initListener and the bus observers depend on initView having
     * run first.
     */
    private lateinit var mCollaborationAdapter: NewCollaborationAdapter

    private val mViewModel: ContactViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }

    /**
     * Holds the last non-empty successful list; refreshView builds the read keys from this list.
     */
    var mInviteList = ArrayList<InviteDynamicDetailInfo>()


    private fun registerLifeCycleObserver() {
        LiveDataBus.get("across_corp_request_invite_list").observe(
            this,
            Observer<ReqResult<MutableList<InviteDynamicDetailInfo>>> {
                // Stops the pull-to-refresh spinner on every result, whether it succeeded or
                // failed.
                swipe_contact.setRefreshing(false)
                if (it?.status != 1) {
                    ToastUtils.show(it?.errorMsg)
                } else {
                    // A null or empty list leaves mInviteList and the adapter unchanged, so
                    // earlier rows stay on screen; refreshView still runs afterwards.
                    when {
                        it.data != null && it.data!!.isNotEmpty() -> {
                            mInviteList.clear()
                            mInviteList.addAll(it.data!!)
                            mCollaborationAdapter.setList(mInviteList)
                        }
                    }
                }
                refreshView()
            })

        // Handles a change to one invite. A failed result shows its error, and a successful one
        // without data only refreshes the view.
        LiveDataBus.get("across_corp_invite_notify").observe(this, Observer<ReqResult<InviteNotifyInfo>> {
            if (it?.status != 1) {
                ToastUtils.show(it?.errorMsg)
            } else if (it.data != null) {
                val info = it.data!!
                updateStatus(info.type, info.inviteId)
            }
            refreshView()
        })
    }

    /**
     * Finds the row whose inviteId matches and replaces it with a rebuilt copy whose status
     * follows the notify type. Type 2 gives status 1, type 3 gives status 2, and any other type
     * sets no status. For example, type 3 for inviteId 42 yields status 2 and saves the key 42_2.
     * If no row matches, the whole list is requested again.
     */
    private fun updateStatus(type: Int, inviteId: Int) {
        var index = mCollaborationAdapter.data.indexOfFirst { info ->
            info.inviteInfo.inviteId == inviteId
        }
        if (index != -1) {
            var info = mCollaborationAdapter.data[index].inviteInfo
            // Protobuf messages are immutable, so the row is rebuilt field by field through
            // builders rather than edited in place.
            val detail = InviteDynamicDetailInfo.newBuilder()
            val inviteInfo = InviteInfo.newBuilder()
            inviteInfo.setAvatarUrl(info.avatarUrl)
            inviteInfo.setCorpId(info.corpId)
            inviteInfo.addAllOwnerOrgList(info.ownerOrgListList)
            inviteInfo.setEmail(info.email)
            inviteInfo.setInviteId(info.inviteId)
            inviteInfo.setName(info.name)
            inviteInfo.setPosition(info.position)
            inviteInfo.setSource(info.source)
            inviteInfo.setSensitiveCorpName(info.sensitiveCorpName)
            inviteInfo.setSensitiveMobile(info.sensitiveMobile)
            inviteInfo.userId= info.userId
            when (type) {
                2 -> {
                    inviteInfo.status = 1
                }
                3 -> {
                    inviteInfo.status = 2
                }

            }
            detail.setInviteInfo(inviteInfo.build())
            mCollaborationAdapter.setData(index, detail.build())

            // The key for the new status is saved off the main thread with read state false, so it
            // does not match any key stored as read under the old status.
            val list: ArrayList<String> = ArrayList()
            list.add(inviteInfo.inviteId.toString() + "_" + inviteInfo.status)
            CoroutineScope(Dispatchers.IO).launch {
                SpUtilNewCorp.getInstance(this@NewCollaborationActivity)
                    .setNewCorpReadedState(false, list, MainActivity.selfUserId)
            }
        } else {
            mViewModel.requestInviteList()
        }
    }

    override fun initData() {
        // addObserver requires mViewModel to be a LifecycleObserver; from then on it receives this
        // activity's lifecycle events.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        tvToolbarTitle.setText(R.string.new_collaboration)
    }


    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        swipe_contact.setOnRefreshListener(this)

        mCollaborationAdapter.setOnItemClickListener { adapter, _, position ->
            if (position == -1) {
                return@setOnItemClickListener
            }
            val info = adapter.data[position] as InviteDynamicDetailInfo

            // Type 0 rows are invites. Every other type is handled as a share and opens the detail
            // of the shared user.
            if (info.type == 0) {
                if (info.inviteInfo.status == 1) { //已经成为联系人，查看详情
                    Navigator.navigateContactToDetail(
                        this@NewCollaborationActivity,
                        info.inviteInfo.userId
                    )
                } else {
                    Navigator.navigateToAddContactInfo(
                        this@NewCollaborationActivity,
                        info.inviteInfo
                    )
                }
            } else {
                val contactInfo =
                    LeiaBoxUtils.getContactManager().getContactBaseInfo(info.shareInfo.shareUserId)
                // If the sharing user is not a known contact, an empty name is passed instead of
                // null.
                val contactName = contactInfo?.name ?: ""
                Navigator.navigateContactToDetail(
                    this@NewCollaborationActivity,
                    info.shareInfo.userId,
                    contactName
                )
            }

        }
    }

    override fun initView() {
        mSkeletonLayout = SkeletonLayout(this)
        fl_newCorp.addView(mSkeletonLayout)
        mSkeletonLayout.setEmptyBg(R.drawable.bg_empty_corp)

        mCollaborationAdapter = NewCollaborationAdapter()
        rv_contact.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_contact.adapter = mCollaborationAdapter
    }

    override fun onRefresh() {
        mViewModel.requestInviteList()
    }

    /**
     * Each time the screen becomes visible, it shows the loader and reloads the list.
     */
    override fun onStart() {
        super.onStart()
        mSkeletonLayout.showSkeletonLoading()
        mViewModel.requestInviteList()
    }

    /**
     * Loads the stored read keys, hands them to the adapter, then saves every current row's key as
     * read. Because the list is loaded before the new keys are saved, the adapter receives the
     * read state from before this visit. An empty adapter only shows the empty state and saves
     * nothing.
     */
    override fun refreshView() {
        if (mCollaborationAdapter.itemCount == 0) {
            mSkeletonLayout.showSkeletonEmpty(getString(R.string.empty_new_corp))
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                val newCorpReadedList = withContext(Dispatchers.IO) {
                    return@withContext SpUtilNewCorp.getInstance(this@NewCollaborationActivity)
                        .getNewCorpReadedList(MainActivity.selfUserId)
                }

                // The adapter and skeleton views are updated on the main thread, between the two
                // IO steps.
                withContext(Dispatchers.Main) {
                    mCollaborationAdapter.setReadList(newCorpReadedList)
                    mSkeletonLayout.showSkeletonContent()
                }

                withContext(Dispatchers.IO) {
                    val tempList: ArrayList<String> = ArrayList()
                    for (each in mInviteList) {
                        var whoId = ""
                        if (each.type == 0) {
                            whoId = each.inviteInfo.inviteId.toString() + "_" + each.inviteInfo.status
                        } else {
                            whoId = each.shareInfo.shareId.toString()
                        }

                        // Duplicate keys, such as two rows that both give 42_1, are added only
                        // once.
                        if (whoId.isNotEmpty() && !tempList.contains(whoId)) {
                            tempList.add(whoId)
                        }
                    }
                    SpUtilNewCorp.getInstance(this@NewCollaborationActivity)
                        .setNewCorpReadedState(true, tempList, MainActivity.selfUserId)
                }
            }
        }
    }
}
