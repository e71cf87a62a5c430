/*
 * Click listener that dismisses the dialog it was built with, whichever view was clicked.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.presentation.ui.widget.dialog.CommonTipsDialog

/**
 * 隐藏指定提示框的点击监听器
 */
class DismissDialogClickListener(private val dialog: CommonTipsDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
