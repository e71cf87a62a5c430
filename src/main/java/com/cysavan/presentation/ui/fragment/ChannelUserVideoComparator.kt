/*
 * Sorts channel user states so users with video open come before those whose video is closed.
 */
package com.cysavan.presentation.ui.fragment

import com.miriren.common.entity.proto.EntityOuterClass

class ChannelUserVideoComparator :
    Comparator<EntityOuterClass.Entity.ChannelUserStateInfo> {
    override fun compare(left: EntityOuterClass.Entity.ChannelUserStateInfo, right: EntityOuterClass.Entity.ChannelUserStateInfo): Int {
        // Arguments are swapped: open left versus closed right compares false to true, giving -1.
        return compareValues(right.isVideoOpen, left.isVideoOpen)
    }
}
