/*
 * Click handler that closes the given cancel dialog, and does nothing when that dialog is not
 * showing.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.cysavan.presentation.ui.widget.dialog.CancelConferenceDialog

class CancelConferenceClickListener(val dialog:CancelConferenceDialog):View.OnClickListener {
    override fun onClick(v: View?) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
