/*
 * Shows a progress dialog that the user cannot dismiss and lets the caller push values into its
 * NumberProgressBar. The caller calls show() first, then setProgress as progress changes, and must
 * close the dialog itself.
 */
package com.cysavan.presentation.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.NumberProgressBar
import com.cysavan.presentation.ui.widget.dialog.proxydialog.ProxyDialogFragment

/**
 * Non-cancellable dialog that shows a numeric progress bar. The default gives the no-argument
 * constructor the fragment manager uses when it recreates this dialog; the recreated dialog closes
 * itself.
 */
class UpdateProgressDialog(
    private var mContext: Context? = null
) : ProxyDialogFragment() {

    private var mDialog: Dialog? = null
    private val TAG = "UpdateProgressDialog"

    fun isShowing(): Boolean {
        // Throws if called before onViewCreated has assigned mDialog.
        return mDialog!!.isShowing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.WarnTipDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.update_progress_layout, container, false);

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDialog = dialog
        // Neither the back button nor a touch outside closes it, so only the caller can dismiss
        // it.
        setCancelable(false)
        mDialog?.setCanceledOnTouchOutside(false)
    }

    fun setProgress(mProgress: Int){
        // requireView throws until the view exists; show() uses showNow, which creates the view
        // before returning.
        requireView().findViewById<NumberProgressBar>(R.id.number_progress).setProgress(mProgress)
    }

    fun show() {
        // mContext must be an AppCompatActivity or the cast throws.
        showNow((mContext as AppCompatActivity).supportFragmentManager, TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
