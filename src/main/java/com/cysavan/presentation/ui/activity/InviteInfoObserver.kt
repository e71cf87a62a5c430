/*
 * Handles the invite-request result for AddContactInfoActivity. It always dismisses the loading
 * dialog first. On status 1 it hides the action buttons and share entry, shows the confirming
 * label and stores the returned InviteInfo on the activity, and on failure it shows the error
 * toast. A non-null invite also gets its read state written to SpUtilNewCorp off the main thread.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import androidx.lifecycle.Observer
import com.miriren.common.entity.proto.EntityOuterClass.Entity.InviteInfo
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.SpUtilNewCorp
import kotlinx.android.synthetic.main.activity_add_contact_info.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InviteInfoObserver(private val contactActivity: AddContactInfoActivity) : Observer<ReqResult<InviteInfo>> {
    override fun onChanged(result: ReqResult<InviteInfo>) {
        LoadDialog.dismiss(contactActivity)
        if (result.status == 1) {
            contactActivity.btn_add.visibility = View.GONE
            contactActivity.btn_agree.visibility = View.GONE
            contactActivity.btn_refuse.visibility = View.GONE
            contactActivity.tv_status.visibility = View.VISIBLE
            contactActivity.tv_status.setText(R.string.state_confirming)
            // Later notifications in updateStatus compare their ids with this stored invite, so it
            // must be set for them to apply.
            contactActivity.mInviteInfo = result.data
            contactActivity.setShareVisibility(View.GONE)

            //更新企业列表本地存储已读状态
            result.data?.let { inviteInfo ->
                val markArray = arrayListOf<String>()
                // The key joins the invite id and status with "_"; for example, invite 7 with
                // status 0 gives "7_0".
                markArray.add("${inviteInfo.inviteId}_${inviteInfo.status}")
                // Runs on the IO dispatcher in a new scope that is not tied to the activity's
                // lifecycle.
                CoroutineScope(Dispatchers.IO).launch {
                    SpUtilNewCorp.getInstance(contactActivity)
                            .setNewCorpReadedState(false, markArray, MainActivity.selfUserId)
                }
            }
        } else {
            ToastUtils.show(result.errorMsg)
        }
    }
}
