/*
 * Lets the user pick which server environment the app uses and, for the private environment, enter
 * an address, port and protocol. initData reads the stored address and running environment to
 * choose defaultItem, which drives the label and whether the private settings block shows.
 * requestData asks the view model to load the saved config, and results arriving on the
 * "server_config" LiveDataBus channel fill mServerConfigInfo and the form. Choosing a dialog entry
 * or pressing restore goes through updateServerAddressed, which resets the settings and stores the
 * index as runningEnv. Saving validates the fields, writes them through the view model off the
 * main thread, then closes the screen.
 */
package com.cysavan.presentation.ui.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ServerConfigInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.SettingViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_select_environment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectEnvironmentActivity : BaseActivity(), TextWatcher {
    /**
     * Last config received with status 1 from the bus; while it is null, refreshView does nothing.
     */
    private var mServerConfigInfo: ServerConfigInfo? = null
    /**
     * Index into serverName for the current environment; it is also the row preselected in the
     * dialog and the value written to runningEnv.
     */
    private var defaultItem = 0
    override var TAG = "SelectEnvironmentActivity"

    /**
     * Positions in this array are the index values used as defaultItem and runningEnv, with 3
     * being the private environment.
     */
    private val serverName: Array<String> = arrayOf("线上环境", "灰度环境", "测试环境", "私有环境")

    private fun checkIfShowPrivateSetting() {
        // Index 3 is the private environment, which needs its own address settings
        if (defaultItem == 3) {
            private_setting.visibility = View.VISIBLE
        } else {
            private_setting.visibility = View.GONE
        }
    }

    private val mViewModel: SettingViewModel by lazy {
        ViewModelProvider(this).get(SettingViewModel::class.java)
    }

    private fun loadServerSetting() {
        val address = LeiaBoxUtils.getSettingManager().serverConfigInfo.serverAddress
        // A stored private address wins over the saved environment index: an empty address with
        // runningEnv 1 gives defaultItem 1, and any non-empty address gives 3.
        defaultItem = if (address?.isNotEmpty()!!) 3 else LeiaBoxUtils.getSettingManager().runningEnv
        XLog.i(TAG, "defaultItem:$defaultItem")
        txt_server_address.text = serverName[defaultItem]
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("server_config")
            .observe(this, Observer { serverConfigInfos: ReqResult<ServerConfigInfo> ->
                if (serverConfigInfos.status == 1) {
                    mServerConfigInfo = serverConfigInfos.data
                    refreshView()
                }
            })
    }

    private fun restoreServerSetting() {
        // Restore resets to index 0, the first serverName entry.
        updateServerAddressed(0)
    }

    private fun saveServerSetting() {
        val address = et_server_ip.text.toString()
        // A blank or whitespace-only address stops the save with a toast.
        if (TextUtils.isEmpty(address.trim())) {
            ToastUtils.show(getString(R.string.server_address_empty_hint))
            return
        }
        val port = et_server_port.text.toString()
        // An empty port is allowed and saved as empty; only a non-empty port is checked.
        if (!TextUtils.isEmpty(port.trim())) {
            // Accepts 0 to 65535 written without leading zeros: 65535 matches, 65536 fails the
            // last branch, and 080 fails because multi-digit values cannot start with 0.
            val pattern = Pattern.compile("([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])")
            if (!pattern.matcher(et_server_port.text.toString().trim()).matches()) {
                ToastUtils.show(getString(R.string.port_format_error))
                return
            }
        }
        // Stays 0 when neither radio button is checked.
        var protocolType = 0
        when (rg_protocol.checkedRadioButtonId) {
            R.id.radiobutton0 -> {
                protocolType = 0
            }
            R.id.radiobutton1 -> {
                protocolType = 1
            }
        }
        // The save runs on the IO dispatcher, and the activity finishes only after it returns,
        // back on the main thread.
        launch {
            withContext(Dispatchers.IO) {
                mViewModel.saveSetting(
                    Enums.ProtocolType.forNumber(protocolType), et_server_ip.text.toString()
                        .trim(), et_server_port.text.toString().trim()
                )
            }
            withContext(Dispatchers.Main) {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_select_environment

    override fun initData() {
        // The view model is registered as a lifecycle observer before onStart is called directly.
        // loadServerSetting must run before checkIfShowPrivateSetting because visibility reads
        // defaultItem.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        loadServerSetting()
        checkIfShowPrivateSetting()
    }


    private fun setSaveConfigEnable(enable: Boolean) {
        XLog.d(TAG, "setSaveConfigEnable: ")
        hb_save.isEnabled = enable
    }

    private fun updateServerAddressed(index: Int) {
        XLog.i(TAG, "updateServerAddressed: $index")
        // Switching environments resets the view model's server setting and clears the form, so a
        // private address and port entered earlier are dropped and the protocol returns to the
        // first radio button.
        mViewModel.restoreServerSetting()
        findViewById<RadioButton>(R.id.radiobutton0).toggle()
        et_server_ip.setText("")
        et_server_port.setText("")
        txt_server_address.text = serverName[index]
        defaultItem = index
        // Persists the choice so loadServerSetting restores it next time, unless a private address
        // is stored.
        LeiaBoxUtils.getSettingManager().runningEnv = defaultItem
        checkIfShowPrivateSetting()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        btn_server_address.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("选择服务器")
            builder.setCancelable(true)
            // The current defaultItem is preselected. Tapping a row applies it at once and closes
            // the dialog, with no separate confirm step.
            builder.setSingleChoiceItems(serverName, defaultItem) { dialog, which ->
                updateServerAddressed(which)
                dialog.dismiss()
            }.create()
            builder.show()
        }
        hb_save.setOnClickListener { saveServerSetting() }
        hb_restore.setOnClickListener { restoreServerSetting() }
    }

    override fun initView() {
        tvToolbarTitle.text = "服务器配置"
    }

    override fun refreshView() {
        if (mServerConfigInfo != null) {
            // Address and port are only overwritten when the received address is non-empty; a
            // protocol other than 0 or 1 leaves the radio group as it is.
            if (!TextUtils.isEmpty(mServerConfigInfo!!.serverAddress)) {
                et_server_ip.setText(mServerConfigInfo?.serverAddress)
                et_server_port.setText(mServerConfigInfo?.serverPort)
            }
            if (mServerConfigInfo!!.protocol == 0) {
                findViewById<RadioButton>(R.id.radiobutton0).toggle()
            } else if (mServerConfigInfo!!.protocol == 1) {
                findViewById<RadioButton>(R.id.radiobutton1).toggle()
            }
        }
    }

    override fun requestData() {
        mViewModel.loadServerSetting()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Save is disabled at the start of any edit and re-enabled in afterTextChanged only when
        // the address is non-blank, so clearing the address keeps it disabled.
        setSaveConfigEnable(false)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val address = et_server_ip.text.toString()
        if (!TextUtils.isEmpty(address.trim())) {
            setSaveConfigEnable(true)
        }
    }
}
