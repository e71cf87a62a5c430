/*
 * Shows a fixed-size cancel/confirm dialog fragment with an optional title and button labels, and
 * passes button taps on to listeners the caller sets. The caller builds it with an activity
 * context, registers listeners, then calls show. onCreate applies the style, onCreateView inflates
 * the layout, and onViewCreated sizes the window, fills in the texts and wires the buttons. Each
 * button tap first dismisses the dialog if it is showing, then calls its listener.
 */
package com.cysavan.presentation.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.HiAlphaButton
import com.cysavan.presentation.ui.widget.dialog.proxydialog.ProxyDialogFragment
import com.cysavan.publiclib.utils.DensityUtil
import kotlin.jvm.JvmName

/**
 * The defaults give the no-argument constructor the fragment manager uses when it recreates this
 * dialog; the recreated dialog closes itself.
 */
class GraffitiDialog(private val mContext: Context? = null,
                     private val title: String = "",
                     private val tvCancle:String = "",
                     private val tvOk:String = "") : ProxyDialogFragment() {
    /**
     * Taken from the fragment's dialog in onViewCreated; isShowing depends on it having been set
     * by then.
     */
    private var mDialog: Dialog? = null
    private val TAG = "GraffitiDialog"
    private var btn_cancel: HiAlphaButton? = null
    private var btn_ok:HiAlphaButton?=null
    private var tv_title:TextView?=null
    private var cancelListener: View.OnClickListener? = null
    private var confirmListener:View.OnClickListener?=null
    /**
     * Dismiss is requested before the listener runs, so a listener that opens another dialog does
     * so after this one has started closing.
     */
    private fun initListener(){
        btn_cancel?.setOnClickListener {
            if (isShowing()) {
                this.dismiss()
            }
            cancelListener?.onClick(btn_cancel)
        }
        btn_ok?.setOnClickListener {
            if (isShowing()) {
                this.dismiss()
            }
            confirmListener?.onClick(btn_ok)
        }

    }
    /**
     * Throws if called before onViewCreated has stored the dialog.
     */
    fun isShowing(): Boolean {
        return mDialog!!.isShowing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the fragment builds its Dialog, for the theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.WarnTipDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_graffiti_layout, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.mDialog = dialog
        val window: Window = mDialog?.window!!
        val attributes: WindowManager.LayoutParams? = window.attributes
        // The window is 320 by 160 dp, converted to pixels using the constructor context.
        attributes?.width = DensityUtil.dp2px(mContext, 320f)
        attributes?.height = DensityUtil.dp2px(mContext,160f)
        mDialog?.window!!.attributes = attributes
        mDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        tv_title = view.findViewById(R.id.tv_title)
        btn_cancel = view.findViewById(R.id.btn_cancel)
        btn_ok = view.findViewById(R.id.btn_ok)
        // An empty string, which is the constructor default, keeps the text defined in the layout.
        if (!TextUtils.isEmpty(title)){
            tv_title?.text =title
        }
        if (!TextUtils.isEmpty(tvCancle)){
            btn_cancel?.text=tvCancle
        }
        if (!TextUtils.isEmpty(tvOk)){
            btn_ok?.text=tvOk
        }
        this.isCancelable = true
        mDialog?.setCanceledOnTouchOutside(true)
        initListener()
    }
    @JvmName("setCancelListener1")
    fun setCancelListener(mCancelListener: View.OnClickListener) {
        this.cancelListener = mCancelListener
    }
    @JvmName("setConfirmListener1")
    fun setConfirmListener(mConfirmListener: View.OnClickListener) {
        this.confirmListener = mConfirmListener
    }

    /**
     * showNow commits the fragment at once, so its views exist when this returns; mContext must be
     * an AppCompatActivity or the cast throws.
     */
    fun show() {
        showNow((mContext as AppCompatActivity).supportFragmentManager, TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
