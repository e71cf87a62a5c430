/*
 * Shows a paged list of conference summaries with pull to refresh, load more and three drop-down
 * filters (time, corp, tag), and lets the user open, accept, reject, join or share a conference
 * from a row. Every request goes through ConferenceListViewModel, and every result comes back on a
 * LiveDataBus key handled by one of the inner Observer classes. Those observers are removed in
 * onPause and added again in onResume. The popups and the item decoration are created in initView
 * and read by initData and initListener, so initView has to run first. A tap on a row's child
 * button stores that row in item, and the join and short-link observers read it later when their
 * results arrive.
 */
package com.cysavan.presentation.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.baoyz.widget.PullRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceCorpInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceDetailInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceJoinResponseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceSummaryInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.TagInfo
import com.miriren.common.manager.AccountManager
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.ConferenceAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ConferenceListViewModel
import com.cysavan.presentation.ui.widget.SelectCorpPopupWindow
import com.cysavan.presentation.ui.widget.SelectDatePopupWindow
import com.cysavan.presentation.ui.widget.SelectTagPopupWindow
import com.cysavan.presentation.ui.widget.calendar.CalendarInfo
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.presentation.ui.widget.recyclerviewhelper.SidesTextItemDecoration
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.presentation.utils.ConferenceUtil
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils

import kotlinx.android.synthetic.main.activity_conference_list.*

class ConferenceListActivity : BaseActivity(), PullRefreshLayout.OnRefreshListener,
    OnLoadMoreListener {

    override var TAG: String = "ConferenceListActivity"

    override fun getLayoutId(): Int = R.layout.activity_conference_list

    // Scoped to this activity through ViewModelProvider, so it survives configuration changes.
    // initData also adds it as a lifecycle observer.
    private val viewModel by lazy { ViewModelProvider(this).get(ConferenceListViewModel::class.java) }

    private val adapter: ConferenceAdapter by lazy { ConferenceAdapter() }

    // The three popups and mDecoration are lateinit and set in initView; touching them before
    // initView runs throws.
    private lateinit var calendarPopupWindow: SelectDatePopupWindow

    private lateinit var tagPopupWindow: SelectTagPopupWindow

    private lateinit var corpPopupWindow: SelectCorpPopupWindow

    private lateinit var mDecoration: SidesTextItemDecoration

    // Each observer is created lazily once and then reused, so register and unregister pass the
    // same instance; removeObserver only detaches the exact instance that was added.
    private val mConferenceSummaryListObserver by lazy { ConferenceSummaryListObserver() }

    private val mConferenceTagObserver by lazy { ConferenceTagObserver() }

    private val mConferenceCorpObserver by lazy { ConferenceCorpObserver() }

    private val mConferenceConfirmInviteObserver by lazy { ConferenceConfirmInviteObserver() }

    private val mConferenceJoinObserver by lazy { ConferenceJoinObserver() }

    private val mConferenceSpecificObserver by lazy { ConferenceSpecificObserver() }

    private val mShortLinkObserver by lazy { ShortLinkObserver() }

    // 存放当前点击的item
    private lateinit var item: ConferenceSummaryInfo

    // Set by onBackPressed after it has already called clearMessageCallback, so onDestroy skips a
    // second call.
    private var isFinishedCurrentActivity = false

    /**
     * 根据弹窗的展开与确认状态更新筛选图标和文字
     */
    private fun timeFilterLayoutState(isOpen: Boolean) {
        // The icon is highlighted while the popup is open or once a date is confirmed. For
        // example, closed and unconfirmed gives ic_conference_screen_time, and closed and
        // confirmed gives ic_conference_screen_time_select.
        val imgResId = when {
            !isOpen -> {
                if (!calendarPopupWindow.isConfirmedDate()) R.drawable.ic_conference_screen_time
                else R.drawable.ic_conference_screen_time_select
            }
            else -> R.drawable.ic_conference_screen_time_select
        }
        time_choose_iv.setImageResource(imgResId)
        // The confirmed state is read again so that the label colour and arrow follow the same
        // rule as the icon.
        val bool = calendarPopupWindow.isConfirmedDate()
        filterTextState(isOpen, bool, time_choose_tv)
    }

    // Same rule as timeFilterLayoutState, applied to the corp popup's confirmed state and the corp
    // icon and label.
    private fun corpFilterLayoutState(isOpen: Boolean) {
        val imgResId = when {
            !isOpen -> {
                if (!corpPopupWindow.isConfirmedCorp()) R.drawable.ic_conference_screen_corp
                else R.drawable.ic_conference_screen_corp_select
            }
            else -> R.drawable.ic_conference_screen_corp_select
        }
        corp_choose_iv.setImageResource(imgResId)
        val bool = corpPopupWindow.isConfirmedCorp()
        filterTextState(isOpen, bool, corp_choose_tv)
    }

    // Same rule as timeFilterLayoutState, applied to the tag popup's confirmed state and the tag
    // icon and label.
    private fun tagFilterLayoutState(isOpen: Boolean) {
        val imgResId = when {
            !isOpen -> {
                if (!tagPopupWindow.isConfirmedTag()) R.drawable.ic_conference_screen_tag
                else R.drawable.ic_conference_screen_tag_select
            }
            else -> R.drawable.ic_conference_screen_tag_select
        }
        tag_choose_iv.setImageResource(imgResId)
        val bool = tagPopupWindow.isConfirmedTag()
        filterTextState(isOpen, bool, tag_choose_tv)
    }

    // Open wins over confirmed. Open gives blue text with an up arrow, closed but confirmed gives
    // blue text with a blue down arrow, and anything else gives gray text with a plain down arrow.
    // For example, isOpen=false and isConfirmed=true yields blue_color_level_3 with
    // ic_arrow_down_blue.
    private fun filterTextState(isOpen: Boolean, isConfirmed: Boolean, tv: TextView) {
        val normalFontColor: Int
        val normalDrawableResId: Int
        when {
            isOpen -> {
                normalFontColor = R.color.blue_color_level_3
                normalDrawableResId = R.drawable.ic_arrow_up
            }
            isConfirmed -> {
                normalFontColor = R.color.blue_color_level_3
                normalDrawableResId = R.drawable.ic_arrow_down_blue
            }
            else -> {
                normalFontColor = R.color.gray_color_level_4
                normalDrawableResId = R.drawable.ic_arrow_down
            }
        }

        tv.setTextColor(ContextCompat.getColor(this, normalFontColor))
        val normalDrawable = AppCompatResources.getDrawable(this, normalDrawableResId)
        // setCompoundDrawables draws the drawable at its own bounds, so the bounds must be set to
        // its minimum size or nothing is shown. The !! throws if the resource cannot be loaded.
        normalDrawable?.bounds =
            Rect(0, 0, normalDrawable!!.minimumWidth, normalDrawable.minimumHeight)
        tv.setCompoundDrawables(null, null, normalDrawable, null)
    }

    // Builds the decoration that draws group headers, with left and right text taken from each
    // row's beginTime. It must run before initData attaches mDecoration to the RecyclerView.
    private fun initDecoration() {
        val builder = SidesTextItemDecoration.Builder(object : SidesTextItemDecoration.BaseItemDecorationListener {

            override fun getGroupName(position: Int): String {
                var groupText = ""
                // Any exception, such as a position past the data or an item that is not a
                // ConferenceSummaryInfo, leaves the group text empty instead of breaking the draw
                // pass.
                try {
                    val beginTime =
                        (adapter.getItem(position) as ConferenceSummaryInfo).beginTime
                    // beginTime is multiplied by 1000 after toLong. Doing that in Int would
                    // overflow: 1,600,000,000 × 1000 exceeds Int.MAX_VALUE, while the Long result
                    // 1,600,000,000,000 fits.
                    groupText = TimeUtils.parseIntDate(beginTime.toLong() * 1000)
                } catch (e: Exception) {
                }
                return groupText
            }

            override fun getLeftText(position: Int): String {
                // Unlike getGroupName, this passes the raw beginTime with no ×1000 to the
                // formatting overload. On any exception it returns an empty string.
                return try {
                    TimeUtils.parseIntDate(
                        (adapter.getItem(position) as ConferenceSummaryInfo).beginTime,
                        "MM月dd日"
                    )
                } catch (e: Exception) {
                    ""
                }
            }

            override fun getRightText(position: Int): String {
                return try {
                    TimeUtils.parseIntDate(
                        (adapter.getItem(position) as ConferenceSummaryInfo).beginTime,
                        "yyyy年"
                    )
                } catch (e: Exception) {
                    ""
                }
            }

        })
        builder.setGroupColor(ContextCompat.getColor(this, R.color.window_background_light))
        builder.setGroupHeight(DensityUtil.dp2px(this, 42f))
        builder.setDividerColor(ContextCompat.getColor(this, R.color.list_divider_light))
        // A divider height of 0 dp gives a 0 px divider.
        builder.setDividerHeight(DensityUtil.dp2px(this, 0f))

        builder.setLeftTextColor(ContextCompat.getColor(this, R.color.black_color))
        builder.setLeftTextSize(DensityUtil.sp2px(this, 16f))
        builder.setRightTextColor(ContextCompat.getColor(this, R.color.gray_color_level_9))
        builder.setRightTextSize(DensityUtil.sp2px(this, 14f))

        builder.setLeftTextPadding(DensityUtil.dp2px(16f))
        builder.setRightTextPadding(DensityUtil.dp2px(16f))

        builder.setFirstGroupTopPadding(DensityUtil.dp2px(2f))
        // Declares one footer row to the decoration.
        builder.setFooterCount(1)
        mDecoration = builder.getItemDecoration()
    }

    // Adds the view model as a lifecycle observer and also calls its onStart once directly. Load
    // more is switched on, and the list is wired to the adapter, a vertical layout manager and the
    // decoration built in initView.
    override fun initData() {
        lifecycle.addObserver(viewModel)
        viewModel.onStart()
        adapter.loadMoreModule.isEnableLoadMore = true
        // With this false, the adapter does not trigger load more while the first page is too
        // short to fill the screen.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        conference_recycler.adapter = adapter
        conference_recycler.layoutManager = VerticalLayoutManager(this)
        conference_recycler.addItemDecoration(mDecoration)
    }

    // Registers the bus observers, hooks pull to refresh and load more, and wires the three
    // popups. Opening a popup marks its filter as open, and its dismiss listener recomputes the
    // closed state from whether a choice was confirmed.
    override fun initListener() {
        registerLifeCycleObserver()
        adapter.loadMoreModule.setOnLoadMoreListener(this)
        swipe_contact.setOnRefreshListener(this)
        KeyUtil.preventRepeatedClick(ivToolbarNavigation) {
            this@ConferenceListActivity.onBackPressed()
        }
        KeyUtil.preventRepeatedClick(conference_add_img) {
            Navigator.navigationConferenceModify(this@ConferenceListActivity, 0, "")
        }
        KeyUtil.preventRepeatedClick(time_choose_layout) {
            calendarPopupWindow.showAsDropDown(it)
            timeFilterLayoutState(true)
        }
        KeyUtil.preventRepeatedClick(corp_choose_layout) {
            corpPopupWindow.showAsDropDown(it)
            corpFilterLayoutState(true)
        }
        KeyUtil.preventRepeatedClick(tag_choose_layout) {
            tagPopupWindow.showAsDropDown(it)
            tagFilterLayoutState(true)
        }
        calendarPopupWindow.setOnDismissListener {
            timeFilterLayoutState(false)
        }
        tagPopupWindow.setOnDismissListener {
            tagFilterLayoutState(false)
        }
        corpPopupWindow.setOnDismissListener {
            corpFilterLayoutState(false)
        }
        // Each confirm passes only its own filter as a named argument. The new list arrives on
        // conference_query_summary_list.
        calendarPopupWindow.selectedDateListener = (object :
            SelectDatePopupWindow.SelectedDateListener {
            override fun confirmed(selects: Array<CalendarInfo?>) {
                viewModel.requestConferenceList(time = selects)
            }
        })
        tagPopupWindow.tagSelectedListener = (object :
            SelectTagPopupWindow.SelectedTagListener {
            override fun confirmed(selects: java.util.ArrayList<TagInfo>) {
                viewModel.requestConferenceList(tags = selects)
            }

            // Search text goes to viewModel.filterTag. The filtered tags come back on
            // conference_tag to ConferenceTagObserver, which refills this popup.
            override fun searchCorp(name: String) {
                viewModel.filterTag(name)
            }
        })
        corpPopupWindow.corpPopupWindowListener = (object :
            SelectCorpPopupWindow.SelectCorpListener {
            override fun confirmed(selects: java.util.ArrayList<ConferenceCorpInfo>) {
                viewModel.requestConferenceList(corps = selects)
            }

            // Search text goes to viewModel.filterCorp. The filtered list comes back on
            // conference_corp to ConferenceCorpObserver.
            override fun searchCorp(name: String) {
                viewModel.filterCorp(name)
            }
        })

        // A row tap shows the loading dialog and asks for full details. ConferenceSpecificObserver
        // dismisses the dialog and opens the detail screen.
        adapter.setOnItemClickListener { _, _, position ->
            LoadDialog.show(this@ConferenceListActivity)
            viewModel.querySpecificConference((adapter.getItem(position) as ConferenceSummaryInfo).conferenceId)
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            item = (adapter.getItem(position) as ConferenceSummaryInfo)
            // Four combinations of button id, conferenceState and confirmStatus are handled, and
            // any other tap does nothing. The left image with state 2 and confirmStatus 0 or 1
            // requests a short link for a join-conference URL scheme built from the conferenceId.
            // That branch shows no loading dialog, and ShortLinkObserver copies the invite text
            // from item.
            if (view.id == R.id.ivConferenceListLeftBottomImg && item.conferenceState == 1 && item.confirmStatus == 0) {
                // 未开始
                // 拒绝
                LoadDialog.show(this@ConferenceListActivity)
                // Passing false rejects the invite. ConferenceConfirmInviteObserver dismisses the
                // dialog and reloads the list on success.
                viewModel.confirmInvite(item.conferenceId, false)
            } else if (view.id == R.id.ivConferenceListLeftBottomImg && item.conferenceState == 2 && (item.confirmStatus == 1 || item.confirmStatus == 0)) {
                // 按钮是邀请
                // 进行中
                viewModel.requestShortLink(
                    LeiaBoxUtils.getAccountManager()
                        .generateUrlScheme(
                            AccountManager.URL_SCHEME_ACTION.JOIN_CONFERENCE,
                            "", "", "",
                            item.conferenceId
                        )
                )
            } else if (view.id == R.id.ivConferenceListRightBottomBtn && item.conferenceState == 1 && item.confirmStatus == 0) {
                // 未开始
                // 确认
                LoadDialog.show(this@ConferenceListActivity)
                // Passing true accepts the invite; the result is handled the same way as a
                // rejection.
                viewModel.confirmInvite(item.conferenceId, true)
            } else if (view.id == R.id.ivConferenceListRightBottomBtn && item.conferenceState == 2 && (item.confirmStatus == 1 || item.confirmStatus == 0)) {
                // 进行中
                // 按钮变成加入会议
                // 加入会议
                LoadDialog.show(this@ConferenceListActivity)
                // The result reaches ConferenceJoinObserver, which also reads item.theme for the
                // call screen.
                viewModel.joinInConference(item.conferenceId)
            }
        }

    }

    // Creates the three popups and the decoration. initData and initListener both read these
    // lateinit fields, so this must run before them.
    override fun initView() {
        tvToolbarTitle.text = resources.getString(R.string.conference_list)
        calendarPopupWindow = SelectDatePopupWindow(this@ConferenceListActivity)
        tagPopupWindow = SelectTagPopupWindow(this@ConferenceListActivity)
        corpPopupWindow = SelectCorpPopupWindow(this@ConferenceListActivity)
        initDecoration()
    }

    override fun requestData() {

    }

    // Binds seven bus keys, each to its own observer. It is called from initListener and again
    // from each onResume.
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("conference_query_summary_list")
            .observe(this@ConferenceListActivity, mConferenceSummaryListObserver)
        LiveDataBus.get("conference_tag")
            .observe(this@ConferenceListActivity, mConferenceTagObserver)
        LiveDataBus.get("conference_corp")
            .observe(this@ConferenceListActivity, mConferenceCorpObserver)
        LiveDataBus.get("conference_confirm_invite")
            .observe(this@ConferenceListActivity, mConferenceConfirmInviteObserver)
        LiveDataBus.get("conference_joinin")
            .observe(this@ConferenceListActivity, mConferenceJoinObserver)
        LiveDataBus.get("conference_query_specific")
            .observe(this@ConferenceListActivity, mConferenceSpecificObserver)
        LiveDataBus.get("get_short_link")
            .observe(this@ConferenceListActivity, mShortLinkObserver)
    }

    // Mirrors registerLifeCycleObserver key for key, and is called from onPause.
    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("conference_query_summary_list")
            .removeObserver(mConferenceSummaryListObserver)
        LiveDataBus.get("conference_tag")
            .removeObserver(mConferenceTagObserver)
        LiveDataBus.get("conference_corp")
            .removeObserver(mConferenceCorpObserver)
        LiveDataBus.get("conference_confirm_invite")
            .removeObserver(mConferenceConfirmInviteObserver)
        LiveDataBus.get("conference_joinin")
            .removeObserver(mConferenceJoinObserver)
        LiveDataBus.get("conference_query_specific")
            .removeObserver(mConferenceSpecificObserver)
        LiveDataBus.get("get_short_link")
            .removeObserver(mShortLinkObserver)
    }

    // Both refresh and load-more results arrive here, and viewModel.isRefresh tells which one is
    // in flight. A null result is ignored, which leaves the spinner and the disabled gesture as
    // they are.
    inner class ConferenceSummaryListObserver :
        Observer<ReqResult<List<ConferenceSummaryInfo>>> {
        override fun onChanged(datum: ReqResult<List<ConferenceSummaryInfo>>?) {

            if (datum == null) {
                return
            }
            // A refresh stops the spinner and re-enables load more, which onRefresh had disabled.
            // A load more re-enables pull to refresh, which onLoadMore had disabled.
            if (viewModel.isRefresh()) {
                swipe_contact.isRefreshing = false
                adapter.loadMoreModule.isEnableLoadMore = true
            } else {
                swipe_contact.isEnabled = true
            }
            val dataList = datum.data
            // 刷新
            if (1 == datum.status && viewModel.isRefresh()) {
                if (dataList != null) {
                    // A refresh replaces the whole list.
                    adapter.setList(dataList)
                    val manager = conference_recycler.layoutManager as LinearLayoutManager
                    // Scrolls back to the first row so a refreshed list starts at the top.
                    manager.scrollToPositionWithOffset(0, 0)
                    // The view model judges from the returned page size whether more pages exist;
                    // when it says no, loadMoreEnd stops further load-more calls.
                    if (!viewModel.hasMoreData(dataList.size)) {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            } else if (1 == datum.status && !viewModel.isRefresh()) {
                if (dataList != null) {
                    // A load-more page is appended. loadMoreComplete lets the next scroll to the
                    // end request another page, and loadMoreEnd stops it.
                    adapter.addData(dataList)
                    if (viewModel.hasMoreData(dataList.size)) {
                        adapter.loadMoreModule.loadMoreComplete()
                    } else if (!viewModel.hasMoreData(dataList.size)) {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            } else {
                // 请求失败
                ToastUtils.show(datum.errorMsg)
                // A failed refresh only shows the toast, since the spinner was already stopped
                // above. A failed load more puts the footer into its failed state.
                if (!viewModel.isRefresh()) {
                    adapter.loadMoreModule.loadMoreFail()
                }

            }
            // An empty adapter shows the reminder text. Otherwise the reminder is hidden and the
            // filter group is shown; nothing here hides the filter group again.
            if (adapter.itemCount == 0) {
                tv_remind_msg.visibility = View.VISIBLE
            } else {
                tv_remind_msg.visibility = View.GONE
                filter_condition_group.visibility = View.VISIBLE
            }
        }

    }

    inner class ConferenceTagObserver : Observer<List<TagInfo>> {
        override fun onChanged(datum: List<TagInfo>?) {
            datum?.apply {
                // The popup receives a mutable copy of the tags.
                tagPopupWindow.setTags(datum.toMutableList())
            }
        }

    }


    inner class ConferenceCorpObserver : Observer<List<ConferenceCorpInfo>> {
        override fun onChanged(datum: List<ConferenceCorpInfo>?) {
            datum?.apply {
                corpPopupWindow.setCorpData(this)
            }
        }

    }

    // Dismisses the dialog opened by an accept or reject tap. On status 1 it reloads the list; any
    // other status shows the error.
    inner class ConferenceConfirmInviteObserver : Observer<ReqResult<Boolean>> {
        override fun onChanged(datum: ReqResult<Boolean>?) {
            datum?.apply {
                LoadDialog.dismiss(this@ConferenceListActivity)
                when {
                    status == 1 -> {
                        viewModel.requestConferenceList()
                    }
                    else -> {
                        ToastUtils.show(errorMsg)
                    }
                }
            }
        }

    }

    // A success with a blank roomId is treated as a closed conference: it shows a toast, reloads
    // the list and clears MainActivity.joingConference. Otherwise it opens the call screen with
    // conferenceId, roomId, roomKey, 2, a list holding the current user's ID and item.theme, or an
    // empty string when the theme is null.
    inner class ConferenceJoinObserver :
        Observer<ReqResult<ConferenceJoinResponseInfo>> {
        override fun onChanged(datum: ReqResult<ConferenceJoinResponseInfo>?) {
            datum?.apply {

                LoadDialog.dismiss(this@ConferenceListActivity)
                when {
                    status == 1 -> {

                        data?.apply {
                            if (roomId.isNullOrBlank()) {
                                ToastUtils.show(getString(R.string.conference_closed))
                                viewModel.requestConferenceList()
                                MainActivity.joingConference = false
                            } else {
                                Navigator.navigateToInCallForConference(
                                    this@ConferenceListActivity,
                                    conferenceId,
                                    roomId,
                                    roomKey,
                                    2,
                                    arrayListOf(
                                        LeiaBoxUtils.getAccountManager().userInfo.userID
                                    ), item.theme ?: ""
                                )
                            }
                        }
                    }
                    else -> {
                        // A failed join shows the error and clears MainActivity.joingConference.
                        ToastUtils.show(errorMsg)
                        MainActivity.joingConference = false
                    }
                }
            }
            // A null result also clears the join flag, even though no dialog is dismissed.
            if (datum == null) {
                MainActivity.joingConference = false
            }
        }

    }

    inner class ConferenceSpecificObserver :
        Observer<ReqResult<ConferenceDetailInfo>> {
        override fun onChanged(datum: ReqResult<ConferenceDetailInfo>?) {
            // Dismisses the dialog before the null check, so the dialog also closes on a null
            // result.
            LoadDialog.dismiss(this@ConferenceListActivity)
            datum?.apply {
                when {
                    // When the details cannot be loaded, the error is shown and the list is
                    // reloaded.
                    status != 1 -> {
                        ToastUtils.show(errorMsg)
                        viewModel.requestConferenceList()
                    }
                    else -> {
                        Navigator.navigationConferenceDetail(
                            this@ConferenceListActivity,
                            data!!.conferenceId
                        )
                    }
                }
            }
        }

    }

    // On status 1 the link, or an empty string if the data is null, is combined with item's theme,
    // tags, begin and end time into invite text and copied to the clipboard. Otherwise the error
    // is shown, and it is null when datum itself is null.
    inner class ShortLinkObserver : Observer<ReqResult<String>> {
        override fun onChanged(datum: ReqResult<String>?) {
            if (datum != null && datum.status == 1) {
                val link: String = datum.data ?: ""
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        null, ConferenceUtil.generateInviteText(
                            item.theme, item.tagsList.toList(), item.beginTime, item.endTime,
                            link
                        )
                    )
                )
                ToastUtils.show(R.string.conference_copy_success)
            } else {
                ToastUtils.show(datum?.errorMsg)
            }
        }

    }

    // Clears the view model's message callback on back and sets the flag, so onDestroy does not
    // clear it a second time.
    override fun onBackPressed() {
        super.onBackPressed()
        viewModel.clearMessageCallback()
        isFinishedCurrentActivity = true
    }

    // Turns off load more so a refresh and a page load cannot run together.
    // ConferenceSummaryListObserver turns it back on once the refresh result arrives.
    override fun onRefresh() {
        adapter.loadMoreModule.isEnableLoadMore = false
        viewModel.requestConferenceList()
    }

    // Adds back the bus observers that onPause removed.
    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }

    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()

    }

    // Clears the callback only when the activity is finishing without onBackPressed having already
    // done so.
    override fun onDestroy() {
        if (!isFinishedCurrentActivity) {
            viewModel.clearMessageCallback()
        }
        super.onDestroy()
    }


    // Reloads the list every time the screen becomes visible, so the list is fetched again after
    // returning from detail, modify or call screens.
    override fun onStart() {
        super.onStart()
        viewModel.requestConferenceList()
    }

    // Turns off pull to refresh while a page loads. ConferenceSummaryListObserver turns it back on
    // when the page result arrives.
    override fun onLoadMore() {
        swipe_contact.isEnabled = false
        viewModel.requestConferenceList(loadMore = true)
    }

}
