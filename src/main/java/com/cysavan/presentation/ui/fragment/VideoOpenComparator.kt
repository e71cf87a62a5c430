/*
 * Orders channel users so those with video open come first, by comparing o2 against o1.
 */
package com.cysavan.presentation.ui.fragment

import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo

internal object VideoOpenComparator : Comparator<ChannelUserStateInfo> {
    override fun compare(o1: ChannelUserStateInfo, o2: ChannelUserStateInfo) = o2.isVideoOpen.compareTo(o1.isVideoOpen)
}
