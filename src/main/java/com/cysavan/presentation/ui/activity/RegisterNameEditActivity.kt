/*
 * Collects the username step of phone registration and forwards it to the password step. initData
 * reads the phone number and code from the launching intent, initView starts the confirm button
 * disabled, and every text change re-validates the field to re-enable or disable that button.
 * Confirm and the keyboard's Go key both re-check the name before Navigator receives phone, code
 * and the name.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.textfield.TextInputLayout
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils

class RegisterNameEditActivity : BaseActivity(){
    override var TAG: String="RegisterNameEditActivity"

    /**
     * Set in initData from intent extras; an absent extra becomes an empty string.
     */
    private lateinit var phone: String
    private lateinit var code: String
    /**
     * Bounds are inclusive and apply to the trimmed name: 2 to 16 characters pass, while 1 or 17
     * fail.
     */
    private val MIN_USERNAME_LENGTH: Int = 2
    private val MAX_USERNAME_LENGTH: Int = 16

    override fun getLayoutId(): Int {
        return R.layout.activity_register_name_edit
    }

    /**
     * Returns whether the current text is acceptable and, when it is not, shows the matching error
     * on the input layout. The checks run in order and the first failure wins. For example, " ab"
     * fails the space check, "a" fails the minimum and a 17-character name fails the maximum.
     */
    private fun checkInputRational(): Boolean {
        val text = findViewById<AppCompatEditText>(R.id.editText_register_username).text.toString()
        if (text.startsWith(" ") || text.endsWith(" ")) {
            findViewById<TextInputLayout>(R.id.activity_username_input_it).let {
                it.error = resources.getString(R.string.exception_message_username_empty_char)
                it.isErrorEnabled = true
            }
            return false
        }

        var username = ""
        text.let {
            username = it.trim()
            // Because text came from toString(), username is never null here, so only the
            // emptiness and length tests can fail.
            if (username == null || username.isEmpty() || username.length < MIN_USERNAME_LENGTH) {
                findViewById<TextInputLayout>(R.id.activity_username_input_it).let {
                    it.error = resources.getString(R.string.exception_message_username_at_least)
                    it.isErrorEnabled = true
                }
                return false
            }
            if (username.length > MAX_USERNAME_LENGTH) {
                findViewById<TextInputLayout>(R.id.activity_username_input_it).let {
                    it.error = resources.getString(R.string.exception_message_username_at_most)
                    it.isErrorEnabled = true
                }
                return false
            }
            return true
        }
    }

    /**
     * Passes the raw field text rather than the trimmed value; the space check above already
     * rejects leading or trailing spaces.
     */
    private fun readyToPwdInput() {
        Navigator.navigateToPwdInput(
            this, phone, code,
            findViewById<AppCompatEditText>(R.id.editText_register_username).text.toString()
        )
    }

    override fun initData() {
        this.phone = intent.getStringExtra("phone") ?: ""
        this.code = intent.getStringExtra("phoneCode") ?: ""
    }

    override fun initListener() {
        //返回监听
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )
        // Tapping the layout background hides the soft keyboard.
        findViewById<ConstraintLayout>(R.id.root_register_input_username).setOnClickListener {
            EmoticonsKeyboardUtils.closeSoftKeyboard(this@RegisterNameEditActivity)
        }
        //输入框内容变化监听
        findViewById<AppCompatEditText>(R.id.editText_register_username).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                // Clears any old error first; checkInputRational may show a new one at once, so
                // errors appear while the user types.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findViewById<TextInputLayout>(R.id.activity_username_input_it).let {
                        it.isErrorEnabled = false
                    }
                    findViewById<HiAlphaButton>(R.id.btn_username_confirm).isEnabled =
                        checkInputRational()
                }

            }
        )
        //按钮点击监听
        findViewById<HiAlphaButton>(R.id.btn_username_confirm).setOnClickListener {
            // Re-checks on click even though the button is only enabled after a passing check.
            if (checkInputRational()) {
                readyToPwdInput()
            }
        }
        //输入法go键监听
        findViewById<AppCompatEditText>(R.id.editText_register_username).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // On an invalid name the error shows and the keyboard stays open.
                if (checkInputRational()) {
                    EmoticonsKeyboardUtils.closeSoftKeyboard(this)
                    readyToPwdInput()
                }
                // The Go action counts as handled whether or not the name passed; any other action
                // returns false.
                true
            } else {
                false
            }
        }

    }

    /**
     * Keeps the button disabled until the first text change produces a valid name.
     */
    override fun initView() {
        findViewById<HiAlphaButton>(R.id.btn_username_confirm).isEnabled=false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }
}
