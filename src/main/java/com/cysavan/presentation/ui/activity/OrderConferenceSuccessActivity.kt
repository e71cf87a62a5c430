/*
 * Shows the confirmation screen after a conference is booked. It reads the conference id and
 * subtitle from the intent and builds a join-conference URL scheme. It then asks the view model
 * for the conference details, and fills in the theme and time when they arrive on a LiveDataBus
 * channel. A second bus channel returns a short link, which becomes invite text on the clipboard.
 * Bus observers are registered in initListener and on every resume, and removed on pause. Adding
 * to the calendar first requests calendar permission, deletes an event by theme, and re-adds it in
 * the delete-success callback.
 */
package com.cysavan.presentation.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.manager.AccountManager
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ConferenceViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.presentation.utils.CalendarUtil
import com.cysavan.presentation.utils.ConferenceUtil
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

class OrderConferenceSuccessActivity : BaseActivity(), View.OnClickListener {
    override var TAG = "OrderConferenceSuccessActivity"

    /**
     * Empty when the intent has no "conferenceId" extra. It feeds the detail query, the join URL
     * and navigation to the detail screen.
     */
    private var conferenceId: String = ""
    private var subTitle: String = ""
    private var calendarUtil: CalendarUtil? = null
    /**
     * Stays null until a detail query returns status 1. initConferenceDetail, the invite text and
     * the calendar callback read it.
     */
    private var conferenceDetailInfo: EntityOuterClass.Entity.ConferenceDetailInfo? = null
    private var theme: String = ""
    /**
     * Both times hold the detail's second-based timestamp strings. They are reused for the invite
     * text and converted to milliseconds for display.
     */
    private var bookBeginTime: String = ""
    private var bookEndTime: String = ""
    /**
     * Built once in initData. It is sent for shortening and passed to the calendar event.
     */
    private var url: String = ""

    private val mConferenceQuerySpecificObserver by lazy {
        ConferenceQuerySpecificObserver()
    }

    private val mShortLinkObserver by lazy {
        ShortLinkObserver()
    }

    private val mViewModel: ConferenceViewModel by lazy {
        ViewModelProvider(this)[ConferenceViewModel::class.java]
    }

    override fun getLayoutId(): Int = R.layout.activity_order_conference_success

    override fun initData() {
        super.initData()
        // The view model observes this lifecycle, and its onStart is also called directly here.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        conferenceId = intent.getStringExtra("conferenceId") ?: ""
        subTitle = intent.getStringExtra("subTitle") ?: ""
        calendarUtil = CalendarUtil()
        findViewById<TextView>(R.id.tv_conference_title).text = subTitle
        // Only the action and conferenceId carry values; the three middle arguments are empty
        // strings.
        url = LeiaBoxUtils.getAccountManager()
            .generateUrlScheme(
                AccountManager.URL_SCHEME_ACTION.JOIN_CONFERENCE,
                "",
                "",
                "",
                conferenceId
            )

    }

    override fun initListener() {
        super.initListener()
        registerListener()
        registerLifeCycleObserver()
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.book_success)
    }

    private fun initConferenceDetail() {
        // Precondition: conferenceDetailInfo is non-null. It is only called from the query
        // observer after a successful result, otherwise the !! throws.
        theme = conferenceDetailInfo!!.theme
        findViewById<TextView>(R.id.tv_theme).text = theme
        bookBeginTime = conferenceDetailInfo!!.beginTime
        bookEndTime = conferenceDetailInfo!!.endTime
        // toLong throws NumberFormatException on a non-numeric string; the seconds value is
        // multiplied by 1000 for milliseconds.
        val bookBeginTimeString = TimeUtils.milliseconds2String(
            bookBeginTime.toLong() * 1000,
            SimpleDateFormat("yyyy-MM-dd EEEE HH:mm", Locale.getDefault())
        )
        val bookEndTimeString = TimeUtils.milliseconds2String(
            bookEndTime.toLong() * 1000,
            SimpleDateFormat("yyyy-MM-dd EEEE HH:mm", Locale.getDefault())
        )
        // The last five characters of the end stamp are its HH:mm. For example, a begin ending
        // "09:00" and an end ending "10:30" show "...09:00-10:30", and the end date is dropped.
        findViewById<TextView>(R.id.tv_conference_time).text =
            bookBeginTimeString + "-" + bookEndTimeString.takeLast(5)
    }

    /**
     * Runs from initListener and again from onResume; onPause removes both observers.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("conference_query_specific")
            .observe(this, mConferenceQuerySpecificObserver)
        LiveDataBus.get("get_short_link")
            .observe(this, mShortLinkObserver)
    }

    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("conference_query_specific")
            .removeObserver(mConferenceQuerySpecificObserver)
        LiveDataBus.get("get_short_link")
            .removeObserver(mShortLinkObserver)
    }

    private fun registerListener() {
        // preventRepeatedClick wires each of the four views to onClick on this activity.
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaTextView>(R.id.tv_detail), this)
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaTextView>(R.id.tv_copy_invite), this)
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation), this)
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaImageButton>(R.id.img_add_calendar), this)
        // This registration depends on calendarUtil being set, which initData does first.
        calendarUtil?.setAddCalendarListener(object : CalendarUtil.AddCalendarListener {
            override fun addCalendarSuccess() {
                ToastUtils.show(getString(R.string.add_success))
            }

            override fun addCalendarFail() {
                ToastUtils.show(getString(R.string.add_fail))
            }

            override fun deleteCalendarSuccess() {
                //删除成功继续添加
                calendarUtil!!.addCalendarEvent(
                    this@OrderConferenceSuccessActivity,
                    theme,
                    url,
                    conferenceDetailInfo
                )
            }
        })
    }

    override fun requestData() {
        super.requestData()
        // Dismissed by ConferenceQuerySpecificObserver when any result is delivered.
        LoadDialog.show(this)
        mViewModel.querySpecificConference(conferenceId)
    }

    inner class ConferenceQuerySpecificObserver :
        Observer<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>> {
        override fun onChanged(reqResult: ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>?) {
            // Dismissed before the null check, so the dialog closes even on a null delivery.
            LoadDialog.dismiss(this@OrderConferenceSuccessActivity)
            if (reqResult == null) {
                return
            }
            // Status 1 marks success; any other status shows the server's error message.
            if (reqResult.status == 1) {
                conferenceDetailInfo = reqResult.data!!
                initConferenceDetail()
            } else {
                ToastUtils.show(reqResult.errorMsg)
            }
        }
    }

    inner class ShortLinkObserver : Observer<ReqResult<String>> {
        override fun onChanged(reqResult: ReqResult<String>?) {
            // A null result reaches the else branch, which passes a null message to the toast.
            if (reqResult != null && reqResult.status == 1) {
                val shortUrl = reqResult.data ?: ""
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Produces null invite text when details have not loaded yet.
                val info = conferenceDetailInfo?.run {
                    ConferenceUtil.generateInviteText(
                        theme,
                        ArrayList(tagInfoListList.map { it.name }),
                        bookBeginTime,
                        bookEndTime,
                        shortUrl,
                    )
                }
                cmb.setPrimaryClip(ClipData.newPlainText(null, info))
                ToastUtils.show(R.string.conference_copy_success)
            } else {
                ToastUtils.show(reqResult?.errorMsg)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_detail -> {
                XLog.i(TAG, "navigationConferenceDetail")
                Navigator.navigationConferenceDetail(this, conferenceId)
                // Closes this screen after opening the detail screen.
                finish()
            }
            R.id.tv_copy_invite -> {
                // The reply arrives through ShortLinkObserver on the "get_short_link" channel.
                mViewModel.requestShortLink(url)
            }
            R.id.img_add_calendar -> {
                // Launched on the main dispatcher. requestPermissionsForResult suspends, and a
                // denial surfaces as InlineRequestPermissionException, which is caught below.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        requestPermissionsForResult(
                            this@OrderConferenceSuccessActivity,
                            *PermissionUtil.getCalendarPermission()
                        )
                        // Deletion runs only after permission is granted, and the delete-success
                        // callback then adds the event.
                        calendarUtil?.deleteCalendarEvent(this@OrderConferenceSuccessActivity, theme)
                    } catch (e: InlineRequestPermissionException) {
                        ToastUtils.show(getString(R.string.label_calendar_permission_hint))
                    }
                }
            }
            R.id.ivToolbarNavigation -> {
                finish()
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Removes both bus observers while paused, so results are not handled in the background;
        // onResume adds them back.
        unregisterLifeCycleObserver()
    }

    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }
}
