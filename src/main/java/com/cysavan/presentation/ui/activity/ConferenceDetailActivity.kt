/*
 * Shows one conference, identified by the "conferenceId" extra, and lets the user modify, cancel
 * or join it and add or remove collaborators. Requests go through ConferenceViewModel, and answers
 * arrive on the LiveDataBus keys observed in initData. The detail key fills the views, the two
 * member keys trigger a fresh query, and the cancel key closes the screen. Member edits open other
 * screens and come back through onActivityResult, which hands the chosen ids to
 * updateCollaboratorList. Each resume queries the detail again unless isNeedFresh was cleared just
 * before.
 */
package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.Constants
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ConferenceViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.dialog.CancelConferenceDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import kotlinx.coroutines.launch

/**
 * 会议详情：主题、时间、成员；可修改、取消、入会，增删协作者
 */
class ConferenceDetailActivity : BaseActivity() {

    override var TAG = "ConferenceDetailActivity"

    val mViewModel by lazy { ViewModelProvider(this).get(ConferenceViewModel::class.java) }

    /**
     * Empty when the extra is missing; detail results are shown only when their id equals this
     * value.
     */
    var conferenceId = ""
    /**
     * Last detail shown; the member buttons read it, so before the first successful query they
     * work with an empty member list.
     */
    var conferenceDetailInfo: EntityOuterClass.Entity.ConferenceDetailInfo? = null

    // 本次新增的成员，增删的用户id
    val addConferenceMembers = ArrayList<EntityOuterClass.Entity.ConferenceMemberInfo>()
    /**
     * Ids from the last non-empty result of the add or delete screen.
     */
    var addUserIds = ArrayList<String>()

    // 回到本页时是否重新查询详情；增删成员时由结果通知触发刷新
    var isNeedFresh = true

    private var mCancelDialog: CancelConferenceDialog? = null
    private val mMemberAdapter = MemberAdapter()

    /**
     * Each observer is created once, so the same member observer instance serves both the add and
     * the remove keys.
     */
    private val mDetailObserver by lazy { DetailObserver() }
    private val mMemberChangeObserver by lazy { MemberChangeObserver() }
    private val mCancelObserver by lazy { CancelObserver() }

    override fun getLayoutId(): Int = R.layout.activity_conference_detail

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).setText(R.string.conference_detail)
        findViewById<RecyclerView>(R.id.rv_conference_member).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_conference_member).adapter = mMemberAdapter
    }

    override fun initData() {
        conferenceId = intent.getStringExtra("conferenceId") ?: ""
        // Results arrive by key rather than as a reply to a call, which is why DetailObserver
        // compares the conference id before showing anything.
        LiveDataBus.get("conference_query_specific").observe(this, mDetailObserver)
        LiveDataBus.get("conference_add_member").observe(this, mMemberChangeObserver)
        LiveDataBus.get("conference_remove_member").observe(this, mMemberChangeObserver)
        LiveDataBus.get("conference_cancel").observe(this, mCancelObserver)
    }

    override fun initListener() {
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )
        findViewById<TextView>(R.id.tv_conference_modify).setOnClickListener {
            // Type 1 opens the modify screen in edit mode; when the user returns, onResume queries
            // the detail again.
            Navigator.navigationConferenceModify(this, 1, conferenceId)
        }
        findViewById<TextView>(R.id.tv_conference_cancel).setOnClickListener { showCancelDialog() }
        findViewById<TextView>(R.id.tv_conference_join).setOnClickListener {
            mViewModel.joinInConference(conferenceId)
        }
        findViewById<HiAlphaImageButton>(R.id.img_add_collaborator).setOnClickListener {
            // The picker gets the current member ids and how many more may join: with 3 members it
            // is allowed MAX_CALL_MEMBER minus 3.
            val members = memberIds()
            Navigator.navigateToAddConferenceMember(
                this, members, REQUEST_ADD_MEMBER, Constants.MAX_CALL_MEMBER - members.size
            )
        }
        findViewById<HiAlphaImageButton>(R.id.img_delete_collaborator).setOnClickListener {
            // Copies the member list into a new ArrayList, empty when no detail has loaded yet.
            val members = ArrayList(conferenceDetailInfo?.memberInfoListList ?: listOf())
            Navigator.navigationDeleteCollaborator(this, members, REQUEST_DELETE_MEMBER)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is set back to true right after, so clearing it skips only one refresh.
        if (isNeedFresh) {
            mViewModel.querySpecificConference(conferenceId)
        }
        isNeedFresh = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result with a non-empty "inviteUserIds" list goes on; a cancel, missing
        // data or an empty selection changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val ids = data.getStringArrayListExtra("inviteUserIds") ?: return
        if (ids.isEmpty()) return
        addUserIds = ids
        // Both screens return the same extra; the request code decides whether the ids go to
        // updateCollaboratorList as an addition (true) or a removal (false).
        when (requestCode) {
            REQUEST_ADD_MEMBER -> launch { updateCollaboratorList(ids, true) }
            REQUEST_DELETE_MEMBER -> launch { updateCollaboratorList(ids, false) }
        }
    }

    private fun memberIds(): ArrayList<String> {
        val ids = ArrayList<String>()
        conferenceDetailInfo?.memberInfoListList?.forEach { ids.add(it.userId) }
        return ids
    }

    private fun showCancelDialog() {
        // The dialog is built once and reused; its listeners are set again on every show.
        if (mCancelDialog == null) {
            mCancelDialog = CancelConferenceDialog(this, getString(R.string.cancel_conference))
        }
        mCancelDialog!!.setCancelListener(CancelConferenceClickListener(mCancelDialog!!))
        // Dismisses first, then asks the view model to cancel; the outcome arrives through
        // CancelObserver.
        mCancelDialog!!.setConfirmListener {
            mCancelDialog!!.dismiss()
            mViewModel.cancelConference(conferenceId)
        }
        mCancelDialog!!.show()
    }

    private fun showDetail(info: EntityOuterClass.Entity.ConferenceDetailInfo) {
        conferenceDetailInfo = info
        findViewById<TextView>(R.id.tv_conference_theme).text = info.theme
        // The start shows date and time, the end only the time of day, joined by " - ".
        findViewById<TextView>(R.id.tv_conference_time).text =
            TimeUtils.parseIntDate(info.beginTime, "yyyy-MM-dd HH:mm") + " - " +
                    TimeUtils.parseIntDate(info.endTime, "HH:mm")
        // Deleting needs at least two members, so the button shows only when the list has more
        // than one.
        findViewById<HiAlphaImageButton>(R.id.img_delete_collaborator).visibility =
            if (info.memberInfoListCount > 1) View.VISIBLE else View.GONE
        mMemberAdapter.setList(info.memberInfoListList)
    }

    inner class DetailObserver : Observer<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>> {
        override fun onChanged(result: ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>?) {
            // Status 1 counts as success; any other status only shows the error message.
            result ?: return
            if (result.status == 1) {
                result.data?.let {
                    // A detail for any other conference id is skipped, so it cannot overwrite this
                    // screen.
                    if (it.conferenceId == conferenceId) showDetail(it)
                }
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }
    }

    /**
     * 增删成员的结果：成功后重新查询详情
     */
    inner class MemberChangeObserver : Observer<ReqResult<Any>> {
        override fun onChanged(result: ReqResult<Any>?) {
            result ?: return
            // Pending additions are cleared on success and on failure alike; success then queries
            // the detail so the list reflects the server's member list.
            addConferenceMembers.clear()
            if (result.status == 1) {
                mViewModel.querySpecificConference(conferenceId)
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }
    }

    inner class CancelObserver : Observer<ReqResult<Any>> {
        override fun onChanged(result: ReqResult<Any>?) {
            result ?: return
            // A successful cancel closes the screen; a failure leaves it open with the error
            // shown.
            if (result.status == 1) {
                XLog.i(TAG, "conference %s cancelled", conferenceId)
                finish()
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }
    }

    /**
     * One row per member, showing nickname and company name.
     */
    class MemberAdapter :
        BaseQuickAdapter<EntityOuterClass.Entity.ConferenceMemberInfo, BaseViewHolder>(R.layout.item_conference_member) {
        override fun convert(holder: BaseViewHolder, item: EntityOuterClass.Entity.ConferenceMemberInfo) {
            holder.setText(R.id.tv_member_name, item.nickName)
            holder.setText(R.id.tv_member_corp, item.corpName)
        }
    }

    companion object {
        /**
         * Request codes that route results in onActivityResult; they only need to differ from each
         * other.
         */
        private const val REQUEST_ADD_MEMBER = 101
        private const val REQUEST_DELETE_MEMBER = 102
    }
}
