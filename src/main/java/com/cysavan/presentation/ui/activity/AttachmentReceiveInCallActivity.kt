/*
 * Shows a read-only list of the attachments of an ongoing conference and lets the user download
 * them. initData reads the conference id from the launching intent and starts the view model, and
 * requestData asks the view model for that conference's attachments. The reply comes back on the
 * "conference_query_attachments" LiveDataBus channel, which initListener subscribes to, and it
 * fills the attachment layout. A download tap hands the chosen attachment to
 * AttachmentUpDownloadService. The add button and subject are hidden, so nothing can be uploaded
 * from here.
 */
package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.service.AttachmentUpDownloadService
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ConferenceViewModel
import com.cysavan.presentation.ui.widget.AttachmentLayout
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import kotlinx.android.synthetic.main.activity_conference_file_receive.*
import kotlinx.android.synthetic.main.view_conference_attachment.*
import me.jessyan.autosize.internal.CancelAdapt

/**
 * 会议室内接收文件列表页面
 */
class AttachmentReceiveInCallActivity : BaseActivity(), CancelAdapt {

    private var conferenceId: String? = null
    override var TAG = "AttachmentReceiveInCallActivity"
    private val mViewModel by lazy {
        ViewModelProvider(this).get(ConferenceViewModel::class.java)
    }

    private fun registerLifeCycleObserver() {

        // The observer is tied to this activity's lifecycle. Status 1 counts as success, and any
        // other status shows errorMsg as a toast. A success with null data, or one that arrives
        // while conferenceId is null or empty, is dropped without feedback.
        LiveDataBus.get<ReqResult<MutableList<EntityOuterClass.Entity.AttachmentInfo>>>("conference_query_attachments").observe(this,{ result ->
            if (result.status==1){
                result.data?.let {
                    if (!TextUtils.isEmpty(conferenceId)){
                        in_conference_attachment_layout.setAttachments(conferenceId!!, it)
                    }
                }
            }else
                ToastUtils.show(result.errorMsg)
        })
    }

    /**
     * If the intent has no "conferenceId" extra, conferenceId stays null and requestData sends no
     * query.
     */
    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        conferenceId = intent.getStringExtra("conferenceId")
    }

    override fun getLayoutId(): Int = R.layout.activity_conference_file_receive

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this@AttachmentReceiveInCallActivity))
        in_conference_attachment_layout.setEventListener(object : AttachmentLayout.AttachmentEventListener{
            // Each tap starts the service with its own intent, which carries the single attachment
            // under the "downloadAttachment" key.
            override fun downLoadAttachment(attachmentInfo: EntityOuterClass.Entity.AttachmentInfo) {
                val intent = Intent(this@AttachmentReceiveInCallActivity, AttachmentUpDownloadService::class.java)
                intent.putExtra("downloadAttachment", attachmentInfo)
                startService(intent)
            }

        })
    }

    override fun initView() {
        tvToolbarTitle.text = getString(R.string.see_attachment)
        llToolbarEnd.visibility = View.GONE
        attachment_subject.visibility = View.GONE
        img_add_attachment.visibility = View.GONE
        var drawable = ContextCompat.getDrawable(this@AttachmentReceiveInCallActivity, R.drawable.image_member_annex_default_page)
        tv_empty_attachment.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null)
        recycler_attachment.isVerticalScrollBarEnabled = true

        // Cloning copies the layout's current constraints, so only the recycler is changed. Its
        // top is pinned to the parent, its vertical bias is set to 0.33 and its bottom margin is
        // set to 0.
        val attConstraintSet = ConstraintSet()
        attConstraintSet.clone(in_conference_attachment_layout)
        attConstraintSet.connect(R.id.attachment_recycler,ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP)
        attConstraintSet.setVerticalBias(R.id.attachment_recycler, 0.33f)
        attConstraintSet.setMargin(R.id.attachment_recycler, ConstraintSet.BOTTOM, 0)
        attConstraintSet.applyTo(in_conference_attachment_layout)
        in_conference_attachment_layout.inConference()

        DeviceUtil.switchStatusBar(this, true)
    }

    /**
     * Once a file has been opened from the list, the next switch to background only clears
     * isOpenFile and skips the base handling. Later switches go through to super.
     */
    override fun onSwitchToBackground() {
        if (in_conference_attachment_layout.isOpenFile)
            in_conference_attachment_layout.isOpenFile = false
        else
            super.onSwitchToBackground()
    }

    /**
     * With a null id nothing is requested, so the list keeps its empty state.
     */
    override fun requestData() {
        conferenceId?.let {
            mViewModel.queryConferenceAttachments(it)
        }
}
}
