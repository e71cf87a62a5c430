/*
 * Collects the password for the final registration step, using the phone, phone code and name
 * passed in as intent extras. Each keystroke re-runs a silent check that enables or disables the
 * register button. Pressing the button, or the keyboard's Go action, runs a check that shows
 * messages, then locks the inputs, starts the button animation and calls RegisterViewModel.signUp
 * 600 ms later. The sign-up result arrives on the "account_signup" bus channel, and success starts
 * a login with the same phone and password. That login's result arrives on "account_login" and
 * either opens the main screen or clears every activity and opens the login screen.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.LoginViewModel
import com.cysavan.presentation.ui.viewmodel.RegisterViewModel
import com.cysavan.presentation.utils.PwdCheckUtil
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.AMUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import kotlinx.android.synthetic.main.activity_register_input_pwd.*

class RegisterPwdInputActivity : BaseActivity() {

    override var TAG = "RegisterPwdInputActivity"
    private lateinit var loginViewModel: LoginViewModel

    // Created on first access, which is the addObserver call in initData.
    private val mViewModel: RegisterViewModel by lazy {
        ViewModelProvider(this).get(RegisterViewModel::class.java)
    }
    // Filled from intent extras in initData. A missing extra becomes an empty string, so these are
    // always initialised, and both checks reject the empty value instead of crashing.
    private lateinit var phone: String
    private lateinit var code: String
    lateinit var name: String



    override fun getLayoutId(): Int {
        return R.layout.activity_register_input_pwd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()

        // The bus observers read loginViewModel, so they depend on initData having assigned it
        // before a result arrives.
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        lifecycle.addObserver(loginViewModel)
        loginViewModel.onStart()

        phone = this.intent.getStringExtra("phone") ?: ""
        code = this.intent.getStringExtra("phoneCode") ?: ""
        name = this.intent.getStringExtra("name") ?: ""
        tvToolbarTitle.text = ""
    }


    override fun initView() {
        // Stays disabled until the text watcher reports a valid form, so an empty form cannot be
        // submitted by tapping.
        btn_register_register.isEnabled = false
        editText_register_pwd.typeface = Typeface.DEFAULT
        editText_register_pwd.transformationMethod = PasswordTransformationMethod()
    }

    override fun onStart() {
        super.onStart()
        AMUtils.onActive(this, editText_register_pwd)

    }

    override fun initListener() {
        registerLifeCycleObserver()
        // Tapping the background hides the soft keyboard.
        root_register_input_pwd.setOnClickListener { EmoticonsKeyboardUtils.closeSoftKeyboard(this) }
        btn_register_register.setOnClickListener { v -> readyRegister() }
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        editText_register_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears the previous inline error on every change. The silent check below sets
                // the error again straight away if the text is still invalid.
                activity_pwd_input_it.isErrorEnabled = false
                // Uses the variant that shows no toasts, so typing never raises them. An empty
                // phone, code or name keeps the button disabled without any message.
                btn_register_register.isEnabled = checkInputRationalWithoutHint()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        editText_register_pwd.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this)
                readyRegister()
                // Returning true consumes Go, and any other action returns false to fall through
                // to default handling.
                true
            } else {
                false
            }
        }
    }

    // Checks run in order and stop at the first failure. The password is checked first: empty,
    // length outside MIN..MAX, or rejected by isPwdValid, each shown inline. Then an empty phone,
    // code or name is shown as a toast. For example, a password that is too short gets the count
    // message even if phone is also empty.
    private fun checkInputRational(): Boolean {
        val s = editText_register_pwd.text.toString()
        if (s.isEmpty()) {
            activity_pwd_input_it.error = resources.getString(R.string.exception_message_password_not_null)
            activity_pwd_input_it.isErrorEnabled = true
            return false
        }
        val length = s.length
        if (length < PwdCheckUtil.MIN_PASSWORD_LENGTH || s.length > PwdCheckUtil.MAX_PASSWORD_LENGTH || !PwdCheckUtil.isPwdValid(
                s
            )
        ) {
            activity_pwd_input_it.error = resources.getString(R.string.exception_message_password_count_desc)
            activity_pwd_input_it.isErrorEnabled = true
            return false
        }
        if (phone.isEmpty()) {
            ToastUtils.show(getString(R.string.exception_message_phone_lost))
            return false
        }
        if (code.isEmpty()) {
            ToastUtils.show(getString(R.string.exception_message_verification_code_invalid))
            return false
        }
        if (name.isEmpty()) {
            ToastUtils.show(getString(R.string.exception_message_username_lost))
            return false
        }
        return true
    }

    // Follows the same order as checkInputRational and still sets the inline password errors. For
    // an empty phone, code or name it returns false without a toast.
    private fun checkInputRationalWithoutHint(): Boolean {
        val s = editText_register_pwd.text.toString()
        if (s.isEmpty()) {
            activity_pwd_input_it.error = resources.getString(R.string.exception_message_password_not_null)
            activity_pwd_input_it.isErrorEnabled = true
            return false
        }
        val length = s.length
        if (length < PwdCheckUtil.MIN_PASSWORD_LENGTH || s.length > PwdCheckUtil.MAX_PASSWORD_LENGTH || !PwdCheckUtil.isPwdValid(
                s
            )
        ) {
            activity_pwd_input_it.error = resources.getString(R.string.exception_message_password_count_desc)
            activity_pwd_input_it.isErrorEnabled = true
            return false
        }
        if (phone.isEmpty()) {
            return false
        }
        if (code.isEmpty()) {
            return false
        }
        if (name.isEmpty()) {
            return false
        }
        return true
    }

    private fun readyRegister() {
        if (checkInputRational()) {
            registerLoading()
            btn_register_register.startAnim()
            // The password text is read when the delayed call runs, 600 ms after validation.
            btn_register_register.postDelayed({
                mViewModel.signUp(phone, code, editText_register_pwd.text.toString(), name)
            }, 600)
        }
    }


    // Makes the password input and the toolbar back button unresponsive while the request runs.
    // registerFail reverses each of these settings.
    private fun registerLoading() {
        activity_pwd_input_it.isClickable = false
        activity_pwd_input_it.isFocusable = false
        activity_pwd_input_it.isFocusableInTouchMode = false
        editText_register_pwd.isClickable = false
        editText_register_pwd.isFocusable = false
        editText_register_pwd.isFocusableInTouchMode = false
        editText_register_pwd.isLongClickable = false
        ivToolbarNavigation.isClickable = false
    }


    // 通过 liveData 来获取 viewModel 的结果
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("account_login")
            .observe(this, object : Observer<ReqResult<EntityOuterClass.Entity.UserInfo>> {
                override fun onChanged(it: ReqResult<EntityOuterClass.Entity.UserInfo>) {
                    // Status 1 means success. Navigation also needs non-null data; with null data
                    // no branch runs.
                    when (it.status) {
                        1 -> {
                            it.data?.run {
                                //获取服务配置
                                loginViewModel.requestBandConfigInfo()

                                btn_register_register.gotoNew()
                                Navigator.navigateToMain(this@RegisterPwdInputActivity, btn_register_register, animation_view)
                            }
                        }
                        else -> {
                            // For any status other than 1, the error is shown, the button is
                            // restored with the Login label, and then loginFailed restarts at the
                            // login screen.
                            ToastUtils.show(it.errorMsg)
                            btn_register_register.regainBackground(resources.getString(R.string.Login))
                            loginFailed()
                        }
                    }
                }
            })

        LiveDataBus.get("account_signup")
            .observe(this, object : Observer<ReqResult<String>?> {
                // A null result is ignored. On status 1, the returned data is shown as a toast and
                // a login starts with the same phone and the current password text, and its
                // outcome arrives on "account_login".
                override fun onChanged(it: ReqResult<String>?) {
                    it?.let {
                        when (it.status) {
                            1 -> {
                                ToastUtils.show(it.data)
                                loginViewModel.login(phone, editText_register_pwd.text.toString())
                            }
                            else -> {
                                // Restores the button with the register label and unlocks the
                                // inputs so the user can edit and retry.
                                btn_register_register.regainBackground(
                                    resources.getString(R.string.register_btn)
                                )

                                registerFail()
                                // Error code 1038 replaces the server text with the local
                                // username-count message; any other code shows errorMsg as sent.
                                val msg = if (it.errorCode == 1038) {
                                    getString(R.string.exception_message_username_count_legal)
                                } else {
                                    it.errorMsg
                                }

                                ToastUtils.show(msg)
                            }
                        }
                    }
                }
            })
    }

    private fun loginFailed() {
        // Finishes every tracked activity, this one included, before opening login with an empty
        // string argument.
        AppManager.getAppManager().finishAllActivity()
        Navigator.navigateToLogin(this, "")
    }

    // The exact inverse of registerLoading, restoring clickability and focus to the same views.
    private fun registerFail() {
        activity_pwd_input_it.isClickable = true
        activity_pwd_input_it.isFocusable = true
        activity_pwd_input_it.isFocusableInTouchMode = true
        editText_register_pwd.isClickable = true
        editText_register_pwd.isFocusable = true
        editText_register_pwd.isFocusableInTouchMode = true
        editText_register_pwd.isLongClickable = true
        ivToolbarNavigation.isClickable = true
    }


}
