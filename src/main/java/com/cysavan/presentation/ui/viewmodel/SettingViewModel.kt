/*
 * Reads, resets and writes the server configuration kept by the setting manager. Only loading
 * reports back, by wrapping the current config in a ReqResult and posting it on the
 * "server_config" LiveDataBus channel; restore and save call the manager synchronously on the
 * caller's thread and post nothing.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.entity.proto.Enums
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * describe：配置模块的ViewModel
 */
class SettingViewModel : BaseViewModel() {

    fun loadServerSetting() {
        val reqResult = ReqResult<Any?>()
        reqResult.status = 1
        reqResult.data = LeiaBoxUtils.getSettingManager().serverConfigInfo
        LiveDataBus.get("server_config").postValue(
            reqResult
        )
    }

    fun restoreServerSetting() {
        LeiaBoxUtils.getSettingManager().restoreServerConfig()
    }

    fun saveSetting(protocol: Enums.ProtocolType, address: String, port: String) {
        LeiaBoxUtils.getSettingManager().setServerConfigInfo(protocol, address, port)
    }
}
