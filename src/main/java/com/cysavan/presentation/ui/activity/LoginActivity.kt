/*
 * Runs the login screen: it checks the account and password fields, locks the form, animates the
 * login button and, after a short delay, asks LoginViewModel to log in with spaces removed from
 * both fields. Results come back asynchronously on four LiveDataBus channels, each handled by its
 * own inner Observer class. A successful login moves on to the main screen. A failed one restores
 * the button text and re-enables the inputs. The observers are added in initListener and onResume
 * and removed in onPause, so bus events are handled only while the screen is in the foreground.
 * The shared mutable state is the cached account info, the optional logout dialog and the tap-time
 * array behind the hidden logo gesture.
 */
package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.service.LivePushService
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.LoginViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.NbButton
import com.cysavan.presentation.ui.widget.dialog.CommonTipsDialog
import com.cysavan.presentation.ui.widget.editText.SeniorEditText
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener

class LoginActivity : BaseActivity() {

    override var TAG: String = "LoginActivity"

    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so every
     * caller in this class gets the same LoginViewModel instance.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }
    /**
     * Each observer is created lazily once and then reused, so removeObserver in onPause gets the
     * same instance that observe received.
     */
    private val mSystemNotificationObserver by lazy { SystemNotificationObserver() }
    private val mAccountLoginObserver by lazy { AccountLoginObserver() }
    private val mAccountInfoObserver by lazy { AccountInfoObserver() }
    private val mServerConfigObserver by lazy { ServerConfigObserver() }
    /**
     * Built only when the launching intent carries a non-empty "reason" extra, otherwise it stays
     * null; onDestroy dismisses it if it exists.
     */
    private var logoutDialog: CommonTipsDialog? = null
    /**
     * Null until an account_info result with status 1 arrives; refreshView uses it to prefill the
     * account field and choose which field gets focus.
     */
    private var mAccountInfo: Entity.AccountInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }


    override fun initData() {
        // Registering the view model with the activity lifecycle lets it react to lifecycle
        // events; onStart is also called directly, right after registration.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        initVersion()
        // 清除token
        mViewModel.clearSession()
    }

    override fun initListener() {
        registerOnClickListener()
        registerLifeCycleObserver()
    }

    override fun initView() {
        // 动画视图背景初始化为透明
        val bgDrawable = findViewById<View>(R.id.animation_view).background
        // The animation view's background starts fully transparent; the same view is later passed
        // to Navigator.navigateToMain after a successful login.
        bgDrawable.alpha = 0
        // The server-setting link and its divider are hidden, but the link still gets a click
        // listener, its clickable flag is switched by loginLoading and loginLoadFailed, and its
        // text colour is still set by ServerConfigObserver.
        findViewById<HiAlphaTextView>(R.id.tv_server_setting).visibility = View.GONE
        findViewById<TextView>(R.id.tv_vertical_line).visibility = View.GONE
        initLogo()
        showLogoutDialog()
    }

    private fun showLogoutDialog() {
        // A null or empty reason means no dialog; otherwise the reason text is shown under the
        // tips title, and the cancel and confirm buttons both just dismiss the dialog.
        val reason = intent?.getStringExtra("reason")
        if (reason.isNullOrEmpty()) return

        logoutDialog = CommonTipsDialog(
            this,
            getString(R.string.tips), reason
        )
        logoutDialog?.setCancelListener(View.OnClickListener {
            if (logoutDialog!!.isShowing) {
                logoutDialog?.dismiss()
            }
        })
        logoutDialog?.setConfirmListener(View.OnClickListener {
            if (logoutDialog!!.isShowing) {
                logoutDialog?.dismiss()
            }
        })
        logoutDialog?.show()
    }


    override fun refreshView() {
        // With a stored user name the account field is prefilled and focus goes to the password
        // field; with an empty name or no account info at all, focus stays on the account field.
        if (mAccountInfo != null) {
            findViewById<SeniorEditText>(R.id.editText_phone).setText(mAccountInfo?.userName)
            if (mAccountInfo?.userName!!.isNotEmpty()) {
                findViewById<SeniorEditText>(R.id.editText_pwd).requestFocus()
            } else {
                findViewById<SeniorEditText>(R.id.editText_phone).requestFocus()
            }
        } else {
            findViewById<SeniorEditText>(R.id.editText_phone).requestFocus()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }


    override fun onResume() {
        super.onResume()
        // Re-adds the bus observers that onPause removed, so results posted while the screen was
        // in the background are not handled by a paused activity.
        registerLifeCycleObserver()
        // Reloads the server setting on every resume, so changes made on the server-setting screen
        // apply when the user returns.
        mViewModel.loadServerSetting()
    }

    override fun onPause() {
        super.onPause()
        unRegisterLifeCycleObserver()
    }

    override fun requestData() {
        // 停止LivePushService
        stopService(Intent(applicationContext, LivePushService::class.java))
        mViewModel.loadAccountData()
    }

    private fun registerOnClickListener() {
        (findViewById<SeniorEditText>(R.id.editText_phone)).addTextChangedListener(mEditTextPhoneTextWatcher)
        (findViewById<SeniorEditText>(R.id.editText_pwd)).addTextChangedListener(mEditTextPwdTextWatcher)
        (findViewById<SeniorEditText>(R.id.editText_pwd)).setOnEditorActionListener(
            mOnEditorActionListener
        )

        findViewById<NbButton>(R.id.btn_login).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View?) {
                // Tapping the login button takes the same path as pressing Done on the keyboard in
                // the password field.
                readyLogin()
            }
        })
        findViewById<ConstraintLayout>(R.id.login_layout).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(view: View?) {
                // A tap on the empty background of the layout only closes the soft keyboard.
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@LoginActivity)
            }
        })

        findViewById<TextView>(R.id.tv_register).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(view: View?) {
                // Passes the login button, the register link, the account input layout and the
                // find-password link to Navigator together with the activity.
                Navigator.navigateLoginToRegister(
                    this@LoginActivity,
                    findViewById(R.id.btn_login),
                     findViewById(R.id.tv_register),
                    findViewById(R.id.phoneInputLayout),
                     findViewById(R.id.tv_find_pwd)
                )
            }
        })
        findViewById<HiAlphaTextView>(R.id.tv_server_setting).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(view: View?) {
                Navigator.navigateToServerSetting(this@LoginActivity)
            }
        })
        findViewById<HiAlphaTextView>(R.id.tv_find_pwd).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(view: View?) {
                Navigator.navigateLoginToFindPwd(this@LoginActivity)
            }
        })
        findViewById<HiAlphaTextView>(R.id.tv_find_pwd).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(view: View?) {
                Navigator.navigateLoginToFindPwd(this@LoginActivity)
            }
        })
        // 设置预设置参数页
        findViewById<ImageView>(R.id.logo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A tap here does not navigate directly; it feeds the five-tap timing check in
                // navigateToPreSettingActivity.
                navigateToPreSettingActivity()
            }
        })
    }

    /**
     * On every edit of the account field, any error on its layout is cleared and the login button
     * is re-enabled only if both fields hold something after spaces are removed; for example,
     * account "138" with password "  " leaves the button disabled.
     */
    private var mEditTextPhoneTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            findViewById<TextInputLayout>(R.id.phoneInputLayout).isErrorEnabled = false
            findViewById<NbButton>(R.id.btn_login).isEnabled = checkInputRationalWithoutHint()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }
    /**
     * 连续点击多次进入预设置界面
     */
    private val counts = 5 //点击次数
    private val duration = (3 * 1000).toLong() //规定有效时间
    /**
     * Holds the times of the last five logo taps, oldest first; every slot starts at zero.
     */
    private val mHits = LongArray(counts) //时刻数组

    /**
     * Does the same as the account watcher, but clears the error on the password layout instead.
     */
    private var mEditTextPwdTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            findViewById<TextInputLayout>(R.id.passwordInputLayout).isErrorEnabled = false
            findViewById<NbButton>(R.id.btn_login).isEnabled = checkInputRationalWithoutHint()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * 显示版本名称和版本号
     */
    private fun initVersion() {
        // The version label is built from fixed literals, not read from package info, so it must
        // be changed by hand for each release.
        val stringBuilder = StringBuilder()
        stringBuilder.append("V").append("5.5.4-release")
        stringBuilder.append(" (Build:").append("196").append(")")
        findViewById<TextView>(R.id.tvVersionHint) .text = stringBuilder.toString()
    }

    //软键盘回车键登录
    private var mOnEditorActionListener: TextView.OnEditorActionListener =
        object : TextView.OnEditorActionListener {
            // Only the IME Done action is consumed: it closes the keyboard, starts the login and
            // returns true. Any other action returns false and is handled by the default
            // behaviour. This listener is attached only to the password field.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                //收起软键盘
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        EmoticonsKeyboardUtils.closeSoftKeyboard(this@LoginActivity)
                        readyLogin()
                        return true
                    }
                    else -> return false
                }
            }
        }

    private fun readyLogin() {
        // Validation comes first, so an empty field shows an error and nothing is locked or
        // animated.
        if (checkInputRational()) {
            loginLoading()
            findViewById<NbButton>(R.id.btn_login).startAnim()
            // Both fields are read when the 600 ms delayed call runs, not at the moment of the
            // tap, and the inputs are already non-focusable by then; for example, "138 0013 8000"
            // is sent as "13800138000".
            findViewById<NbButton>(R.id.btn_login).postDelayed({
                mViewModel.login(
                    findViewById<SeniorEditText>(R.id.editText_phone).text.toString().replace(
                        " ",
                        ""
                    ), findViewById<SeniorEditText>(R.id.editText_pwd).text.toString().replace(
                        " ",
                        ""
                    )
                )
            }, 600)
        }
    }

    private fun initLogo() {
        val accountManager = LeiaBoxUtils.getAccountManager()
        val bandConfigInfo = accountManager.bandConfigInfo
        // A configured brand logo URL replaces the logo from the layout; if it is null or empty,
        // the layout's logo stays as it is. Glide is given the context from LeiaBoxUtils rather
        // than this activity.
        if (!bandConfigInfo.androidLogo.isNullOrEmpty()) {
                GlideUtil.loadBandLogo(
                    HiGlideApp.with(LeiaBoxUtils.getContext()),
                    findViewById<ImageView>(R.id.logo),
                    bandConfigInfo.androidLogo, R.drawable.logo
                )
        }
    }

    private fun checkInputRational(): Boolean {
        // The account field is checked before the password field, and the method returns at the
        // first failure, so only one error shows at a time; the text watchers clear that error on
        // the next edit.
        if (findViewById<SeniorEditText>(R.id.editText_phone).text.toString().replace(" ", "").isEmpty()) {
            findViewById<TextInputLayout>(R.id.phoneInputLayout).apply {
                error = resources.getString(R.string.exception_message_account_not_null)
                isErrorEnabled = true
            }
            return false
        }
        if (findViewById<SeniorEditText>(R.id.editText_pwd).text.toString().replace(" ", "").isEmpty()) {
            findViewById<TextInputLayout>(R.id.passwordInputLayout).apply {
                error = resources.getString(R.string.exception_message_password_not_null)
                isErrorEnabled = true
            }
            return false
        }
        return true
    }

    private fun checkInputRationalWithoutHint(): Boolean {
        // Does the same emptiness test as checkInputRational but sets no error text, so it can run
        // on every keystroke to set whether the login button is enabled.
        return findViewById<SeniorEditText>(R.id.editText_pwd).text.toString().replace(" ", "").isNotEmpty()
                && findViewById<SeniorEditText>(R.id.editText_phone).text.toString().replace(" ", "").isNotEmpty()
    }

    override fun onDestroy() {
        // Listeners are removed and the dialog dismissed before super.onDestroy; dismissing a
        // dialog that is still showing avoids leaking its window when the activity goes away.
        unregisterListener()
        logoutDialog?.dismiss()
        super.onDestroy()
    }

    private fun unregisterListener() {
        findViewById<SeniorEditText>(R.id.editText_phone)?.clearFocus()
        findViewById<SeniorEditText>(R.id.editText_pwd)?.clearFocus()
        // Watchers are removed using the same instances that registerOnClickListener added;
        // editor-action listeners are cleared on both fields, although only the password field was
        // given one.
        findViewById<SeniorEditText>(R.id.editText_phone)?.removeTextChangedListener(
            mEditTextPhoneTextWatcher
        )
        findViewById<SeniorEditText>(R.id.editText_phone)?.setOnEditorActionListener(
            null
        )
        findViewById<SeniorEditText>(R.id.editText_pwd)?.removeTextChangedListener(
            mEditTextPwdTextWatcher
        )
        findViewById<SeniorEditText>(R.id.editText_pwd)?.setOnEditorActionListener(
            null
        )
    }

    private fun registerLifeCycleObserver() {
        // Each channel key must match the key the posting side uses. Observing with this activity
        // as owner ties delivery to the activity's lifecycle as well as to the explicit removal in
        // onPause.
        LiveDataBus.get("system_notification")
            .observe(this, mSystemNotificationObserver)
        LiveDataBus.get("account_login").observe(this, mAccountLoginObserver)
        LiveDataBus.get("account_info").observe(this, mAccountInfoObserver)
        LiveDataBus.get("server_config").observe(this, mServerConfigObserver)
    }

    private fun unRegisterLifeCycleObserver() {
        LiveDataBus.get("system_notification")
            .removeObserver(mSystemNotificationObserver)
        LiveDataBus.get("account_login").removeObserver(mAccountLoginObserver)
        LiveDataBus.get("account_info").removeObserver(mAccountInfoObserver)
        LiveDataBus.get("server_config").removeObserver(mServerConfigObserver)
    }

    /**
     * Disable inputs and links while logging in
     */
    private fun loginLoading() {
        // Locks the links, both input layouts and both text fields while a login is in progress;
        // loginLoadFailed sets exactly the same flags back to true, so any view added here must
        // also be added there.
        findViewById<HiAlphaTextView>(R.id.tv_server_setting).setClickable(false)
        findViewById<HiAlphaTextView>(R.id.tv_find_pwd).setClickable(false)
        findViewById<TextView>(R.id.tv_register).setClickable(false)

        findViewById<TextInputLayout>(R.id.phoneInputLayout).setClickable(false)
        findViewById<TextInputLayout>(R.id.phoneInputLayout).setFocusable(false)
        findViewById<TextInputLayout>(R.id.phoneInputLayout).setFocusableInTouchMode(false)
        findViewById<SeniorEditText>(R.id.editText_phone).setClickable(false)
        findViewById<SeniorEditText>(R.id.editText_phone).setFocusable(false)
        findViewById<SeniorEditText>(R.id.editText_phone).setFocusableInTouchMode(false)
        findViewById<SeniorEditText>(R.id.editText_phone).setLongClickable(false)

        findViewById<TextInputLayout>(R.id.passwordInputLayout).setClickable(false)
        findViewById<TextInputLayout>(R.id.passwordInputLayout).setFocusable(false)
        findViewById<TextInputLayout>(R.id.passwordInputLayout).setFocusableInTouchMode(false)
        findViewById<SeniorEditText>(R.id.editText_pwd).setClickable(false)
        findViewById<SeniorEditText>(R.id.editText_pwd).setFocusable(false)
        findViewById<SeniorEditText>(R.id.editText_pwd).setFocusableInTouchMode(false)
        findViewById<SeniorEditText>(R.id.editText_pwd).setLongClickable(false)

    }

    /**
     * Re-enable inputs and links after a failed login
     */
    private fun loginLoadFailed() {
        findViewById<HiAlphaTextView>(R.id.tv_server_setting).setClickable(true)
        findViewById<HiAlphaTextView>(R.id.tv_find_pwd).setClickable(true)
        findViewById<TextView>(R.id.tv_register).setClickable(true)

        findViewById<TextInputLayout>(R.id.phoneInputLayout).setClickable(true)
        findViewById<TextInputLayout>(R.id.phoneInputLayout).setFocusable(true)
        findViewById<TextInputLayout>(R.id.phoneInputLayout).setFocusableInTouchMode(true)
        findViewById<SeniorEditText>(R.id.editText_phone).setClickable(true)
        findViewById<SeniorEditText>(R.id.editText_phone).setFocusable(true)
        findViewById<SeniorEditText>(R.id.editText_phone).setFocusableInTouchMode(true)
        findViewById<SeniorEditText>(R.id.editText_phone).setLongClickable(true)

        findViewById<TextInputLayout>(R.id.passwordInputLayout).setClickable(true)
        findViewById<TextInputLayout>(R.id.passwordInputLayout).setFocusable(true)
        findViewById<TextInputLayout>(R.id.passwordInputLayout).setFocusableInTouchMode(true)
        findViewById<SeniorEditText>(R.id.editText_pwd).setClickable(true)
        findViewById<SeniorEditText>(R.id.editText_pwd).setFocusable(true)
        findViewById<SeniorEditText>(R.id.editText_pwd).setFocusableInTouchMode(true)
        findViewById<SeniorEditText>(R.id.editText_pwd).setLongClickable(true)

    }


    inner class SystemNotificationObserver : Observer<String> {
        override fun onChanged(result: String) {
            // Each string posted on system_notification is shown as a toast.
            ToastUtils.show(result)
        }
    }

    inner class AccountLoginObserver : Observer<ReqResult<Entity.UserInfo>> {
        override fun onChanged(reqResult: ReqResult<Entity.UserInfo>) {
            // Status 1 counts as success. Status 1 with null data does nothing at all, so the form
            // stays locked and the button stays in its animated state.
            when (reqResult.status) {
                1 ->
                    if (reqResult.data != null) {
                        // On success, band config is requested, the button runs its transition,
                        // and main-screen navigation receives the button and the animation view.
                        mViewModel.requestBandConfigInfo()
                        findViewById<NbButton>(R.id.btn_login).gotoNew()
                        Navigator.navigateToMain(this@LoginActivity, findViewById(R.id.btn_login),findViewById<View>(R.id.animation_view) )

                    }
                else -> {
                    // Any other status shows the server's error message, restores the button's
                    // login text and unlocks the form, so the user can edit the fields and retry.
                    ToastUtils.show(reqResult.errorMsg)
                    findViewById<NbButton>(R.id.btn_login).regainBackground(
                        resources.getString(
                            R.string.Login
                        )
                    )
                    loginLoadFailed()
                }
            }
        }
    }

    inner class AccountInfoObserver : Observer<ReqResult<Entity.AccountInfo>> {
        override fun onChanged(reqResult: ReqResult<Entity.AccountInfo>) {
            // Only status 1 replaces the cached account info; if its data is null, refreshView
            // falls back to focusing the account field.
            if (reqResult.status == 1) {
                mAccountInfo = reqResult.data
                refreshView()
            }
        }
    }

    inner class ServerConfigObserver : Observer<ReqResult<Entity.ServerConfigInfo>> {
        override fun onChanged(reqResult: ReqResult<Entity.ServerConfigInfo>) {
            if (reqResult.status == 1) {
                // A non-empty server address gives the link the server-setting colour selector, an
                // empty one gives it the find-password selector; a status other than 1 leaves the
                // colour unchanged.
                if (reqResult.data!!.serverAddress.isNotEmpty()) {
                    findViewById<HiAlphaTextView>(R.id.tv_server_setting).setTextColor(
                        ContextCompat.getColorStateList(
                            this@LoginActivity,
                            R.color.tv_server_setting_selector
                        )
                    )
                } else {
                    findViewById<HiAlphaTextView>(R.id.tv_server_setting).setTextColor(
                        ContextCompat.getColorStateList(
                            this@LoginActivity,
                            R.color.tv_login_pwd_find_selector
                        )
                    )
                }
            }
        }
    }


    private fun navigateToPreSettingActivity() {
        // Moves every earlier tap time one slot left, dropping the oldest, and stores the current
        // time last. Navigation happens when the oldest of the five taps lies within the last 3000
        // ms. For example, taps at 1000, 1500, 2000, 2500 and 3200 give 1000 ≥ 200, so it
        // navigates. The array is not reset afterwards, so a sixth quick tap navigates again.
        System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
        mHits[mHits.size - 1] = SystemClock.uptimeMillis()
        if (mHits[0] >= (SystemClock.uptimeMillis() - duration)) {
            Navigator.navigateLoginToSelectEnvironment(this@LoginActivity)
        }
    }

    /**
     *  This method uses to add a (...) behind the String which is too long,
     * And return the String whose length will fit exactly in the EditText
     */
    fun ellipsize(text: String?, editText: EditText, maxLength: Int): CharSequence? {
        // A null or empty text returns "" without measuring. Otherwise TextUtils.ellipsize treats
        // maxLength as an available width in pixels, measured with the EditText's paint, not as a
        // character count.
        return if (!TextUtils.isEmpty(text)) {
            val newString = TextUtils.ellipsize(
                text,
                editText.paint,
                maxLength.toFloat(),
                TextUtils.TruncateAt.END
            )
            //ellipsize()这个方法有个毛病会在最后加入… 所以变通下来替换之
            TextUtils.replace(newString, arrayOf<String>("…"), arrayOf<String>("..."))
        } else {
            ""
        }
    }

}
