/*
 * Lets the user rename a group whose id comes from the "id" intent extra, with the current name
 * from GroupViewModel.getName shown as the input hint. Input is filtered for emoji and capped at
 * maxLength characters by a TextWatcher, which also shows or hides the clear button. Saving can
 * start from the toolbar end button or the IME Go action. It strips spaces, rejects an empty
 * result, shows a loading dialog and calls updateGroupName. The reply arrives on the LiveDataBus
 * channel "group_update"; the observer there dismisses the dialog and either finishes the screen
 * on status 1 or shows the error.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.GroupViewModel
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
 * FileName:GroupNameEditActivity
 * Description: edits the name of a group
 */
class GroupNameEditActivity : BaseActivity() {

    private val mViewModel: GroupViewModel by lazy {
        ViewModelProvider(this).get(GroupViewModel::class.java)
    }

    private var minLength = 4
    /**
     * Length cap enforced by the TextWatcher, counted in characters.
     */
    private var maxLength = 16

    /**
     * Null when the intent has no "id" extra; in that case requestData loads no hint and readySave
     * makes no update call.
     */
    private var groupId: String? = null

    override var TAG: String = "GroupNameEditActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_group_name_edit
    }

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text =
            getString(R.string.label_group_name)
        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).text =
            getString(R.string.save)
    }

    override fun initListener() {

        registerLifeCycleObserver()

        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )

        InputFilterProhibitEmoji.setProhibitEmoji(findViewById<AppCompatEditText>(R.id.editText_username))

        findViewById<ConstraintLayout>(R.id.root_name_edit).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@GroupNameEditActivity)
            }
        })

        findViewById<AppCompatEditText>(R.id.editText_username).addTextChangedListener(object :
            TextWatcher {

            // The sequence passed to beforeTextChanged; afterTextChanged compares its length with
            // maxLength.
            private var temp: CharSequence? = null

            private var editStart = 0

            private var editEnd = 0

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                temp = s
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                // The clear icon is visible only while the field has text.
                if (findViewById<AppCompatEditText>(R.id.editText_username).text!!.isEmpty()) {
                    findViewById<ImageView>(R.id.activity_username_clear_iv).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.activity_username_clear_iv).visibility =
                        View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

                editStart = findViewById<AppCompatEditText>(R.id.editText_username).selectionStart
                editEnd = findViewById<AppCompatEditText>(R.id.editText_username).selectionEnd

                if (temp!=null) {
                    if (temp!!.length > maxLength) {
                        // Deletes as many characters as exceed the limit, ending at the cursor.
                        // This drops the input just typed or pasted, and is clamped so that the
                        // start never goes below 0.
                        val excess = temp!!.length - maxLength
                        // Example: with maxLength 16, typing two characters at the end of a
                        // 16-character name gives length 18 with the cursor at 18, so excess is 2,
                        // deleteStart is 16 and delete(16, 18) runs. If the cursor were at 1, 1 −
                        // 2 would clamp to 0, giving delete(0, 2).
                        val deleteStart = if (editStart - excess < 0) 0 else editStart - excess
                        s!!.delete(deleteStart, deleteStart + excess)
                        ToastUtils.show("\u7fa4\u540d\u79f0\u957f\u5ea6\u8d85\u8fc7\u9650\u5236")
                        findViewById<AppCompatEditText>(R.id.editText_username).setText(s)
                        findViewById<AppCompatEditText>(R.id.editText_username).setSelection(s.length)
                    }
                }
            }
        })

        // Setting empty text fires the watcher, which then hides this icon.
        findViewById<ImageView>(R.id.activity_username_clear_iv)
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        findViewById<AppCompatEditText>(R.id.editText_username).setText("")
                    }
                }
            )

        findViewById<AppCompatEditText>(R.id.editText_username).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, action: Int, event: KeyEvent?): Boolean {
                // Only IME_ACTION_GO is consumed; every other action returns false, so default
                // handling still runs.
                return when (action) {
                    EditorInfo.IME_ACTION_GO -> {
                        EmoticonsKeyboardUtils.closeSoftKeyboard(this@GroupNameEditActivity)
                        readySave()
                        true
                    }
                    else -> false
                }
            }
        })

        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@GroupNameEditActivity)
                readySave()
            }

        })
    }

    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        // Read here so that requestData can use it to fill in the hint.
        groupId = intent.getStringExtra("id")
    }

    /**
     * The current name is shown as a hint, not as text, so the field starts empty and saving
     * without typing hits the empty check in readySave.
     */
    override fun requestData() {
        if (groupId != null) {
            findViewById<AppCompatEditText>(R.id.editText_username).hint =
                mViewModel.getName(groupId!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //设置竖屏显示
    }

    private fun registerLifeCycleObserver() {
        // Observed with this activity as lifecycle owner, so LiveData stops delivering once the
        // activity is destroyed. Success toasts data and closes the screen.
        LiveDataBus.get("group_update")
            .observe(this, object : Observer<ReqResult<String>> {
                override fun onChanged(value: ReqResult<String>?) {
                    LoadDialog.dismiss(this@GroupNameEditActivity)
                    // A null value falls to the else branch, which passes value?.errorMsg, and
                    // that is null.
                    if (value != null && value.status == 1) {
                        ToastUtils.show(value.data)
                        finish()
                    } else {
                        ToastUtils.show(value?.errorMsg)
                    }
                }
            })
    }

    /**
     * Counts characters with code below 128 as 1 and all others as 2; for example, "ab" followed
     * by two non-ASCII characters gives 1+1+2+2 = 6.
     */
    private fun computedStrLen(s: String): Int {
        var padding = 0
        for (c in s) {
            padding += if (c.toInt() < 128) {
                1
            } else {
                2
            }
        }
        return padding
    }

    private fun readySave() {
        // Every space is removed, not just leading and trailing ones, so "my group" is sent as
        // "mygroup" and "   " counts as empty.
        var edit =
            findViewById<AppCompatEditText>(R.id.editText_username).text.toString()
                .replace(" ", "")
        if (TextUtils.isEmpty(edit)) {
            ToastUtils.show(R.string.group_name_empty_hint)
            return
        }
        // This dialog is dismissed by the "group_update" observer.
        LoadDialog.show(this, getString(R.string.modifing))
        groupId?.let { mViewModel.updateGroupName(it, edit) }
    }
}
