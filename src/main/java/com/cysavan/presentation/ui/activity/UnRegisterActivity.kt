/*
 * Shows the unregister notice screen, where the user must tick an acknowledgement before the next
 * step opens. The tick state lives in allowUnRegist. The img_select handler changes it, and the
 * tv_confirm handler reads it. Until the user ticks, the confirm tap does nothing, and tv_hint
 * opens the help screen at any time.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_unregister.*

class UnRegisterActivity : BaseActivity() {
    // Starts false, so confirm stays inert until the first tap on img_select; only that handler
    // changes it.
    private var allowUnRegist: Boolean = false
    override var TAG: String = "UnRegistActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_unregister
    }

    override fun initView() {
        tvToolbarTitle.text = getString(R.string.label_unregist)
    }

    override fun requestData() {

    }

    override fun initListener() {
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        // Each tap flips the flag and swaps both the tick icon and the confirm background, so the
        // disabled look always matches a false flag.
        img_select.setOnClickListener {
            if (allowUnRegist) {
                img_select.setImageResource(R.drawable.ic_unregist_unselect)
                tv_confirm.background = getDrawable(R.drawable.btn_common_dialog_confirm_disable)
                allowUnRegist = false

            } else {
                img_select.setImageResource(R.drawable.ic_unregist_select)
                tv_confirm.background = getDrawable(R.drawable.btn_common_dialog_confirm_normal)
                allowUnRegist = true

            }
        }

        //注销规则帮助
        tv_hint.setOnClickListener {
            Navigator.navigateToUnRegistHelp(this)
        }
        //下一步
        tv_confirm.setOnClickListener {
            // A tap while the flag is false is dropped silently; the disabled background is the
            // only cue.
            if (allowUnRegist){
                Navigator.navigateToUnRegistForm(this)
            }
        }
    }

    override fun initData() {

    }

}
