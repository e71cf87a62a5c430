/*
 * Collects a new password during password recovery and submits it together with the key passed in
 * the launching intent. The button's enabled state and the error shown on phoneInputLayout both
 * come from checkInputRational, which runs on every text change. clickDone checks the input again,
 * shows a loading dialog and calls resetPassword on the view model. The result comes back later on
 * the LiveDataBus channel "account_reset_password". On status 1 its observer closes every activity
 * and opens login; on anything else it shows the error message in a toast.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.PwdFindViewModel
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.presentation.utils.PwdCheckUtil
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.activity_pwd_find_new_pwd.*

class PwdFindNewPwdActivity : BaseActivity() {
    override var TAG: String = "PwdFindNewPwdActivity"

    private val MIN_PASSWORD_LENGTH = 6
    override fun getLayoutId(): Int {
        return R.layout.activity_pwd_find_new_pwd
    }

    // Lazy, so the ViewModelProvider lookup happens on first use; initData then ties the view
    // model to this activity's lifecycle before calling onStart.
    private val mViewModel by lazy {
        ViewModelProvider(this).get(PwdFindViewModel::class.java)
    }
    private var key : String = ""
    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        //设置toolbar
        tvToolbarTitle.text = ""
        // A missing extra becomes an empty key, which is still passed on to resetPassword.
        key = intent.getStringExtra("key") ?: ""
    }

    override fun initListener() {
        // The bus observer is registered during setup, before any submission is possible, so the
        // reply to resetPassword finds it already listening.
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        root_pwd_find_newpwd.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@PwdFindNewPwdActivity)
            }

        })
        pwd_find_btn_done.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                clickDone()
            }

        })
        editText_pwd_find_input.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The old error is cleared first, and checkInputRational may set a new one, so the
            // message always matches the current text; erasing everything brings up the "not null"
            // message.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phoneInputLayout.isErrorEnabled = false

                pwd_find_btn_done.isEnabled = checkInputRational()

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 固定屏幕方向为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initView() {
        // The button stays disabled until a text change produces input that passes every check.
        pwd_find_btn_done.isEnabled = false
        editText_pwd_find_input.typeface = Typeface.DEFAULT
        editText_pwd_find_input.transformationMethod = PasswordTransformationMethod()
    }

    private fun clickDone() {
        if (checkInputRational()) {
            // The dialog is dismissed only in the bus observer, once a result arrives.
            LoadDialog.show(this,getString(R.string.pwd_find_loading))
            mViewModel.resetPassword(editText_pwd_find_input.text!!.trim().toString(),key)
        }
    }

    // The checks run in order and stop at the first failure, which sets its own message. Example:
    // "   ab" is not blank once spaces are removed, but its length of 5 is below 6, so the length
    // message is shown.
    private fun checkInputRational(): Boolean {
        if (editText_pwd_find_input.text.toString().replace(" ","").isEmpty()) {
            val password = resources.getString(R.string.exception_message_password_not_null)

            phoneInputLayout.error = password
            phoneInputLayout.isErrorEnabled = true
            return false
        }
        if (editText_pwd_find_input.text.toString().length < MIN_PASSWORD_LENGTH) {
            val password = resources.getString(R.string.exception_message_password_count_legal)

            phoneInputLayout.error = password
            phoneInputLayout.isErrorEnabled = true
            return false
        }
        if (!PwdCheckUtil.isPwdValid(editText_pwd_find_input.text.toString())) {
            val des = resources.getString(R.string.exception_message_password_count_desc)

            phoneInputLayout.error = des
            phoneInputLayout.isErrorEnabled = true
            return false
        }
        return true
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("account_reset_password")
                .observe(this, Observer<ReqResult<String>> { t ->
                    LoadDialog.dismiss(this)
                    // A null result, or a status other than 1, falls through to the error toast,
                    // and errorMsg is read null-safely.
                    if(t!= null && t.status==1) {
                        // On success the result's data is what the toast shows.
                        ToastUtils.show(t.data)

                        //关闭所有页面并跳转登录
                        AppManager.getAppManager().finishAllActivity()
                        Navigator.navigateToLogin(this,"")
                    }else{
                        ToastUtils.show(t?.errorMsg)
                    }
                })


    }
}
