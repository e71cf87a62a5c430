package androidx.lifecycle

import com.cysavan.publiclib.livedatabus.core.BusAlwaysActiveObserver
import com.cysavan.publiclib.livedatabus.core.BusLifecycleObserver

/**
 * One channel of LiveDataBus. It lives in this package to read LiveData's package-private
 * version: observe and observeForever deliver only values posted after the observer registered,
 * observeStickyForever also delivers the value already held.
 */
class BusLiveData<T>(val key: String) : MutableLiveData<T>() {

    /**
     * Maps each observer a caller passed to the wrapper registered in its place, so removeObserver
     * can find the wrapper; passing the same observer again reuses its wrapper.
     */
    private val mObserverMap = HashMap<Observer<in T>, Observer<T>>()

    internal val busVersion: Int
        get() = version

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Returns before a wrapper is stored, so nothing is kept for an owner that can no longer
        // observe.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        val wrapper = mObserverMap.getOrPut(observer) {
            BusLifecycleObserver(observer, owner, this).also { owner.lifecycle.addObserver(it) }
        }
        super.observe(owner, wrapper)
    }

    override fun observeForever(observer: Observer<in T>) {
        val wrapper = mObserverMap.getOrPut(observer) { BusAlwaysActiveObserver(observer, this) }
        super.observeForever(wrapper)
    }

    fun observeStickyForever(observer: Observer<in T>) {
        // Registered unwrapped, so LiveData hands it the held value at once.
        super.observeForever(observer)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Observers added through observeStickyForever have no wrapper and are removed as they
        // are.
        val wrapper: Observer<in T> = mObserverMap.remove(observer) ?: observer
        super.removeObserver(wrapper)
    }
}
