/*
 * Shows a screen of call and media settings, each one read from and written to SettingShared.
 * initView copies the stored numbers into text fields and the stored flags into switches, and
 * initListener attaches a handler to each row button. Flag handlers flip the matching switch and
 * save its new state. The fps and bitrate handlers open a number dialog that starts with the value
 * currently shown; on confirm they update both the text field and the stored setting. The views
 * hold this screen's copy of the settings, so each handler reads the view after changing it.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.text.InputType
import android.text.TextUtils
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import kotlinx.android.synthetic.main.activity_advanced_setting.*

class AdvancedSettingActivity : BaseActivity() {
    // Log tag for every XLog call in this activity.
    override var TAG = "AdvancedSettingActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_advanced_setting
    }

    override fun initData() {
        tvToolbarTitle.text = getString(R.string.advanced_setting)
    }


    // Listeners are attached to the row buttons, not to the switches, so clicking a row changes a
    // flag. Each flag handler then toggles its switch itself.
    override fun initListener() {
        btn_hardware_encode.setOnClickListener {
            onBtnHardwareEncodeClick()
        }
        btn_hardware_decode.setOnClickListener {
            onBtnHardwareDecodeClick()
        }
        btn_retouch.setOnClickListener {
            onBtnRetouchClick()
        }
        btn_transferMode.setOnClickListener {
            onBtnTransferModeClicked()
        }
        btn_debug_mode.setOnClickListener {
            onBtnDebugModeClick()
        }
        btn_fullscreen.setOnClickListener {
            onBtnFullScreenClick()
        }
        btn_smallWindow.setOnClickListener {
            onBtnSmallWindowClick()
        }
        btn_fps.setOnClickListener {
            onBtnFpsClick()
        }
        btn_max_bps.setOnClickListener {
            onBtnMaxBpsClick()
        }
        btn_min_bps.setOnClickListener {
            onBtnMinBpsClick()
        }

    }

    // Loads the saved values into the views. The handlers read these views, so dialogs open with
    // the saved numbers and toggles flip from the saved flags.
    override fun initView() {
        txt_fps.setText(SettingShared.getCallFps(applicationContext))
        txt_max_bps.setText(SettingShared.getCallMaxBps(applicationContext))
        txt_min_bps.setText(SettingShared.getCallMinBps(applicationContext))

        switch_hardware_encode.isChecked = SettingShared.isEnableHardwareEncode(applicationContext)
        switch_hardware_decode.isChecked = SettingShared.isEnableHardwareDecode(applicationContext)
        switch_retouch.isChecked = SettingShared.isEnableRetouch(applicationContext)
        switch_transferMode.isChecked = SettingShared.getTCPTransferMode(applicationContext)
        switch_debug_mode.isChecked = SettingShared.isEnableDebugMode(applicationContext)
        switch_fullscreen.isChecked = SettingShared.isEnableFullScreen(applicationContext)
        switch_smallwindow.isChecked = SettingShared.isEnableSmallWindow(applicationContext)

    }


    /**
     * 硬件编码点击事件处理
     */
    private fun onBtnHardwareEncodeClick() {
        XLog.i(TAG, "onBtnHardwareEncodeClick: ")
        // toggle runs before isChecked is read, so the value saved is the new state. For example,
        // a switch that showed off becomes on and true is stored.
        switch_hardware_encode.toggle()
        val enableHardwareEncode = switch_hardware_encode.isChecked
        SettingShared.setEnableHardwareEncode(this, enableHardwareEncode)
    }

    @SuppressLint("RestrictedApi")
    private fun onBtnFpsClick() {
        XLog.i(TAG, "onBtnFpsClick: ")
        // A new EditText is built for each click, so text typed into one dialog is never carried
        // into the next. Its starting text is whatever txt_fps shows.
        val editText = EditText(this)
        editText.setText(txt_fps.text)
        // TYPE_CLASS_NUMBER has no signed or decimal flag added, so the keyboard offers plain
        // digits only.
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        AlertDialog.Builder(this).setTitle(R.string.title_fps)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val content = editText.text.toString()
                        // An empty entry only shows a toast and stores nothing. The dialog still
                        // closes, because a positive button set this way dismisses it after its
                        // listener runs.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.show(getString(R.string.setting_content_not_null))
                        } else {
                            updateFpsView(content)
                        }
                    }

                })
                .setNegativeButton(android.R.string.cancel, null).show()
    }

    // The view is set from the parsed number rather than the raw text, so the shown form is
    // normalized. For example, "030" parses to 30 and is shown as "30" and stored as 30.
    private fun updateFpsView(content: String) {
        val value = content.toInt()
        txt_fps.text = value.toString()
        SettingShared.setCallFps(this, value)
    }

    // Follows the fps dialog step for step, but prefills from and saves to the maximum bitrate
    // field.
    @SuppressLint("RestrictedApi")
    private fun onBtnMaxBpsClick() {
        XLog.i(TAG, "onBtnMaxBpsClick: ")
        val editText = EditText(this)
        editText.setText(txt_max_bps.text)
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        AlertDialog.Builder(this).setTitle(R.string.title_max_bps)
            .setView(editText)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    val content = editText.text.toString()
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.show(getString(R.string.setting_content_not_null))
                    } else {
                        updateMaxBpsView(content)
                    }
                }

            })
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    // Same flow for the minimum bitrate. The minimum and maximum are each saved on their own and
    // are not compared here.
    @SuppressLint("RestrictedApi")
    private fun onBtnMinBpsClick() {
        XLog.i(TAG, "onBtnMinBpsClick: ")
        val editText = EditText(this)
        editText.setText(txt_min_bps.text)
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        AlertDialog.Builder(this).setTitle(R.string.title_min_bps)
            .setView(editText)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {

                    val content = editText.text.toString()
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.show(getString(R.string.setting_content_not_null))
                    } else {
                        updateMinBpsView(content)
                    }
                }

            })
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    // Like updateFpsView: "0500" is shown as "500" and 500 is stored as the maximum bitrate.
    private fun updateMaxBpsView(content: String) {
        val value = content.toInt()
        txt_max_bps.text = value.toString()
        SettingShared.setCallMaxBps(this, value)
    }

    // Same parse-then-show order for the minimum, so the field and the stored value always hold
    // the same number.
    private fun updateMinBpsView(content: String) {
        val value = content.toInt()
        txt_min_bps.text = value.toString()
        SettingShared.setCallMinBps(this, value)
    }

    /**
     * 硬件解码点击事件处理
     */
    private fun onBtnHardwareDecodeClick() {
        XLog.i(TAG, "onBtnHardwareDecodeClick: ")
        // Same toggle-then-read order as the hardware encode handler, so the new state is what
        // gets stored.
        switch_hardware_decode.toggle()
        val enable = switch_hardware_decode.isChecked
        SettingShared.setEnableHardwareDecode(this, enable)
    }

    /**
     * 美颜点击事件处理
     */
    private fun onBtnRetouchClick() {
        XLog.i(TAG, "onBtnRetouchClick: ")
        switch_retouch.toggle()
        val enableRetouch = switch_retouch.isChecked
        SettingShared.setEnableRetouch(this, enableRetouch)
    }

    /**
     * 传输方式
     */
    private fun onBtnTransferModeClicked() {
        XLog.i(TAG, "onBtnTransferModeClicked")
        switch_transferMode.toggle()
        // A checked switch means TCP transfer. Turning it on stores true through
        // setTCPTransferMode.
        val isUseTcpTransfer = switch_transferMode.isChecked
        SettingShared.setTCPTransferMode(this, isUseTcpTransfer)
    }


    /**
     * 调试界面
     */
    private fun onBtnDebugModeClick() {
        XLog.i(TAG, "onBtnDebugModeClick: ")
        // Only the stored flag changes here; this screen does nothing else with debug mode.
        switch_debug_mode.toggle()
        val enable = switch_debug_mode.isChecked
        SettingShared.setEnableDebugMode(this, enable)
    }

    /**
     * 全屏预览
     */
    private fun onBtnFullScreenClick() {
        XLog.i(TAG, "onBtnFullScreenClick: ")
        switch_fullscreen.toggle()
        val enable = switch_fullscreen.isChecked
        SettingShared.setDefaultFullPreview(this, enable)
    }

    // Same toggle-then-save pattern as the other flag rows, for the small window flag.
    private fun onBtnSmallWindowClick() {
        XLog.i(TAG, "onBtnSmallWindowClick: ")
        switch_smallwindow.toggle()
        val enable = switch_smallwindow.isChecked
        SettingShared.setEnableSmallWindow(this, enable)
    }
}
