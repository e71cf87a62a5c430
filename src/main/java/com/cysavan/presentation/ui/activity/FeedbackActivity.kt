/*
 * Collects a feedback description and a contact string, checks that both are non-empty, and
 * submits them through UserInfoViewModel.feedBack while a loading dialog is shown. The result
 * comes back as a ReqResult on the LiveDataBus channel "feedback_send_feedback". There,
 * SendFeedbackObserver dismisses the dialog, clears the form on status 1 and shows a toast in
 * either case. The observer is attached in initListener and onResume and detached in onPause. A
 * TextWatcher on the description updates a length counter and trims the text to maxCount
 * characters.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.UserInfoViewModel
import com.cysavan.presentation.ui.widget.HiAlphaButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.InputFilterProhibitEmoji
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.widget.MediumBoldTextView

/**
 * FileName:FeedbackActivity
 * Description: Feedback and advice
 */
class FeedbackActivity : BaseActivity() {

    private val mViewModel: UserInfoViewModel by lazy {
        ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }

    /**
     * A single shared instance, so the same object is passed to both observe and removeObserver; a
     * new instance each time could not be found for removal.
     */
    private val mSendFeedbackObserver: SendFeedbackObserver by lazy { SendFeedbackObserver() }

    /**
     * Upper limit on the description length in characters; also the right-hand number of the
     * "n/300" counter.
     */
    private var maxCount = 300

    override var TAG: String = "FeedbackActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_suggestion_feedback
    }

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text =
            getString(R.string.suggestion_feedback)
    }

    override fun initListener() {

        registerLifeCycleObserver()

        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )

        findViewById<HiAlphaButton>(R.id.btn_feedback_commit).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Both fields must pass before the dialog opens, because the dialog is dismissed
                // only by SendFeedbackObserver once a result arrives.
                if (validityCheck()) {
                    LoadDialog.show(this@FeedbackActivity, getString(R.string.feedback_commit_loading))
                    mViewModel.feedBack(
                        findViewById<EditText>(R.id.et_feedback_dec).text.toString(),
                        findViewById<EditText>(R.id.et_feedback_contact).text.toString()
                    )
                }
            }
        })

        // Tapping the empty background closes the soft keyboard.
        findViewById<LinearLayout>(R.id.root_feedback).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@FeedbackActivity)
            }
        })

        InputFilterProhibitEmoji.setProhibitEmoji(findViewById<EditText>(R.id.et_feedback_contact))
        InputFilterProhibitEmoji.setProhibitEmoji(findViewById<EditText>(R.id.et_feedback_dec))

        findViewById<EditText>(R.id.et_feedback_dec).addTextChangedListener(object :
            TextWatcher {

            // Length of the text after the latest change, set in onTextChanged and read in
            // afterTextChanged to decide how much to cut.
            private var wordNum = 0

            private var selectionStart = 0

            private var selectionEnd = 0

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                wordNum = s?.length ?: 0
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    return
                }

                findViewById<TextView>(R.id.tv_max_count).text =
                    "${s.length}/${maxCount}"

                selectionStart = findViewById<EditText>(R.id.et_feedback_dec).selectionStart
                selectionEnd = findViewById<EditText>(R.id.et_feedback_dec).selectionEnd

                // Example: a paste that brings the text to 320 characters gives wordNum 320;
                // delete(300, 320) drops the last 20, the trimmed text is set back, and the cursor
                // is placed at 300, the end.
                if (wordNum > maxCount) {
                    s.delete(maxCount, wordNum)
                    findViewById<EditText>(R.id.et_feedback_dec).setText(s)
                    findViewById<EditText>(R.id.et_feedback_dec).setSelection(maxCount)
                }
            }
        })

    }

    /**
     * The view model is added as a lifecycle observer before onStart is called on it.
     */
    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //设置竖屏显示
    }

    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver();
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("feedback_send_feedback")
            .observe(this, mSendFeedbackObserver)
    }

    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("feedback_send_feedback")
            .removeObserver(mSendFeedbackObserver)
    }

    /**
     * Runs for each ReqResult posted on the feedback channel. Status 1 means success: both fields
     * are cleared, the counter is rewritten from the now-empty description as 0/300, and data is
     * shown as the message. Any other status shows errorMsg. A null value only dismisses the
     * dialog.
     */
    inner class SendFeedbackObserver : Observer<ReqResult<String>> {
        override fun onChanged(value: ReqResult<String>?) {
            LoadDialog.dismiss(this@FeedbackActivity)
            value?.apply {
                if (value.status == 1) {
                    findViewById<EditText>(R.id.et_feedback_contact).text.clear()
                    findViewById<EditText>(R.id.et_feedback_dec).text.clear()
                    findViewById<TextView>(R.id.tv_max_count).text =
                        "${findViewById<EditText>(R.id.et_feedback_dec).text.length}/${maxCount}"
                    ToastUtils.show(value.data)
                } else {
                    ToastUtils.show(value.errorMsg)
                }
            }
        }
    }

    /**
     * Checks the contact field first, so only the first missing field's hint is shown. Only
     * emptiness is tested, so input made of spaces passes.
     */
    private fun validityCheck(): Boolean {
        if (findViewById<EditText>(R.id.et_feedback_contact).text.isEmpty()) {
            ToastUtils.show(getString(R.string.feedback_contact_way_tips))
            return false
        }
        if (findViewById<EditText>(R.id.et_feedback_dec).text.isEmpty()) {
            ToastUtils.show(getString(R.string.feedback_commit_null))
            return false
        }
        return true
    }
}
