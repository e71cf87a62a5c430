package com.cysavan.publiclib.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData for one-off results: an observer gets only the values set after it registered, never
 * the one already held, so a result is not shown again when a screen comes back.
 */
open class EventMutableLiveData<T> : MutableLiveData<T>() {

    private var mVersion = 0
    private val mObservers = HashMap<Observer<in T>, Observer<T>>()

    override fun setValue(value: T) {
        mVersion++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = mObservers.getOrPut(observer) {
            // Taken when the wrapper is made, so each observer starts from the version current at
            // registration and skips the value already held.
            var lastVersion = mVersion
            Observer<T> {
                if (mVersion > lastVersion) {
                    lastVersion = mVersion
                    observer.onChanged(it)
                }
            }
        }
        super.observe(owner, wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Observers given to observe are registered by their wrapper. Any other observer is
        // removed as it is.
        val wrapper: Observer<in T> = mObservers.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }
}
