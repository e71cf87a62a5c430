/*
 * Publishes the device's connectivity as one process-wide LiveData of NetworkInfo (available flag,
 * type code 0, 1 or 2). On Android N and above it registers a ConnectivityManager NetworkCallback;
 * below N it relies on NetworkBroadReceiver's listener. Both paths post through the shared
 * instance, so values can come from background threads and are delivered to observers on the main
 * thread. Listening starts when the instance is built, not when the first observer arrives.
 */
package com.cysavan.presentation.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import com.miriren.common.utils.XLog
import com.cysavan.presentation.receiver.NetworkBroadReceiver
import com.cysavan.publiclib.utils.LeiaBoxUtils

class NetworkLiveData : LiveData<NetworkInfo>() {

    private var connMgr: ConnectivityManager? = null
    private var mNetworkBroadReceiver: NetworkBroadReceiver? = null
    private lateinit var networkCallback: NetworkCallback

    init {
        // Exactly one mechanism is set up, and register/unregister later choose by which field is
        // non-null, checking connMgr first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connMgr =
                LeiaBoxUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            networkCallback = NetworkCallbackImpl()
        } else {
            mNetworkBroadReceiver = NetworkBroadReceiver()
            mNetworkBroadReceiver!!.setConnectListener(object : NetworkBroadReceiver.ConnectListener {
                override fun networkAvailableChanged(available: Boolean, type: Int) {
                    instance.postValue(NetworkInfo(available, type))
                }
            })
        }
        registerNetworkListen()
    }

    private fun registerNetworkListen() {
        if (connMgr != null) {
            val networkRequest =
                NetworkRequest.Builder().build()
            // No capabilities are added to the request here; the INTERNET check happens in
            // onCapabilitiesChanged.
            connMgr!!.registerNetworkCallback(networkRequest, networkCallback)
        } else if (mNetworkBroadReceiver != null) {
            mNetworkBroadReceiver!!.registerNetworkReceiver(
                LeiaBoxUtils.getContext()
            )
        }
    }

    private fun unregisterNetworkListen() {
        if (connMgr != null) {
            connMgr!!.unregisterNetworkCallback(networkCallback)
        } else if (mNetworkBroadReceiver != null) {
            mNetworkBroadReceiver!!.unregisterNetworkReceiver(
                LeiaBoxUtils.getContext()
            )
        }
    }

    class NetworkCallbackImpl: NetworkCallback() {
        /**
         * Holds networks reported by onAvailable so that onLost reports offline only when the last
         * one goes; a duplicate add leaves the set unchanged.
         */
        private val availableNetwork: MutableSet<Network> = LinkedHashSet()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            availableNetwork.add(network)
        }

        @RequiresApi(Build.VERSION_CODES.M)
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // The validated flag is only logged; the posted value depends on
            // NET_CAPABILITY_INTERNET alone.
            val internet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            XLog.i(TAG, "network available : $internet")
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // 2 = wifi, 1 = mobile, 0 = unknown
                val networkType = when {
                    // Wi-Fi is tested before cellular, so a network with both transports reports
                    // 2.
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        2
                    }
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        1
                    }
                    else -> 0
                }
                val networkTypeStr = when (networkType) {
                    1 -> "NETWORK_MOBILE"
                    2 -> "NETWORK_WIFI"
                    0 -> "NETWORK_UNKNOWN"
                    else -> ""
                }
                XLog.i(TAG, "networkType: %s, flag: %s", networkTypeStr, true)
                // Posts on every qualifying capability change, so observers can receive the same
                // value more than once.
                instance.postValue(NetworkInfo(true, networkType))
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            availableNetwork.remove(network)
            // With Wi-Fi and mobile both tracked, losing Wi-Fi leaves one entry and posts nothing;
            // losing mobile as well empties the set and posts (false, 0).
            if (availableNetwork.isEmpty()) {
                XLog.i(TAG, "networkType: NETWORK_UNKNOWN, flag: false")
                instance.postValue(NetworkInfo(false, 0))
            }
        }
    }

    /**
     * Removes whichever listener init registered.
     */
    fun finalize() {
        unregisterNetworkListen()
    }

    companion object {
        private const val TAG = "NetworkLiveData"

        val instance: NetworkLiveData
            get() = NetworkLiveDataHolder.INSTANCE
    }

    /**
     * The holder object is initialised on first access to instance, so construction and
     * registration happen at that moment.
     */
    object NetworkLiveDataHolder {
        val INSTANCE = NetworkLiveData()
    }
}
