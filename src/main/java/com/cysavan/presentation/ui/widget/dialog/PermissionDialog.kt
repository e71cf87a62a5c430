/*
 * Shows a modal consent dialog with agree and refuse buttons, whose message contains two tappable
 * spans that each open a page in a browser. The init block blocks dismissal by tapping outside or
 * pressing back, so only the buttons close it. onCreate sets the layout and then runs initViews,
 * initData and initEvents in that order. Each of these looks up views by id, so none of them may
 * run before setContentView. Each button calls the caller's listener, if one was set, and then
 * dismisses the dialog.
 */
package com.cysavan.presentation.ui.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.widget.HiAlphaButton

class PermissionDialog(context: Context) : AlertDialog(context, R.style.style_permission_dialog) {
    private var mOnConfirmButtonClickListener: OnDialogClickListener? = null
    private var mOnRefuseButtonClickListener: OnDialogClickListener? = null
    /**
     * Keeps the constructor context; the span handlers cast it to Activity, so link taps work only
     * when the dialog is built with an Activity.
     */
    private var mActivity= context
    init {
        // 设置对话框不可通过点击对话框周围的阴影区域来关闭
        setCanceledOnTouchOutside(false)
        // 设置对话框不可通过点击物理返回键来关闭
        setCancelable(false)
    }

    private fun initData() {
        val string = context.getString(R.string.privacy_protection_protocol)
        val content = string
        val spannableString = SpannableString(content)

        // <<隐私保护协议>>的起始和结束索引
        val privacyStartIndex = 19
        // These offsets are fixed character positions in the string resource. If that text or a
        // translation changes, the ranges must be moved, and setSpan throws if an end falls past
        // the text length.
        val privacyEndIndex = 38

        // <<服务协议>>的起始和结束索引
        val serviceAgreementStartIndex = 39
        // The end index is exclusive, so the first span covers 19 to 37 and the second begins at
        // 39, leaving the character at 38 not clickable.
        val serviceAgreementEndIndex = 56

        // 使用ClickableSpan创建可点击的文本
        val privacyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.navigateToBrowser(
                    mActivity as Activity,
                    "https://www.privacy-host.example/privacy/app.html"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Only the color is set, and super is not called, so the default link underline is
                // not drawn.
                ds.color = ContextCompat.getColor(context, R.color.color_accent)
            }
        }
        val serviceAgreementClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.navigateToBrowser(
                    mActivity as Activity,
                    "https://www.service-host.example/service-mobile/"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.color_accent)
            }
        }
        spannableString.setSpan(
            privacyClickableSpan,
            privacyStartIndex,
            privacyEndIndex,
            0
        )
        spannableString.setSpan(
            serviceAgreementClickableSpan,
            serviceAgreementStartIndex,
            serviceAgreementEndIndex,
            0
        )
        (findViewById<View>(R.id.permission_dialog_message) as TextView).highlightColor =
            ContextCompat.getColor(context, R.color.transparent)
        (findViewById<View>(R.id.permission_dialog_message) as TextView).text = spannableString
    }

    private fun initEvents() {
        // The caller's callback runs before dismiss, so it still sees the dialog showing.
        findViewById<HiAlphaButton>(R.id.dialog_agree_btn).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                mOnConfirmButtonClickListener?.onClick()
                this@PermissionDialog.dismiss()
            }
        })
        findViewById<TextView>(R.id.dialog_refuse_btn).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                mOnRefuseButtonClickListener?.onClick()
                this@PermissionDialog.dismiss()
            }
        })
    }

    private fun initViews() {
        //使文案部分可以正常相应点击
        (findViewById<View>(R.id.permission_dialog_message) as TextView).setMovementMethod(
            LinkMovementMethod.getInstance()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.permission_dialog_layout)
        initViews()
        initData()
        initEvents()
    }

    /**
     * 设置双按钮对话框操作按钮的 OnClick 事件监听
     * @param onClickListener 事件监听
     */
    fun setOnCertainButtonClickListener(onClickListener: OnDialogClickListener) {
        // A later call replaces the earlier listener; with none set, the button only dismisses.
        mOnConfirmButtonClickListener = onClickListener
    }

    /**
     * Same rule as the confirm listener: a null listener leaves refuse as a plain dismiss.
     */
    fun setOnRefuseButtonClickListener(onClickListener: OnDialogClickListener) {
        mOnRefuseButtonClickListener = onClickListener
    }

    /**
     * 对话框 OnClick 事件监听
     */
    interface OnDialogClickListener {
        /**
         * 对话框 OnClick 事件回调函数
         */
        fun onClick()
    }

}
