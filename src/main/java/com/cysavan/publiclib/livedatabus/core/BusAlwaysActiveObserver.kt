/*
 * Pairs an observer with its BusLiveData channel through BaseBusObserverWrapper, adding no members
 * or lifecycle handling of its own.
 */
package com.cysavan.publiclib.livedatabus.core

import androidx.lifecycle.BusLiveData
import androidx.lifecycle.Observer

class BusAlwaysActiveObserver<T>(
    private val mObserver: Observer<in T>,
    private val mBusLiveData: BusLiveData<T>
) :
    BaseBusObserverWrapper<T>(mObserver, mBusLiveData)
