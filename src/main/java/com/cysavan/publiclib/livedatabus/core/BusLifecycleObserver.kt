/*
 * Wraps an observer with its LifecycleOwner and channel, and when the owner reaches ON_DESTROY it
 * detaches the observer from the channel and this wrapper from the owner's lifecycle.
 */
package com.cysavan.publiclib.livedatabus.core

import androidx.lifecycle.BusLiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

class BusLifecycleObserver<T>(
    private val observer: Observer<in T>,
    private val owner: LifecycleOwner,
    private val liveData: BusLiveData<T>
) : BaseBusObserverWrapper<T>(observer, liveData), LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        liveData.removeObserver(observer)
        // Removing the wrapper as well stops any further lifecycle callbacks to it.
        owner.lifecycle.removeObserver(this)
    }
}
