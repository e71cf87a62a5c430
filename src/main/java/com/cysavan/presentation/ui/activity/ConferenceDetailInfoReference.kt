/*
 * Property reference to the activity's conferenceDetailInfo, built on the Kotlin runtime's mutable
 * property reference class so reads and writes through it go straight to the activity's property.
 */
package com.cysavan.presentation.ui.activity

import com.miriren.common.entity.proto.EntityOuterClass
import kotlin.jvm.internal.MutablePropertyReference0Impl

class ConferenceDetailInfoReference(activity:ConferenceDetailActivity):MutablePropertyReference0Impl(activity,ConferenceDetailActivity::class.java,
    "conferenceDetailInfo","getConferenceDetailInfo()Lcom/miriren/common/entity/proto/EntityOuterClass\$Entity\$ConferenceDetailInfo;",0) {
    override fun get(): Any? {
        return (receiver as ConferenceDetailActivity).conferenceDetailInfo
    }

    /**
     * Null passes the cast; any other type throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as ConferenceDetailActivity).conferenceDetailInfo = value as EntityOuterClass.Entity.ConferenceDetailInfo?
    }
}
