/*
 * Shows the SMS verification step: it reads the phone number and image code from the launching
 * intent, shows the number in a grouped, highlighted prompt, and passes the typed code on to the
 * username input screen. A 60-second CountDownTimer starts in initView and again on each resend.
 * It keeps tv_send_code unclickable and shows the seconds left until onFinish restores the button.
 * Resend requests go through RegisterViewModel, and their result comes back on the LiveDataBus key
 * "account_request_mobile", where it is shown as a toast.
 */
package com.cysavan.presentation.ui.activity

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
import com.cysavan.presentation.ui.viewmodel.RegisterViewModel
import com.cysavan.presentation.ui.widget.editText.VerifyEditText
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.activity_verify_code_layout.*

class VerifyCodeActivity : BaseActivity() {

    override var TAG: String = "VerifyCodeActivity"

    // Lazy, so the provider is first asked for the ViewModel in initData, once the activity
    // exists.
    private val mViewModel: RegisterViewModel by lazy {
        ViewModelProvider(this).get(RegisterViewModel::class.java)
    }

    // Both stay empty strings until initData reads the intent extras.
    private var phone = ""
    private var imageCode = ""

    // The countdown is restarted before the request so the button stays locked while the request
    // is pending.
    private fun clickSendCode() {
        countDownTimer.start()
        mViewModel.requestMobileVerification(phone, imageCode)
    }

    // Set to true on every tick and back to false in onFinish.
    var isCountDownStart = false

    // Runs for 60000 ms with 1000 ms ticks. Each tick shows the whole seconds left: 42500 ms
    // remaining shows 42 through integer division.
    private val countDownTimer = object : CountDownTimer(60000, 1000) {

        // Restores the clickable state, the selector color and the plain get_code label.
        override fun onFinish() {
            isCountDownStart = false
            tv_send_code.isClickable = true
            tv_send_code.setTextColor(
                ContextCompat.getColor(
                    baseContext,
                    R.color.send_verify_code_text_color_selector
                )
            )
            tv_send_code.text = resources.getString(R.string.get_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            isCountDownStart = true
            tv_send_code.isClickable = false
            tv_send_code.setTextColor(
                ContextCompat.getColor(
                    baseContext,
                    R.color.gray_color_level_3
                )
            )
            tv_send_code.text = (resources.getString(R.string.re_get_code) + "("
                    + millisUntilFinished / 1000 + resources.getString(R.string.unit_s) + ")")
        }

    }

    override fun getLayoutId() = R.layout.activity_verify_code_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun registerLifeCycleObserver() {
        // A status of 1 means success, and data holds the message to show. Any other status, or a
        // null event, shows errorMsg instead, read null-safely.
        LiveDataBus.get("account_request_mobile")
            .observe(this, Observer<ReqResult<String>> {
                if (it != null && it.status == 1) {
                    ToastUtils.show(it.data)
                } else {
                    ToastUtils.show(it?.errorMsg)
                }
            })
    }

    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        // A missing extra becomes an empty string, so the formatting below and the resend request
        // never get null.
        phone = intent.getStringExtra("phone") ?: ""
        imageCode = intent.getStringExtra("imageCode") ?: ""
        var needTextWords = phone
        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                baseContext,
                R.color.background_dark
            )
        )
        // An 11-character value is grouped 3-4-4, so "12345678901" becomes "123 4567 8901", 13
        // characters long. Any other length is left as it is.
        if (needTextWords.length == 11) {
            val sbStr = StringBuilder(needTextWords)
            needTextWords = sbStr.substring(0, 3) + " " + sbStr.substring(3, 7) + " " + sbStr.substring(7, 11)
        }
        val textStr = resources.getString(R.string.register_label_first) + needTextWords
        val builder = SpannableString(textStr)
        // The span colors indices 4 to 16, which is 13 characters, the length of a grouped
        // 11-digit number. It lines up with the number only when the label prefix is four
        // characters long, and it is applied only to texts longer than 19 characters.
        if (builder.length > 19) {
            builder.setSpan(
                colorSpan, 4, 17,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        activity_verify_code_dec.text = builder

        tvToolbarTitle.text = ""
    }

    override fun initView() {
        tv_send_code.isClickable = false
        // The countdown starts as soon as the view is set up, so the first resend is possible only
        // after 60 seconds.
        countDownTimer.start()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        // Tapping the background closes the soft keyboard.
        root_pwd_find_code.setOnClickListener{EmoticonsKeyboardUtils.closeSoftKeyboard(this@VerifyCodeActivity)}
        // The completed code is passed straight to the username screen with the phone number and
        // is not checked here.
        phoneCode.addInputCompleteListener(object : VerifyEditText.InputCompleteListener {
            override fun complete(content: String) {
                Navigator.navigateToUsernameInput(this@VerifyCodeActivity, phone, content)
            }
        })
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        tv_send_code.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                clickSendCode()
            }
        })
    }

}
