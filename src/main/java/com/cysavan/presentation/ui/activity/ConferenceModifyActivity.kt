/*
 * Creates a conference when the "modifyType" extra is 0 and edits an existing one when it is 1. It
 * collects a theme, start and end times in seconds, and collaborators. In create mode initData
 * fills default times and adds the current user. In edit mode requestData queries the detail,
 * which DetailObserver copies into the fields and member lists. save validates the input, then
 * sends either a full ConferenceDetailInfo or a ConferenceModifyParam holding only additions and
 * deletions; results arrive on LiveDataBus keys and close the screen on success. Leaving by back
 * always goes through a confirmation dialog.
 */
package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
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
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ConferenceViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.dialog.CancelConferenceDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * 预约会议（modifyType 0）或修改会议（modifyType 1）：主题、起止时间、协作者
 */
class ConferenceModifyActivity : BaseActivity() {

    override var TAG = "ConferenceModifyActivity"

    val mViewModel by lazy { ViewModelProvider(this).get(ConferenceViewModel::class.java) }

    private var conferenceId = ""
    private var modifyType = 0
    var conferenceDetailInfo: EntityOuterClass.Entity.ConferenceDetailInfo? = null

    // 当前全部协作者，待新增的协作者，待删除的用户id
    val conferenceMembers = ArrayList<EntityOuterClass.Entity.ConferenceMemberInfo>()
    val addMembers = ArrayList<EntityOuterClass.Entity.ConferenceMemberInfo>()
    val deleteMemberIds = ArrayList<String>()
    /**
     * Ids of the loaded members, passed to the add picker so it knows who is already in and how
     * many places remain.
     */
    val mUserIds = ArrayList<String>()
    /**
     * Ids last handed to updateCollaboratorList; in create mode it starts as the current user's
     * id.
     */
    var addUserIds = ArrayList<String>()
    /**
     * Members split by corpName, one inner list per company, which is the form the adapter
     * displays.
     */
    var groupConferenceMembers = ArrayList<List<EntityOuterClass.Entity.ConferenceMemberInfo>>()

    val conferenceCollaboratorAdapter = CollaboratorAdapter()
    /**
     * Built on first back press and reused; listeners are set again each time.
     */
    var cancelModifyDialog: CancelConferenceDialog? = null

    // 起止时间，秒
    private var mBeginTime = 0L
    private var mEndTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_conference_modify

    override fun initView() {
        conferenceId = intent.getStringExtra("conferenceId") ?: ""
        // Zero is the default, so a missing extra opens create mode.
        modifyType = intent.getIntExtra("modifyType", 0)
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).setText(
            if (modifyType == 0) R.string.create_conference else R.string.modify_conference
        )
        findViewById<RecyclerView>(R.id.rv_conference_collaborator).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_conference_collaborator).adapter = conferenceCollaboratorAdapter
    }

    override fun initData() {
        LiveDataBus.get("conference_query_specific").observe(this, DetailObserver())
        LiveDataBus.get("conference_create").observe(this, CreateObserver())
        LiveDataBus.get("conference_modify").observe(this, ModifyObserver())
        if (modifyType == 0) {
            // 默认从下一个整点开始，持续一小时，自己是第一个协作者
            val calendar = Calendar.getInstance()
            // At 14:25, adding an hour gives 15:25 and zeroing minutes and seconds gives 15:00.
            // Leftover milliseconds are dropped by the division by 1000, and the end is 16:00,
            // 3600 seconds later.
            calendar.add(Calendar.HOUR_OF_DAY, 1)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            mBeginTime = calendar.timeInMillis / 1000
            mEndTime = mBeginTime + 3600
            showTime()
            // The current account's user id becomes the first collaborator and is also kept as the
            // last id list.
            val selfId = LeiaBoxUtils.getAccountManager().userInfo.userID
            addUserIds = arrayListOf(selfId)
            launch { updateCollaboratorList(arrayListOf(selfId), true) }
        }
    }

    override fun requestData() {
        // Only type 1 loads existing data; in create mode the fields keep initData's defaults.
        if (modifyType == 1) {
            mViewModel.querySpecificConference(conferenceId)
        }
    }

    override fun initListener() {
        // Toolbar back goes through onBackPressed, so it asks for confirmation too.
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvToolbarEnd).setOnClickListener { save() }
        findViewById<TextView>(R.id.tv_conference_begin_time).setOnClickListener {
            // Changing the start keeps the length: 15:00–16:00 with a new start of 17:30 becomes
            // 17:30–18:30.
            pickTime(mBeginTime) { seconds ->
                val duration = mEndTime - mBeginTime
                mBeginTime = seconds
                mEndTime = seconds + duration
                showTime()
            }
        }
        findViewById<TextView>(R.id.tv_conference_end_time).setOnClickListener {
            // Changing the end leaves the start alone; an end at or before the start is caught
            // later by save.
            pickTime(mEndTime) { seconds ->
                mEndTime = seconds
                showTime()
            }
        }
        findViewById<HiAlphaImageButton>(R.id.img_add_collaborator).setOnClickListener {
            Navigator.navigateToAddConferenceMember(
                this, mUserIds, REQUEST_ADD_MEMBER, Constants.MAX_CALL_MEMBER - mUserIds.size
            )
        }
        findViewById<HiAlphaImageButton>(R.id.img_delete_collaborator).setOnClickListener {
            Navigator.navigationDeleteCollaborator(this, conferenceMembers, REQUEST_DELETE_MEMBER)
        }
    }

    /**
     * Seeds both pickers from the current value and asks for the date first. The 24-hour time
     * picker opens only after a date is chosen. onPicked runs only when both are confirmed, with
     * seconds set to zero.
     */
    private fun pickTime(seconds: Long, onPicked: (Long) -> Unit) {
        val calendar = Calendar.getInstance()
        // calendar.set does not touch milliseconds; they are zero here because the value comes
        // from whole seconds.
        calendar.timeInMillis = seconds * 1000
        DatePickerDialog(this, { _, year, month, day ->
            TimePickerDialog(this, { _, hour, minute ->
                calendar.set(year, month, day, hour, minute, 0)
                onPicked(calendar.timeInMillis / 1000)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showTime() {
        // Both ends show full date and time; the seconds are passed as decimal strings, the same
        // form the times take in the conference messages.
        findViewById<TextView>(R.id.tv_conference_begin_time).text =
            TimeUtils.parseIntDate(mBeginTime.toString(), "yyyy-MM-dd HH:mm")
        findViewById<TextView>(R.id.tv_conference_end_time).text =
            TimeUtils.parseIntDate(mEndTime.toString(), "yyyy-MM-dd HH:mm")
    }

    private fun save() {
        // The theme is trimmed, so a theme of only spaces also stops the save with the hint.
        val theme = findViewById<EditText>(R.id.et_conference_theme).text.toString().trim()
        if (theme.isEmpty()) {
            ToastUtils.show(R.string.conference_theme_hint)
            return
        }
        // Equal times are rejected, so the end must be at least one second after the start.
        if (mEndTime <= mBeginTime) {
            ToastUtils.show(R.string.conference_time_error)
            return
        }
        if (modifyType == 0) {
            // Create sends every current collaborator in conferenceMembers.
            val info = EntityOuterClass.Entity.ConferenceDetailInfo.newBuilder()
                .setTheme(theme)
                .setBeginTime(mBeginTime.toString())
                .setEndTime(mEndTime.toString())
                .addAllMemberInfoList(conferenceMembers)
                .build()
            mViewModel.createConference(info)
        } else {
            // Edit sends only the pending changes in addMembers and deleteMemberIds, not the whole
            // member list.
            val param = EntityOuterClass.Entity.ConferenceModifyParam.newBuilder()
                .setConferenceId(conferenceId)
                .setTheme(theme)
                .setBeginTime(mBeginTime.toString())
                .setEndTime(mEndTime.toString())
                .addAllAddMembers(addMembers)
                .addAllDeleteMemberIds(deleteMemberIds)
                .build()
            mViewModel.updateConference(param)
        }
    }

    /**
     * 放弃编辑前先确认
     */
    override fun onBackPressed() {
        // Super is not called, so the screen closes only when the dialog's confirm runs finish.
        if (cancelModifyDialog == null) {
            cancelModifyDialog = CancelConferenceDialog(this, getString(R.string.give_up_modify))
        }
        cancelModifyDialog!!.setCancelListener(CancelConferenceClickListener(cancelModifyDialog!!))
        cancelModifyDialog!!.setConfirmListener {
            cancelModifyDialog!!.dismiss()
            finish()
        }
        cancelModifyDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed, non-empty "inviteUserIds" list is used; the request code decides
        // between addition (true) and removal (false).
        if (resultCode != Activity.RESULT_OK || data == null) return
        val ids = data.getStringArrayListExtra("inviteUserIds") ?: return
        if (ids.isEmpty()) return
        addUserIds = ids
        when (requestCode) {
            REQUEST_ADD_MEMBER -> launch { updateCollaboratorList(ids, true) }
            REQUEST_DELETE_MEMBER -> launch { updateCollaboratorList(ids, false) }
        }
    }

    inner class DetailObserver : Observer<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>> {
        override fun onChanged(result: ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>?) {
            result ?: return
            // A failed query shows the error and leaves every field as it was.
            if (result.status != 1) {
                ToastUtils.show(result.errorMsg)
                return
            }
            val info = result.data ?: return
            // Details for another conference id are skipped.
            if (info.conferenceId != conferenceId) return
            conferenceDetailInfo = info
            findViewById<EditText>(R.id.et_conference_theme).setText(info.theme)
            // A time string that is not a number becomes 0.
            mBeginTime = info.beginTime.toLongOrNull() ?: 0L
            mEndTime = info.endTime.toLongOrNull() ?: 0L
            showTime()
            // Both lists are cleared before refilling, so a repeated result does not duplicate
            // members.
            conferenceMembers.clear()
            conferenceMembers.addAll(info.memberInfoListList)
            mUserIds.clear()
            info.memberInfoListList.forEach { mUserIds.add(it.userId) }
            // groupBy keeps companies in order of first appearance: members A (X), B (Y), C (X)
            // give [[A, C], [B]].
            groupConferenceMembers = ArrayList(conferenceMembers.groupBy { it.corpName }.values)
            findViewById<HiAlphaImageButton>(R.id.img_delete_collaborator).visibility =
                if (conferenceMembers.size > 1) View.VISIBLE else View.GONE
            conferenceCollaboratorAdapter.setList(groupConferenceMembers)
        }
    }

    inner class CreateObserver : Observer<ReqResult<Any>> {
        override fun onChanged(result: ReqResult<Any>?) {
            result ?: return
            if (result.status == 1) {
                // The new id is taken from data when it is a String, otherwise empty. It goes to
                // the success screen with the typed theme, and this screen closes.
                val id = result.data as? String ?: ""
                XLog.i(TAG, "conference created: %s", id)
                Navigator.navigationOrderConferenceSuccess(
                    this@ConferenceModifyActivity, id,
                    findViewById<EditText>(R.id.et_conference_theme).text.toString()
                )
                finish()
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }
    }

    inner class ModifyObserver : Observer<ReqResult<Any>> {
        override fun onChanged(result: ReqResult<Any>?) {
            result ?: return
            if (result.status == 1) {
                // A successful edit shows a toast and closes; a failure keeps the user's input on
                // screen.
                ToastUtils.show(R.string.modify_success)
                finish()
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }
    }

    /**
     * 协作者按企业分组：一行一个企业
     */
    class CollaboratorAdapter :
        BaseQuickAdapter<List<EntityOuterClass.Entity.ConferenceMemberInfo>, BaseViewHolder>(R.layout.item_conference_member) {
        /**
         * One row per company: its members' names joined with "、", and the company from the first
         * member, empty for an empty group.
         */
        override fun convert(holder: BaseViewHolder, item: List<EntityOuterClass.Entity.ConferenceMemberInfo>) {
            holder.setText(R.id.tv_member_name, item.joinToString("、") { it.nickName })
            holder.setText(R.id.tv_member_corp, item.firstOrNull()?.corpName ?: "")
        }
    }

    companion object {
        /**
         * Request codes that route picker results in onActivityResult; they only need to differ
         * from each other.
         */
        private const val REQUEST_ADD_MEMBER = 201
        private const val REQUEST_DELETE_MEMBER = 202
    }
}
