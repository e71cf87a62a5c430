/*
 * Shows a full-screen popup from the bottom of a parent view with a first option, a second option
 * and cancel, each of which closes it and calls the matching CallBack method. While it is open the
 * activity window's alpha is set to 0.5, and the dismiss override sets it back to 1, so every
 * close path, the buttons included, undoes the dimming. The setters change the two options' text,
 * color and size after construction.
 */
package com.cysavan.presentation.ui.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.cysavan.miriren.R

class SelectPicPopupWindow(context: Activity, private var callBack: SelectPicPopupWindow.CallBack) : PopupWindow(context) {
    /**
     * Set in init from the constructor argument, so it is ready before dismiss or showPopupWindow
     * read it.
     */
    lateinit var mContext: Activity

    init {
        init(context)
    }

    /**
     * Changes the whole activity window rather than the popup; the attributes are assigned back
     * because editing the returned object alone does not apply the change.
     */
    private fun backgroundAlpha(context: Activity, bgAlpha: Float) {
        val lp = context.window.attributes
        lp.alpha = bgAlpha
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }

    private fun init(context: Activity) {
        mContext = context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.pop_choose_image, null)
        contentView = view
        width = WindowManager.LayoutParams.MATCH_PARENT      // 设置弹出窗体的宽
        height = WindowManager.LayoutParams.MATCH_PARENT     // 设置弹出窗体的高
        isTouchable = true                                   // 设置弹出窗体可点击
        isFocusable = false
        isOutsideTouchable = false
        animationStyle = R.style.popDialogTheme
        this.setBackgroundDrawable(
                ColorDrawable(0x00FFFFFF))  // 实例化一个ColorDrawable颜色为白色透明

        contentView.findViewById<TextView>(R.id.pop_tv_cancel).setOnClickListener {
            // dismiss runs before the callback, so the window is already undimmed when the
            // callback acts.
            dismiss()
            callBack.onClickCancel()
        }

        contentView.findViewById<TextView>(R.id.pop_tv_first).setOnClickListener {
            dismiss()
            callBack.onClickFirst()
        }

        contentView.findViewById<TextView>(R.id.pop_tv_second).setOnClickListener {
            dismiss()
            callBack.onClickSecond()
        }

    }


    override fun dismiss() {
        backgroundAlpha(mContext, 1f)
        super.dismiss()
    }

    fun setFirstText(string: String) {
        val view = contentView.findViewById<TextView>(R.id.pop_tv_first)
        view.text = string
    }

    fun setFirstTextColor(color: Int) {
        val view = contentView.findViewById<TextView>(R.id.pop_tv_first)
        view.setTextColor(color)
    }

    fun setFirstTextSize(size: Float) {
        val view = contentView.findViewById<TextView>(R.id.pop_tv_first)
        // The textSize property takes the value in scaled pixels (sp).
        view.textSize = size
    }

    fun setSecondText(string: String) {
        val view = contentView.findViewById<TextView>(R.id.pop_tv_second)
        view.text = string
    }

    fun setSecondTextColor(colorStr: String) {
        // parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException for a
        // string it cannot parse.
        val color = Color.parseColor(colorStr)
        val view = contentView.findViewById<TextView>(R.id.pop_tv_second)
        view.setTextColor(color)
    }

    fun showPopupWindow(parent: View?) {
        // A null parent is ignored, and a call while already showing does nothing, so the dimming
        // is not applied twice.
        if (parent == null) return
        if (!this.isShowing) {
            backgroundAlpha(mContext, 0.5f)
            // 弹出的位置
            showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        }
    }

    interface CallBack {
        fun onClickFirst()
        fun onClickSecond()
        fun onClickCancel()
    }
}
