/*
 * Screen for editing server connection settings: an address, an optional port and a protocol
 * choice. The current config arrives on the "server_config" LiveDataBus channel after requestData
 * asks the view model to load it, and refreshView copies it into the fields. Saving checks the
 * inputs, passes them to the view model and closes the screen. Restoring resets the stored
 * settings on an IO coroutine and clears the form. The TextWatcher callbacks switch the save
 * button on and off.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Enums
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.SettingViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import kotlinx.android.synthetic.main.activity_server_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.regex.Pattern

class ServerSettingActivity : BaseActivity(), TextWatcher {

    override var TAG: String = "ServerSettingActivity"

    private val mViewModel: SettingViewModel by lazy {
        ViewModelProvider(this).get(SettingViewModel::class.java)
    }

    private var mServerConfigInfo: EntityOuterClass.Entity.ServerConfigInfo? = null

    private fun registerLifeCycleObserver() {
        LiveDataBus.get<ReqResult<EntityOuterClass.Entity.ServerConfigInfo>>("server_config")
            .observe(this) {
                // Only results with status 1 are applied; any other status leaves the fields
                // unchanged.
                if (it.status == 1) {
                    mServerConfigInfo = it.data
                    refreshView()
                }
            }
    }

    /**
     *  恢复默认
     */
    private fun restoreServerSetting() {
        // The reset runs off the main thread, and the form is cleared at once without waiting for
        // it to finish.
        launch(Dispatchers.IO) {
            mViewModel.restoreServerSetting()
        }
        radiobutton0.toggle()
        et_server_ip.setText("")
        et_server_port.setText("")
    }

    /**
     *  保存
     */
    private fun saveServerSetting() {
        val ip = et_server_ip.text.toString()
        // An address made only of whitespace counts as empty.
        if (TextUtils.isEmpty(ip.trim())) {
            ToastUtils.show(getString(R.string.server_address_empty_hint))
            return
        }
        val port = et_server_port.text.toString()
        // An empty port skips validation and is saved as an empty string.
        if (!TextUtils.isEmpty(port.trim())) {
            // Accepts port numbers 0..65535
            val pattern =
                Pattern.compile("([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])")
            // For example, "65535" matches the last alternative, while "65536" and "080" fail
            // because a leading zero is only allowed in the single digit "0".
            if (!pattern.matcher(et_server_port.text.toString().trim())
                    .matches()
            ) {
                ToastUtils.show(getString(R.string.port_format_error))
                return
            }
        }

        // If neither known button is checked, protocol 0 is used.
        var radioSelect = 0
        when (radioGroup_protocol.checkedRadioButtonId) {
            R.id.radiobutton0 -> radioSelect = 0
            R.id.radiobutton1 -> radioSelect = 1
        }
        mViewModel.saveSetting(
            Enums.ProtocolType.forNumber(radioSelect),
            et_server_ip.text.toString().trim(),
            et_server_port.text.toString().trim()
        )
        // The screen closes right after the save call, without waiting for any result.
        finish()
    }

    private fun setSaveConfigEnable(save: Boolean) {
        XLog.d(TAG, "setSaveConfigEnable: ")
        btn_save.isEnabled = save
    }

    /**
     * This only enables the button. beforeTextChanged disables it first, so after each edit the
     * button stays off while the address is blank.
     */
    override fun afterTextChanged(s: Editable?) {
        val isEnable = !TextUtils.isEmpty(et_server_ip.text.toString().trim())
        if (isEnable) {
            setSaveConfigEnable(true)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        setSaveConfigEnable(false)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun getLayoutId(): Int {
        return R.layout.activity_server_setting
    }

    override fun initData() {
        // The view model gets the activity's lifecycle events, and its onStart is also called
        // directly here.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        btn_save.setOnClickListener {
            saveServerSetting()
        }
        btn_restore.setOnClickListener {
            restoreServerSetting()
        }
    }

    override fun initView() {
        tvToolbarTitle.text = getString(R.string.server_setting)
    }

    override fun requestData() {
        mViewModel.loadServerSetting()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @SuppressLint("SetTextI18n")
    override fun refreshView() {
        mServerConfigInfo?.run {
            // The port is set only together with a non-empty address. A protocol other than 0 or 1
            // leaves the radio selection unchanged.
            if (!TextUtils.isEmpty(serverAddress)) {
                et_server_ip.setText(serverAddress)
                et_server_port.setText(serverPort)
            }
            if (protocol == 0) {
                radiobutton0.toggle()
            } else if (protocol == 1) {
                radiobutton1.toggle()
            }
        }
    }
}
