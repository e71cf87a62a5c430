/*
 * Edits the user name held by UserInfoViewModel. The input field shows the current name as its
 * hint, caps the input length and blocks emoji. The toolbar save button or the keyboard Go action
 * runs readySave, which checks the text, shows a progress dialog and asks the view model to
 * update. The result arrives on the account_update_username bus channel, whose observer dismisses
 * the dialog and toasts a message; on success it also closes the screen and reloads user info. The
 * observer is attached while the screen is resumed and removed on pause.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.UserInfoViewModel
import com.cysavan.presentation.ui.widget.MaxLengthFilter
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.InputFilterProhibitEmoji
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.StringUtils
import kotlinx.android.synthetic.main.activity_name_edit.*
import java.util.regex.Pattern

class NameEditActivity : BaseActivity() {
    override var TAG: String = "NameEditActivity"
    private val mViewModel: UserInfoViewModel by lazy {
        ViewModelProvider(this@NameEditActivity).get(UserInfoViewModel::class.java)
    }
    private var minLength = 4
    private var maxLength = 16


    /**
     * After trimming, valid text may hold only CJK ideographs from U+4E00 to U+9FA5, ASCII
     * letters, digits, '?' and whitespace, and it must measure at least minLength by
     * computeStringLength. For example, "ab cd" passes the pattern, but "ab_cd" fails on the
     * underscore. The text is sent as typed, not trimmed. Invalid input only shows the layout
     * error and sends no request.
     */
    private fun readySave() {
        val nickname = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9?\\s]+$")
        val isLegal =
            nickname.matcher(editText_username.text.toString().trim()).matches() && StringUtils.computeStringLength(editText_username.text.toString().trim()) >= minLength
        if (isLegal) {
            LoadDialog.show(this@NameEditActivity, getString(R.string.modifing))
            mViewModel.updateUserName(editText_username.text.toString())
        } else {
            activity_username_input_it.error = getString(R.string.label_update_name_hint)
            activity_username_input_it.isErrorEnabled = true
        }
    }

    /**
     * Called from initListener and again from onResume. The same lazy observer instance is used
     * each time, so removeObserver in onPause detaches exactly what was attached.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("account_update_username")
            .observe(this@NameEditActivity, mAccountUpdateUsernameObserver)
    }

    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("account_update_username")
            .removeObserver(mAccountUpdateUsernameObserver)
    }

    override fun initData() {
        // Lets the view model follow this activity's lifecycle; onStart is also called directly
        // here.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this@NameEditActivity))
        InputFilterProhibitEmoji.setProhibitEmoji(editText_username)
        root_name_edit.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@NameEditActivity)
            }
        })
        val mListener =
            TextView.OnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_GO -> {
                        EmoticonsKeyboardUtils.closeSoftKeyboard(this@NameEditActivity)
                        readySave()
                        true
                    }
                    else -> false
                }
            }
        editText_username.setOnEditorActionListener(mListener)
        tvToolbarEnd.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@NameEditActivity)
                readySave()
            }
        })
    }

    override fun initView() {
        tvToolbarTitle.text = getString(R.string.username)
        tvToolbarEnd.text = getString(R.string.save)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }


    override fun requestData() {
        editText_username.hint = mViewModel.getName()
        // Assigning filters replaces the whole array the field already has, so MaxLengthFilter
        // with maxLength is the only filter set by this line.
        editText_username.filters = arrayOf(MaxLengthFilter(maxLength))
    }

    override fun getLayoutId(): Int = R.layout.activity_name_edit

    inner class AccountUpdateUsernameObserver : Observer<ReqResult<String?>> {
        override fun onChanged(it: ReqResult<String?>?) {
            LoadDialog.dismiss(this@NameEditActivity)
            // Status 1 means success: data is shown as the toast, the screen closes and
            // getUserInfo reloads user info. Any other status, or a null result, shows errorMsg
            // instead.
            if (null != it && it.status == 1) {
                ToastUtils.show(it.data)
                finish()
                mViewModel.getUserInfo()
            } else {
                ToastUtils.show(it?.errorMsg)
            }
        }
    }

    /**
     * A single lazy instance, so registering and unregistering always refer to the same observer
     * object.
     */
    private val mAccountUpdateUsernameObserver by lazy { AccountUpdateUsernameObserver() }
}
