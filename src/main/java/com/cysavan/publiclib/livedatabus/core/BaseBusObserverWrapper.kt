package com.cysavan.publiclib.livedatabus.core

import androidx.lifecycle.BusLiveData
import androidx.lifecycle.Observer

/**
 * Passes on only the values set after the wrapper was made, so a new observer does not get the
 * value already held by the channel.
 */
open class BaseBusObserverWrapper<T>(
    private val mObserver: Observer<in T>,
    private val mBusLiveData: BusLiveData<T>
) : Observer<T> {

    /**
     * Version at wrap time; anything set before never passes.
     */
    private var mLastVersion = mBusLiveData.busVersion

    override fun onChanged(t: T) {
        // A repeat delivery of the same value, as on a lifecycle restart, has no newer version and
        // is dropped.
        if (mBusLiveData.busVersion > mLastVersion) {
            mLastVersion = mBusLiveData.busVersion
            mObserver.onChanged(t)
        }
    }
}
