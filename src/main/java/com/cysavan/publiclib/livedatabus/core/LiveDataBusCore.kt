/*
 * Keeps one BusLiveData channel per string key, created on first request and reused after that,
 * with one shared bus returned by getInstance.
 */
package com.cysavan.publiclib.livedatabus.core

import androidx.lifecycle.BusLiveData

class LiveDataBusCore {

    internal val mBusMap: MutableMap<String, BusLiveData<*>> by lazy {
        mutableMapOf<String, BusLiveData<*>>()
    }

    fun <T> getChannel(key: String): BusLiveData<T> {
        var liveData = mBusMap[key]
        if (liveData == null) {
            liveData = BusLiveData<T>(key)
            mBusMap[key] = liveData
        }
        // The cast is unchecked, so callers must use the same T for a key as when its channel was
        // first created.
        return liveData as BusLiveData<T>
    }

    companion object {
        @JvmStatic
        private val defaultBus = LiveDataBusCore()
        @JvmStatic
        fun getInstance() = defaultBus
    }
}
