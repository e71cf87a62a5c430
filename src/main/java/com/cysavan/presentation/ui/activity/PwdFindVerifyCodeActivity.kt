/*
 * Drives the password-reset verification-code screen for the phone number passed in the intent. A
 * 60-second CountDownTimer controls whether the resend label can be tapped, and initView starts it
 * once at launch. When the code field reports a complete entry, a loading dialog opens and the
 * view model checks the code. Results arrive on two LiveDataBus channels observed in
 * registerLifeCycleObserver. A successful check opens the new-password screen; a failed one clears
 * the code field and shows the error.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.PwdFindViewModel
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.presentation.ui.widget.editText.VerifyEditText
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.activity_verify_code_layout.*

class PwdFindVerifyCodeActivity : BaseActivity() {
    override var TAG = "PwdFindVerifyCodeActivity"
    private val mViewModel by lazy {
        ViewModelProvider(this).get(PwdFindViewModel::class.java)
    }

    // Set true on every tick and false when the countdown finishes, so it reflects whether the
    // timer is running.
    var isCountDownStart = false
    private var phone = ""
    // Runs 60 000 ms with a tick every 1000 ms, and the label shows whole seconds by integer
    // division. For example, 59 400 ms left displays 59.
    private val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            isCountDownStart = false
            // Re-enables the resend label that onTick and initView disabled.
            tv_send_code.isClickable = true
            tv_send_code.setTextColor(ContextCompat.getColor(baseContext, R.color.send_verify_code_text_color_selector))
            tv_send_code.text = resources.getString(R.string.get_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            isCountDownStart = true
            tv_send_code.isClickable = false
            tv_send_code.setTextColor(ContextCompat.getColor(baseContext, R.color.gray_color_level_3))
            tv_send_code.text = resources.getString(R.string.re_get_code) + "(" +
                    millisUntilFinished / 1000 + resources.getString(R.string.unit_s) + ")"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_code_layout
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        // A missing extra becomes an empty string, which is then sent to the view model as is.
        phone = intent.getStringExtra("phone") ?: ""
        val dark = ForegroundColorSpan(ContextCompat.getColor(baseContext, R.color.background_dark))
        var tempPhone = phone

        // Show an 11-digit number grouped as 3-4-4
        tempPhone = if (tempPhone.length == 11) {
            // An example: "13812345678" becomes "138 1234 5678". Any other length is shown
            // unchanged.
            tempPhone.substring(0, 3) + " " +
                tempPhone.substring(3, 7) + " " +
                tempPhone.substring(7, 11)
        } else tempPhone

        val spanStr = SpannableString(resources.getString(R.string.register_label_first) + tempPhone)
        // The span is only applied when the text is longer than 19 characters, and it covers
        // characters 4 through 16. These offsets are fixed and do not depend on the label's
        // length.
        if (spanStr.length > 19) spanStr.setSpan(dark, 4, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        activity_verify_code_dec.text = spanStr

        tvToolbarTitle.text = ""
    }

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))

        // Tapping the background hides the soft keyboard.
        root_pwd_find_code.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@PwdFindVerifyCodeActivity)
            }
        })

        tv_send_code.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                clickSendCode()
            }
        })

        phoneCode.addInputCompleteListener(object : VerifyEditText.InputCompleteListener {
            override fun complete(content: String) {
                // The dialog stays open until the check-code observer dismisses it.
                LoadDialog.show(this@PwdFindVerifyCodeActivity, getString(R.string.pwd_find_verify_code_loading))
                mViewModel.checkResetPwdCode(phone, content)
            }
        })
    }

    private fun clickSendCode() {
        // Restarting the timer blocks further taps from the first tick onward.
        countDownTimer.start()
        mViewModel.requestResetPwdCode(phone)
    }

    override fun initView() {
        // Blocks taps at once, because the timer only disables the label on its first tick.
        tv_send_code.isClickable = false
        countDownTimer.start()
    }

    private fun registerLifeCycleObserver() {
        // Observing with this activity as owner ties both subscriptions to its lifecycle.
        LiveDataBus.get("account_check_reset_password_code")
            .observe(this, object : Observer<ReqResult<String>> {
                override fun onChanged(reqResult: ReqResult<String>?) {
                    // The dialog is dismissed before the branch, so it closes on both success and
                    // failure.
                    LoadDialog.dismiss(this@PwdFindVerifyCodeActivity)
                    // Only status 1 counts as success, and a null result takes the error branch.
                    if (reqResult != null && reqResult?.status == 1) {
                        ToastUtils.show(R.string.pwd_find_verify_code_success)
                        // Null data from the result is passed on as an empty string.
                        Navigator.navigateToPwdFindPwdInput(this@PwdFindVerifyCodeActivity,
                            phone, reqResult.data ?: "")
                    } else {
                        // Clearing the field lets the user type a fresh code, which fires complete
                        // again.
                        phoneCode.clearContent()
                        ToastUtils.show(reqResult?.errorMsg)
                    }
                }

            })

        LiveDataBus.get("account_request_reset_password")
            .observe(this, object : Observer<ReqResult<String>> {
                override fun onChanged(reqResult: ReqResult<String>?) {
                    if (reqResult != null && reqResult?.status == 1) {
                        // On success the toast shows the data string carried by the result.
                        ToastUtils.show(reqResult.data)
                    } else {
                        ToastUtils.show(reqResult?.errorMsg)
                    }
                }

            })
    }
}
