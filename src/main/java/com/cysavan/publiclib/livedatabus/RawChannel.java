package com.cysavan.publiclib.livedatabus;

import androidx.lifecycle.BusLiveData;

import com.cysavan.publiclib.livedatabus.core.LiveDataBusCore;

/**
 * Hands the channel out raw, so LiveDataBus.get(key) without a type lets each caller post and
 * observe the value type its key carries.
 */
final class RawChannel {

    private RawChannel() {
    }

    /**
     * Raw on purpose: the value type is not checked, so each key must carry one type everywhere.
     */
    @SuppressWarnings("rawtypes")
    static BusLiveData of(String key) {
        return LiveDataBusCore.getInstance().getChannel(key);
    }
}
