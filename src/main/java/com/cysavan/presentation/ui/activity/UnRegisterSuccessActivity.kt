/*
 * Final screen after unregistering: initView hides the toolbar's back icon, sets the title and
 * wires the confirm button to onClick, which logs the account out through the account manager.
 */
package com.cysavan.presentation.ui.activity

import android.view.View

import com.cysavan.miriren.R
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.publiclib.utils.LeiaBoxUtils

import kotlinx.android.synthetic.main.activity_un_register_success.*

class UnRegisterSuccessActivity : BaseActivity() , View.OnClickListener {
    override fun getLayoutId(): Int {
       return R.layout.activity_un_register_success
    }

    override fun initView() {
        ivToolbarNavigation.visibility = View.GONE
        tvToolbarTitle.text = getString(R.string.unregister_success)
        btn_confirm.setOnClickListener(this)
    }

    // back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    override fun onClick(v: View?) {
        // finish() is not called here.
        LeiaBoxUtils.getAccountManager().logout()
    }

}
