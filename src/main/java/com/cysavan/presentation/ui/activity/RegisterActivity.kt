/*
 * Runs a phone-number registration screen: the user enters a phone number, fetches an image code,
 * types that 4-character code, and then asks for an SMS verification code. Requests go through
 * RegisterViewModel, and their results come back on two LiveDataBus channels,
 * "account_request_image" and "account_request_mobile", which registerLifeCycleObserver subscribes
 * to. A successful image result shows the picture, and a successful mobile result opens the
 * verify-code screen with the phone number and image code. The get-code button is enabled only
 * while the phone has 11 characters after spaces are removed and the image code has exactly 4
 * characters.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.RegisterViewModel
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.presentation.ui.widget.editText.VerifyEditText
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    override var TAG: String = "RegisterActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    // Created lazily and scoped to this activity, so the first access in initData builds it and it
    // keeps its state across later accesses.
    private val mViewModel by lazy {
        ViewModelProvider(this).get(
            RegisterViewModel::class.java
        )
    }

    // Compared with the input after spaces are removed, so "138 0013 8000" counts as 11 characters
    // and passes.
    private val PHONE_NUMBER_LENGTH = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initData() {
        // The view model is added as a lifecycle observer, and onStart is also called directly
        // here.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        tvToolbarTitle.text = ""
    }

    override fun initListener() {
        // Subscribes to the result channels before any click listener can send a request, so no
        // response is missed.
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        root_register.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@RegisterActivity)
            }
        })
        // Fires when the image-code field is full and re-checks both conditions, so the button
        // turns on only when the phone is also valid.
        register_phoneCode_img_input.addInputCompleteListener(object :
            VerifyEditText.InputCompleteListener {
            override fun complete(content: String?) {
                btn_get_verify_code.isEnabled =
                    checkInputRationalWithoutHint() && register_phoneCode_img_input.getContent().toString().length == 4
            }
        })
        editText_register_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Clears any error left by checkInputRational as soon as the user edits, then
            // re-evaluates the button on every keystroke.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phoneInputLayout.isErrorEnabled = false
                btn_get_verify_code.isEnabled =
                    checkInputRationalWithoutHint() && register_phoneCode_img_input.getContent().toString().length == 4
            }
        })
        // 获取验证码
        btn_get_verify_code.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                registerGetCode()
            }
        })

        // 获取图片验证码
        register_phoneCode_img.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                registerGetImgCode()
            }
        })

        // 获取图片验证码
        register_get_img_code_btn.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                registerGetImgCode()
            }
        })
    }

    override fun initView() {
        // Opens the protocol/privacy page and draws the link text in blue with no underline.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.navigateToUseProtocolOrPrivacyPolicy(
                    this@RegisterActivity,
                    "https://www.vendor.example/service-mobile/"
                )
                avoidHintColor(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    baseContext,
                    R.color.blue_color_level_4
                )
                ds.isUnderlineText = false
            }
        }
        val manager = LeiaBoxUtils.getAccountManager()
        val bandInfo = manager.bandConfigInfo
        var appName = bandInfo.appName
        // Falls back to the app_name resource when the band config has no app name, so the hint
        // and title never show an empty name.
        if (appName.isNullOrEmpty()) {
            appName = resources.getString(R.string.app_name)
        } else {
            appName = bandInfo.appName
        }
        val part1 =
            String.format(
                resources.getString(R.string.register_part1)
            )
        val part2 =
            String.format(
                resources.getString(R.string.register_part2)
            )
        // 第一部分之后的文字显示为可点击链接
        val s = "$part1 $part2"
        // The span runs from part1.length to the end, so it covers the separating space and all of
        // part2; for example, if part1 has 5 characters, indices 5 to the end are clickable.
        val spanText: SpannableString = SpannableString(s)
        spanText.setSpan(
            clickableSpan,
            part1.length, spanText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        protocol.text = spanText
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpan and
        // the link would not react.
        protocol.movementMethod = LinkMovementMethod.getInstance()
        register_hint.text =
            String.format(
                resources.getString(R.string.register_label),
                appName
            )
        register_title.text =
            String.format(
                resources.getString(R.string.register_title),
                appName
            )
        // Starting state: the image field is empty, the SMS button stays off until the listeners
        // enable it, and the image-code button is available.
        register_phoneCode_img_input.clearContent()
        btn_get_verify_code.isEnabled = false
        register_get_img_code_btn.isEnabled = true
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get<ReqResult<String>>("account_request_mobile")
            .observe(this, object : Observer<ReqResult<String>> {
                override fun onChanged(requestResult: ReqResult<String>?) {
                    // Dismisses the loading dialog shown by registerGetCode, whatever the outcome.
                    LoadDialog.dismiss(this@RegisterActivity)
                    // Status 1 is treated as success; the navigator gets the phone number with
                    // spaces removed, the entered image code and the register_hint view.
                    if (requestResult != null && requestResult.status == 1) {
                        ToastUtils.show(requestResult.data)
                        Navigator.navigateRegisterToVerifyCode(
                            this@RegisterActivity,
                            editText_register_phone.text.toString()
                                .replace(" ", ""),
                            register_phoneCode_img_input.getContent()
                                .toString(),
                            register_hint
                        )
                    } else {
                        // A null result also lands here and shows a null errorMsg.
                        ToastUtils.show(requestResult?.errorMsg)
                    }
                }
            })

        LiveDataBus.get<ReqResult<Bitmap>>("account_request_image")
            .observe(this, object : Observer<ReqResult<Bitmap>> {
                override fun onChanged(result: ReqResult<Bitmap>?) {
                    // On success the old code is cleared and the field is focused so the user
                    // types the code for the new picture, and the fetch button is replaced by the
                    // image.
                    if (result != null && result.status == 1) {
                        //刷新图片
                        register_phoneCode_img_input.clearContent()
                        register_phoneCode_img_input.requestFocus()
                        register_phoneCode_img.setImageBitmap(result.data)
                        register_phoneCode_img.visibility = View.VISIBLE
                        register_get_img_code_btn.visibility = View.GONE
                    } else {
                        ToastUtils.show(result?.errorMsg)
                    }
                }
            })

    }

    // Sets the TextView highlight to transparent, so no colored background remains on the link
    // after it is clicked.
    private fun avoidHintColor(view: View) {
        if (view is TextView) {
            view.highlightColor = ContextCompat.getColor(baseContext, android.R.color.transparent)
        }
    }

    // Silent form of checkInputRational, used while typing: returns true only when the number has
    // exactly 11 characters after spaces are removed, and shows no error.
    private fun checkInputRationalWithoutHint(): Boolean {
        var flag: Boolean
        if (editText_register_phone.text.toString().replace(
                " ",
                ""
            ).length == 0 ||
            editText_register_phone.text.toString().replace(
                " ",
                ""
            ).length != PHONE_NUMBER_LENGTH
        ) {
            flag = false // 格式不正确
        } else {
            flag = true // 正确格式
        }
        return flag
    }

    // Same length rule as checkInputRationalWithoutHint, but on failure it also shows the
    // input_right_phone_number error on phoneInputLayout; the onTextChanged listener clears that
    // error again.
    private fun checkInputRational(): Boolean {
        var flag: Boolean
        if (editText_register_phone.text.toString().replace(
                " ",
                ""
            ).length == 0
        ) {
            val toastMsg = resources.getString(R.string.input_right_phone_number)
            phoneInputLayout.error = toastMsg
            phoneInputLayout.isErrorEnabled = true
            flag = false // 格式不正确
        } else if (editText_register_phone.text.toString().replace(
                " ",
                ""
            ).length != PHONE_NUMBER_LENGTH
        ) {
            val toastMsg = resources.getString(R.string.input_right_phone_number)
            phoneInputLayout.error = toastMsg
            phoneInputLayout.isErrorEnabled = true
            flag = false // 格式不正确
        } else {
            flag = true // 正确格式
        }
        return flag
    }

    // Runs only for a valid phone number; the loading dialog it opens stays up until the
    // "account_request_mobile" observer dismisses it.
    private fun registerGetCode() {
        // 1.判断手机号是否填写正确
        if (checkInputRational()) {
            LoadDialog.show(
                this,
                getString(R.string.pwd_find_get_code_loading)
            )
            mViewModel.requestMobileVerification(
                editText_register_phone.text.toString()
                    .replace(" ", ""),
                register_phoneCode_img_input.getContent()
                    .toString()
            )
        }
    }

    // Image code requests also need a valid phone number, and no loading dialog is shown, so the
    // observer has nothing to dismiss for them.
    private fun registerGetImgCode() {
        // 1.判断手机号是否填写正确
        if (checkInputRational()) {
            mViewModel.requestImageVerification()
        }
    }
}
