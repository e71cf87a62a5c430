/*
 * Starts an outgoing call from the "userIds" extra and then closes itself. One id opens a private
 * session, two or more open a multi-user session, and an empty list starts nothing.
 */
package com.cysavan.presentation.ui.activity

import android.widget.TextView
import com.miriren.common.entity.proto.Enums
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import me.jessyan.autosize.internal.CancelAdapt

/**
 * 发起呼叫：一个被叫为单人通话，多个为多人通话，交给通话界面拨出后关闭
 */
class MakingCallActivity : BaseActivity(), CancelAdapt {

    override var TAG = "MakingCallActivity"

    override fun getLayoutId(): Int = R.layout.activity_making_call

    override fun initView() {
        findViewById<TextView>(R.id.txt_call_hint).setText(R.string.voip_call_waiting)
    }

    override fun initData() {
        // A missing extra becomes an empty list, so the log and the size checks never see null.
        val userIds = intent.getStringArrayListExtra("userIds") ?: arrayListOf()
        XLog.i(TAG, "making call to %d users", userIds.size)
        if (userIds.isNotEmpty()) {
            val source = if (userIds.size == 1) Enums.SessionSource.SESSION_PRIVATE_VALUE
            else Enums.SessionSource.SESSION_MULTI_VALUE
            Navigator.navigateToInCall(this, source, userIds)
        }
        // Runs whether or not a call was started, so this screen never stays open.
        finish()
    }
}
