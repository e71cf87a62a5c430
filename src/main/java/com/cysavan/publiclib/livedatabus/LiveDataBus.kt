package com.cysavan.publiclib.livedatabus

import androidx.lifecycle.BusLiveData
import com.cysavan.publiclib.livedatabus.core.LiveDataBusCore

/**
 * App-wide event bus: one BusLiveData channel per key, made on first use.
 */
class LiveDataBus {
    /**
     * Both gets return the same channel for a key. The typed one needs JvmName because both erase
     * to the same JVM signature.
     */
    companion object {

        /**
         * The channel of the key, untyped.
         */
        fun get(key: String) = RawChannel.of(key)

        /**
         * The channel of the key, for values of type T.
         */
        @JvmName("getTyped")
        fun <T> get(key: String): BusLiveData<T> = LiveDataBusCore.getInstance().getChannel(key)
    }
}
