/*
 * Connects the UI to the IM manager, conference manager and media engines that LeiaBoxUtils and
 * the engine singletons supply, mostly by forwarding calls straight through. IM connection and
 * token upload run in viewModelScope coroutines and end with the ViewModel. Media release blocks
 * the caller until both engines are destroyed. The class keeps no state and looks up each manager
 * on every call.
 */
package com.cysavan.presentation.ui.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.miriren.common.manager.IMManager
import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class MainViewModel : BaseViewModel() {

    fun initIM() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val imManager = LeiaBoxUtils.getIMManager()
                // Connects only when the state is IM_UNCONNECT_STATE; in any other state the call
                // does nothing. Both the check and the connect run on the IO dispatcher.
                if (imManager.getIMState() == IMManager.IMState.IM_UNCONNECT_STATE) {
                    LeiaBoxUtils.getIMManager().connectIM(true)
                }
            }
        }
    }

    fun disConnectIm() {
        LeiaBoxUtils.getIMManager().disconnectIM()
    }

    fun handlePushNotify(notify: String) {
        LeiaBoxUtils.getIMManager().handlePushNotify(notify)
    }

    fun updateDeviceToken(context: Context) {

        XLog.i(TAG, "updateDeviceToken")

        viewModelScope.launch {

            // step 1: read the stored device token
            val deviceTokenData = async {
                // This async has no dispatcher argument, so it inherits viewModelScope's
                // main-thread dispatcher and the read runs there. Only the upload below moves to
                // IO.
                SettingShared.getDeviceToken(context)
            }

            // step 2: upload it to the IM server
            withContext(Dispatchers.IO )
            {
                LeiaBoxUtils.getIMManager().updateApnsDeviceToken(deviceTokenData.await())
            }
        }
    }

    fun joinInConference(conferenceId: String) {

        LeiaBoxUtils.getConferenceManager().joinInConference(conferenceId)
    }

    fun querySpecificConference(conferenceId: String) {

        LeiaBoxUtils.getConferenceManager().querySpecificConference(conferenceId)
    }

    fun releaseMediaEngine() {

        XLog.i(TAG, "releaseMediaEngine")
        // Both async blocks share runBlocking's single calling thread, so the two destroys run one
        // after the other, and the method returns only after both finish.
        runBlocking {
            val engineJob1 = async {
                destroyMediaEngine()
            }
            val engineJob2 = async {
                destroyLivePushManager()
            }
            engineJob1.await()
            engineJob2.await()
         }
    }

    private fun destroyMediaEngine() {

        MediaEngineHolder.getInstance().destroy()
    }

    private fun destroyLivePushManager() {

        LivePushManager.getInstance().destroy(false)
    }

}
