/*
 * Runs the account deregistration step that needs an SMS code. It shows the user's mobile number,
 * grouped and highlighted, and sends a code right away. It then runs a 60-second countdown before
 * the resend button works again, and submits the entered code with the suggestions passed in the
 * intent. The view model does not return results to these methods. They arrive on two LiveDataBus
 * channels that registerLifeCycleObserver watches, tied to this activity's lifecycle. A failed
 * send cancels the countdown and re-enables the resend button.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.UnRegisterViewModel
import com.cysavan.presentation.ui.widget.editText.VerifyEditText
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.activity_unregister_verify_code_layout.*

class UnRegisterVerifyCodeActivity : BaseActivity(){

    override var TAG:String = "UnRegistVerifyCodeActivity"
    private var strSuggests = ""
    private var tPhone = ""
    // True while the countdown is running. It is set back to false when the countdown finishes or
    // a send fails.
    var isCountDownStart = false

    // Created lazily, so the view model is first obtained in initData when it is registered as a
    // lifecycle observer.
    private val mViewModel: UnRegisterViewModel by lazy {
       ViewModelProvider(this).get(UnRegisterViewModel::class.java)
    }

    private fun registerLifeCycleObserver(){
        // A status of 1 is success and opens the success screen. Any other status, or a null
        // result, only shows the error message.
        LiveDataBus.get("account_deregister").observe(this, Observer<ReqResult<String>> { result ->
            if(result != null && result.status == 1){
                Navigator.navigateToUnRegisterSuccess(this)
            }else{
                ToastUtils.show(result?.errorMsg)
            }
        })
        // On success the returned data is shown as a toast. On failure the button is restored the
        // same way onFinish does it, so the user can retry without waiting 60 seconds.
        LiveDataBus.get("account_send_deregister_code").observe(this, Observer<ReqResult<String>> {result ->
            if(result != null && result.status == 1){
                ToastUtils.show(result.data)
            }else{
                ToastUtils.show(result?.errorMsg)
                // 发送失败，恢复发送按钮
                countDownTimer.cancel()
                isCountDownStart = false
                tv_send_code.setClickable(true)
                tv_send_code.setTextColor(ContextCompat.getColor(baseContext, R.color.send_verify_code_text_color_selector))
                tv_send_code.setText(getString(R.string.send_msg_code_again))
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_unregister_verify_code_layout
    }



    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        // A missing extra becomes an empty string, which is still sent with the deregistration
        // request.
        this.strSuggests = intent.getStringExtra("strSuggests") ?: ""
        val phone = LeiaBoxUtils.getAccountManager().userInfo.mobile
        tPhone = phone
        var phoneSpan = ForegroundColorSpan(ContextCompat.getColor(baseContext, R.color.phone_unregist))
        // Only an 11-digit number is grouped 3-4-4, for example 13812345678 becomes "138 1234
        // 5678". Other lengths are shown unchanged.
        if (tPhone.length == 11) {
            tPhone = "${tPhone.substring(0, 3)} ${tPhone.substring(3, 7)} ${
                tPhone.substring(
                    7,
                    11
                )
            }"
        }
        var verifySpannableString: SpannableString =
            SpannableString("${getString(R.string.phone_number)}$tPhone，")
        // 高亮显示手机号
        if (verifySpannableString.length > 15) {
            // The span covers indexes 3 to 15, which is 13 characters, the length of a grouped
            // 11-digit number. The length check above keeps end index 16 inside the string.
            verifySpannableString.setSpan(
                phoneSpan,
                3, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        activity_verify_code_dec.setText(verifySpannableString)
        tvToolbarTitle.setText(getString(R.string.label_unregist))
        sendSmsCode()
    }

    override fun initView() {
        // 验证码不可以点击状态
        tv_send_code.setClickable(false)
        // The timer also starts in sendSmsCode, which initData calls.
        countDownTimer.start()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        root_pwd_find_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@UnRegisterVerifyCodeActivity)
            }
        })
        // Reaching full input only restores the normal button look. The confirm handler rechecks
        // the content itself.
        phoneCode.addInputCompleteListener(object : VerifyEditText.InputCompleteListener {
            override fun complete(s: String) {
                tv_confirm.setBackground(getDrawable(R.drawable.btn_common_dialog_confirm_normal))
            }
        });
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        tv_send_code.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                sendSmsCode()
            }
        })
        tv_confirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                //判断验证码是否为空
                val editable = phoneCode.getContent()
                // A null or empty code is not submitted. The button gets the disabled look and a
                // toast explains why.
                if (editable == null || editable.length == 0) {
                    tv_confirm.setBackground(getDrawable(R.drawable.btn_common_dialog_confirm_disable))
                    ToastUtils.show(getString(R.string.code_is_invalide))
                }else{
                    mViewModel.requestUnRegist(strSuggests,editable)
                }
            }
        })
        // The confirm button starts out looking disabled until the code is complete.
        tv_confirm.setBackground(getDrawable(R.drawable.btn_common_dialog_confirm_disable))
    }

    private fun sendSmsCode(){
        countDownTimer.start()
        // The grouped form of the number, with spaces when it had 11 digits, is what gets sent
        // here.
        mViewModel.requestMobileVerification(tPhone)
    }

    // Counts down 60 seconds with a tick each second. The resend button stays unclickable and grey
    // until onFinish.
    private var countDownTimer: CountDownTimer = object : CountDownTimer(
        60000L, 1000L
    ) {
        override fun onTick(millisUntilFinished: Long) {
            isCountDownStart = true
            tv_send_code.setClickable(false)
            tv_send_code.setTextColor(
                ContextCompat.getColor(
                    baseContext,
                    R.color.gray_color_level_3
                )
            )
            // Shows the remaining whole seconds. With 59000 ms left, the label is the resend text
            // followed by "(59", the seconds unit and ")".
            tv_send_code.setText(getString(R.string.send_msg_code_again)
                    + ("(" + millisUntilFinished / 1000).toString() + resources.getString(
                R.string.unit_s
            ) + ")")
        }
        override fun onFinish() {
            isCountDownStart = false
            tv_send_code.setClickable(true)
            tv_send_code.setTextColor(
                ContextCompat.getColor(
                    baseContext,
                    R.color.send_verify_code_text_color_selector
                )
            )
            tv_send_code.setText(getString(R.string.send_msg_code_again))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from updating views after the activity is destroyed.
        countDownTimer.cancel()
    }
}
