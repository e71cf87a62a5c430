/*
 * Shows a settings screen whose switches mirror flags stored through SettingShared and write each
 * change straight back, so the stored value and the switch always move together. initData reads
 * every flag and the saved call-resolution index once, and initListener wires each row so that a
 * tap flips its switch and saves the new value. Turning the backstage option on opens a dialog
 * whose cancel button undoes that change. User info arrives on the "userInfo" LiveDataBus channel,
 * and the resolution label is reloaded when another screen returns a result with request code 100.
 */
package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.UserInfoViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.widget.MediumBoldTextView

class SettingActivity : BaseActivity() {
    /**
     * Stays null until initData loads the call_resolutions array, and both readers cast it to a
     * non-null array, so they rely on initData having run first.
     */
    private var callResolutions: Array<String>? = null
    /**
     * Created on first use, scoped to this activity through ViewModelProvider.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }
    private var mUserInfo: EntityOuterClass.Entity.UserInfo? = null
    private var builder: AlertDialog.Builder? = null
    override var TAG = "SettingActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, which keeps the settings screen in portrait only.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initData() {
        // Registers the view model for this activity's lifecycle events, then calls its onStart
        // directly as well.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        val enableAutoAnswer = SettingShared.isEnableAutoAnswer(this)
        findViewById<SwitchCompat>(R.id.setting_auto_answer).isChecked = enableAutoAnswer
        val enableSmartDevice = SettingShared.isEnableSmartDevice(this)
        findViewById<SwitchCompat>(R.id.setting_support_a922).isChecked = enableSmartDevice
        val enableUSBCamera = SettingShared.isEnableUSBCamera(this)
        findViewById<SwitchCompat>(R.id.setting_support_usb).isChecked = enableUSBCamera
        val enableCBR = SettingShared.isEnableCBR(this)
        findViewById<SwitchCompat>(R.id.setting_support_cbr).isChecked = enableCBR
        val enableBackStage = SettingShared.isEnableBackStage(this)
        findViewById<SwitchCompat>(R.id.setting_backstage).isChecked = enableBackStage
        // Strings are loaded once here and reused by onActivityResult.
        callResolutions = resources.getStringArray(R.array.call_resolutions)
        val callResolution = SettingShared.getCallResolution(this)
        // The stored resolution is used as an index into the array: a saved 1 shows the second
        // entry, so the value must stay below the array's size.
        findViewById<TextView>(R.id.setting_resolution_tv).text = (callResolutions as Array<String>)[callResolution]
        val definition = SettingShared.isEnableFluencyPreferred(this)
        findViewById<SwitchCompat>(R.id.setting_definition).isChecked = definition
    }

    override fun initListener() {
        registerLifeCycleObserver()
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(NavigationFinishClickListener(this))
        findViewById<LinearLayout>(R.id.setting_resolution_ll).setOnClickListener {
            Navigator.navigateToSettingResolution(this)
        }
        // Unlike the rows below, this row finds its switch across the whole activity rather than
        // inside the tapped row.
        findViewById<LinearLayout>(R.id.ll_fluency).setOnClickListener {
            val definition = findViewById<SwitchCompat>(R.id.setting_definition)
            if (definition.isChecked) {
                findViewById<SwitchCompat>(R.id.setting_definition).isChecked = false
                SettingShared.setEnableFluencyPreferred(this, false)
            } else {
                findViewById<SwitchCompat>(R.id.setting_definition).isChecked = true
                SettingShared.setEnableFluencyPreferred(this, true)
            }
        }
        // Each row tap inverts the switch and saves the inverted value: a checked switch becomes
        // unchecked and false is written, and the reverse gives true. The switch must sit inside
        // the tapped row, because it is found with it.findViewById.
        findViewById<LinearLayout>(R.id.ll_autoanswer).setOnClickListener {
            val definition = it.findViewById<SwitchCompat>(R.id.setting_auto_answer)
            if (definition.isChecked) {
                definition.isChecked = false
                SettingShared.setEnableAutoAnswer(this, false)
            } else {
                definition.isChecked = true
                SettingShared.setEnableAutoAnswer(this, true)
            }
        }
        findViewById<LinearLayout>(R.id.ll_a922).setOnClickListener {
            val definition = it.findViewById<SwitchCompat>(R.id.setting_support_a922)
            if (definition.isChecked) {
                definition.isChecked = false
                SettingShared.setEnableSmartDevice(this, false)
            } else {
                definition.isChecked = true
                SettingShared.setEnableSmartDevice(this, true)
            }
        }
        findViewById<LinearLayout>(R.id.ll_usb).setOnClickListener {
            val definition = it.findViewById<SwitchCompat>(R.id.setting_support_usb)
            if (definition.isChecked) {
                definition.isChecked = false
                SettingShared.setEnableUSBCamera(this, false)
            } else {
                definition.isChecked = true
                SettingShared.setEnableUSBCamera(this, true)
            }
        }
        findViewById<LinearLayout>(R.id.ll_cbr).setOnClickListener {
            val definition = it.findViewById<SwitchCompat>(R.id.setting_support_cbr)
            if (definition.isChecked) {
                definition.isChecked = false
                SettingShared.setEnableCBR(this, false)
            } else {
                definition.isChecked = true
                SettingShared.setEnableCBR(this, true)
            }
        }
        // Only the branch that turns this on shows the warning dialog; turning it off just saves
        // false.
        findViewById<LinearLayout>(R.id.ll_backStage).setOnClickListener {
            val definition = it.findViewById<SwitchCompat>(R.id.setting_backstage)
            if (definition.isChecked) {
                definition.isChecked = false
                SettingShared.setEnableBackStage(this, false)
            } else {
                definition.isChecked = true
                SettingShared.setEnableBackStage(this, true)
                showBackStageHint()
            }
        }
    }

    /**
     * 注册观察者
     */
    private fun registerLifeCycleObserver() {
        // Tied to this activity's lifecycle, so events are delivered only while it is active and
        // the observer is removed on destroy.
        LiveDataBus.get("userInfo")
            .observe(this, Observer<ReqResult<EntityOuterClass.Entity.UserInfo>> {
                // A status of 1 counts as success; when data is null the lambda returns before
                // assigning, so the previous mUserInfo and view stay as they were.
                if (it?.status == 1) {
                    mUserInfo = it.data ?: return@Observer
                    refreshView()
                } else ToastUtils.show(it?.errorMsg)
            })
    }

    private fun showBackStageHint() {
        // A new builder is made on each call and kept in the builder field.
        builder = AlertDialog.Builder(this)
            .setTitle(R.string.setting_backstage) //设置对话框的标题
            .setMessage(R.string.label_backstage_warning) //设置对话框的内容
            //设置对话框的按钮
            .setPositiveButton(android.R.string.ok) { dialog1, _ ->
                dialog1.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog2, _ ->
                val definition = findViewById<LinearLayout>(R.id.ll_backStage).findViewById<SwitchCompat>(R.id.setting_backstage)
                definition.isChecked = false
                SettingShared.setEnableBackStage(this, false)
                dialog2.dismiss()
            }
        builder!!.create().show()
    }


    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text = getString(com.cysavan.imui.R.string.setting)
    }


    /**
     * Only asks the view model for user info; nothing here consumes a return value.
     */
    override fun requestData() {
        mViewModel.getUserInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with request code 100 reloads the label, re-reading the stored index in
        // case it changed on the other screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                findViewById<TextView>(R.id.setting_resolution_tv).text =
                    (callResolutions as Array<String>)[SettingShared.getCallResolution(this)]
            }
        }
    }

}
