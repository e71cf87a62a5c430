/*
 * Shows conference notifications from a local store in a list with pull-to-refresh and load-more,
 * paged by an update-time cursor. loadData handles both paths: a refresh starts the cursor at the
 * current time and replaces the list, while a load-more starts from the last item's updateTime and
 * appends. After each query it switches the skeleton between empty and content, and marks the
 * notifications just fetched as read. Tapping an item asks the view model for that conference's
 * details. The reply arrives on a LiveDataBus channel, which opens the detail screen on success or
 * shows a toast on failure.
 */
package com.cysavan.presentation.ui.activity

import android.content.res.Configuration
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.baoyz.widget.PullRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.ConferenceNoticeAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.MainViewModel
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.android.synthetic.main.activity_conference_notice.*
import me.jessyan.autosize.AutoSize

class ConferenceNoticeActivity : BaseActivity(), PullRefreshLayout.OnRefreshListener,
    OnLoadMoreListener {
    override var TAG = "ConferenceNoticeActivity"
    private var mNtyList: MutableList<EntityOuterClass.Entity.ConferenceUpdateNty> = mutableListOf()
    private var mData: EntityOuterClass.Entity.ConferenceUpdateNtyList? = null
    /**
     * Cursor string passed to the local query: a millisecond timestamp on refresh, or the last
     * shown item's updateTime on load-more.
     */
    private var updateTime = "0"
    /**
     * Page size; a page returning exactly this many items is taken to mean more may remain.
     */
    private val number = 10
    private val reverse = true
    private lateinit var conferenceNoticeAdapter: ConferenceNoticeAdapter
    private lateinit var mSkeletonLayout: SkeletonLayout
    private val mConferenceQuerySpecificObserver by lazy { ConferenceQuerySpecificObserver() }

    private val mViewModel: MainViewModel by lazy {
        ViewModelProvider(this).get(MainViewModel::class.java)
    }


    /**
     * The first load runs as a refresh, so it starts from the current time.
     */
    override fun requestData() {
        loadData(false)
    }


    override fun initView() {
        mSkeletonLayout = SkeletonLayout(this)
        notice_fl.addView(mSkeletonLayout) // 添加骨架布局view
    }

    override fun initData() {
        tvToolbarTitle.text = getString(R.string.conference_notify)
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        notice_rv.layoutManager = VerticalLayoutManager(this)
        conferenceNoticeAdapter = ConferenceNoticeAdapter()
        notice_rv.adapter = conferenceNoticeAdapter
        conferenceNoticeAdapter.setList(mNtyList)
        with(mSkeletonLayout) {
            setEmptyBg(R.drawable.image_member_annex_default_page)
            showSkeletonContent()
        }
        // 这个模块主要用来展示加载状态更新的
        conferenceNoticeAdapter.loadMoreModule.isEnableLoadMore = true
        // Load-more only triggers once the list fills the screen, so a short first page never
        // requests a second one.
        conferenceNoticeAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    override fun initListener() {
        registerOnClickListener()
        registerLifeCycleObserver()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_conference_notice
    }

    override fun onRefresh() {
        loadData()
    }

    override fun onLoadMore() {
        loadData(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AutoSize.autoConvertDensityOfGlobal(this)
        }
    }

    /**
     * Runs the query synchronously on the calling thread, then updates the list, the load-more
     * state, the skeleton and the read state, in that order.
     */
    private fun loadData(isLoadMore: Boolean = false) {
        updateTime = if (isLoadMore) {
            // Pull-to-refresh is disabled while the query runs and re-enabled once results are
            // applied, so a refresh cannot start in the middle of a load.
            swipe_notice.isEnabled = false
            // The adapter holds mNtyList, so the index mNtyList.size - 1 selects the last
            // displayed notification.
            conferenceNoticeAdapter.getItem(mNtyList.size - 1).updateTime
        } else {
            swipe_notice.isEnabled = false
            System.currentTimeMillis().toString()
        }
        mData = LeiaBoxUtils.getConferenceManager().queryLocalConferenceNotificationSync(updateTime, number, reverse)
        val ntyList = mData!!.ntyListList
        // A refresh drops the old items before the new page is added, and stops the refresh
        // spinner.
        if (!isLoadMore) {
            if (mNtyList.isNotEmpty()) {
                mNtyList.clear()
            }
            swipe_notice.isRefreshing = false
        }
            swipe_notice.isEnabled = true
            mNtyList.addAll(ntyList)
            conferenceNoticeAdapter.setList(mNtyList)
            // 这个模块主要用来展示加载状态更新的
            if (ntyList.size == number) {
                conferenceNoticeAdapter.loadMoreModule.loadMoreComplete()
            } else {
                conferenceNoticeAdapter.loadMoreModule.loadMoreEnd(true)
            }
        // Checked after setList so the empty view reflects the merged list, not just the latest
        // page.
        if (conferenceNoticeAdapter.itemCount == 0) {
            mSkeletonLayout.showSkeletonEmpty(getString(R.string.empty_notice))
        } else {
            mSkeletonLayout.showSkeletonContent()
        }

        // 本地查询完成后更新消息状态为已阅状态
        val idList = mutableListOf<String>()
        ntyList.forEach {
            idList.add(it.ntyId)
        }
        LeiaBoxUtils.getConferenceManager().setConferenceNotificationToRead(idList.toTypedArray())

    }

    private fun registerOnClickListener() {
        conferenceNoticeAdapter.loadMoreModule.setOnLoadMoreListener(this)
        swipe_notice.setOnRefreshListener(this)

        // 监听返回图标
        ivToolbarNavigation.setOnClickListener {
            onBackPressed()
        }
        // Only starts the request; the result is handled by ConferenceQuerySpecificObserver.
        conferenceNoticeAdapter.setOnItemClickListener { adapter, view, position ->
            mViewModel.querySpecificConference(conferenceNoticeAdapter.getItem(position).conferenceId)
        }

    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("conference_query_specific")
            .observe(this, mConferenceQuerySpecificObserver)
    }

    /**
     * Removes the same lazily created instance that was registered, so the removal matches the
     * earlier registration.
     */
    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("conference_query_specific")
            .removeObserver(mConferenceQuerySpecificObserver)
    }

    override fun onResume() {
        super.onResume()
        // Registered again on every resume and removed on every pause, so results are only handled
        // while the screen is in the foreground.
        registerLifeCycleObserver()
    }

    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    inner class ConferenceQuerySpecificObserver :
        Observer<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>> {
        /**
         * A null result is ignored. Status 0 shows the error message, status 1 opens the
         * conference detail, and any other status does nothing.
         */
        override fun onChanged(it: ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>?) {
            if (it == null) {
                return
            }
            when (it.status) {
                0 -> {
                    ToastUtils.show(it.errorMsg)
                }
                1 -> {
                    Navigator.navigationConferenceDetail(this@ConferenceNoticeActivity,it.data!!.conferenceId)
                }
            }

        }

    }


}
