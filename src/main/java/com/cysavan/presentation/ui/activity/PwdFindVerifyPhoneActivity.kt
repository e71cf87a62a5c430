/*
 * Password recovery screen that takes a phone number, asks the view model for a reset code and
 * opens the code-entry screen when the result arrives on LiveDataBus. While the user types, the
 * button is enabled only if the number, with spaces removed, has exactly 11 characters. A tap
 * checks the number again and shows inline errors, then opens a loading dialog and sends the
 * request. The bus observer registered in initListener closes the dialog, then navigates on status
 * 1 or shows the error as a toast.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.PwdFindViewModel
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.activity_pwd_find_verify_phone.*

class PwdFindVerifyPhoneActivity : BaseActivity() {

    override var TAG: String = "PwdFindVerifyPhoneActivity"
    // Lazy, so the provider is first queried in initData, after the activity exists.
    private val mViewModel: PwdFindViewModel by lazy { ViewModelProvider(this).get(PwdFindViewModel::class.java) }
    // Length is counted after stripping spaces, so "138 0013 8000" counts as 11.
    private val PHONE_NUMBER_LENGTH = 11

    override fun getLayoutId(): Int {
        return R.layout.activity_pwd_find_verify_phone
    }

    override fun initView() {
        btn_pwd_find_verify_phone.isEnabled = false
    }

    override fun initData() {
        tvToolbarTitle.text = ""
        // The view model receives this activity's lifecycle events before onStart is called on it
        // directly.
        lifecycle.addObserver(getMViewModel())
        getMViewModel().onStart()
    }

    override fun initListener() {
        // Bound to this activity's lifecycle, so results are delivered only while it is active; it
        // must be in place before any request is sent.
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        root_pwd_find_phone.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@PwdFindVerifyPhoneActivity)
            }
        })
        btn_pwd_find_verify_phone.setOnClickListener(object: OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                clickVerifyPhone()
            }
        })
        activity_pwd_find_phone_et.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears any message left by checkInputRational on each keystroke.
                activity_pwd_find_phoneInputLayout.isErrorEnabled = false
                btn_pwd_find_verify_phone.isEnabled = checkInputRationalWithoutHint()
            }

        })
    }

    /**
     * 检查用户输入是否符合规则
     * */
    private fun checkInputRational(): Boolean {
        // The empty case is checked first, so blank input gets the "not null" message rather than
        // the length message.
        if (activity_pwd_find_phone_et.text.toString().replace(" ", "").isEmpty()) {
            val message = resources.getString(R.string.exception_message_phone_not_null)
            activity_pwd_find_phoneInputLayout.error = message
            activity_pwd_find_phoneInputLayout.isErrorEnabled = true
            return false
        } else if (activity_pwd_find_phone_et.text.toString().replace(" ", "").length != PHONE_NUMBER_LENGTH) {
            val message = resources.getString(R.string.exception_message_phone_count_legal)
            activity_pwd_find_phoneInputLayout.error = message
            activity_pwd_find_phoneInputLayout.isErrorEnabled = true
            return false
        }
        return true
    }

    /**
     * 检查用户输入是否符合规则
     * */
    private fun checkInputRationalWithoutHint(): Boolean {
        // Same rule as checkInputRational but sets no error text, so typing only toggles the
        // button.
        return (activity_pwd_find_phone_et.text.toString().replace(" ", "").isNotEmpty() && activity_pwd_find_phone_et.text.toString().replace(" ", "").length == PHONE_NUMBER_LENGTH)
    }

    /**
     * 点击找回密码
     * */
    private fun clickVerifyPhone() {
        if (checkInputRational()) {
            LoadDialog.show(this, getString(R.string.pwd_find_get_code_loading))
            // trim additionally drops other whitespace, such as tabs, at the ends.
            getMViewModel().requestResetPwdCode(activity_pwd_find_phone_et.text.toString().replace(" ", "").trim())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * 注册暴露给View的状态
     * */
    private fun registerLifeCycleObserver() {
        // The key must match the one the reset-code response is posted under.
        LiveDataBus.get<ReqResult<String?>>("account_request_reset_password").observe(this, Observer<ReqResult<String?>> {
            LoadDialog.dismiss(this)
            // Status 1 means success and data is shown as the toast text; a null result takes the
            // else branch.
            if (it != null && it.status == 1) {
                ToastUtils.show(it.data)
                // The number is read from the field again when the response arrives.
                Navigator.navigateToPwdFindVerifyCode(this, activity_pwd_find_phone_et.text.toString().replace(" ", "").trim())
            } else {
                ToastUtils.show(it?.errorMsg)
            }
        })
    }

    // Gives the method the JVM name viewModel, so it does not clash with the getter name generated
    // for mViewModel.
    @JvmName("viewModel")
    private fun getMViewModel(): PwdFindViewModel {
        return mViewModel
    }
}
