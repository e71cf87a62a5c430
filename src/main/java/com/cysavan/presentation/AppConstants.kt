package com.cysavan.presentation

/**
 * Values of the invite and share entries of the collaboration list (type, role and status fields).
 */
object AppConstants {

    object InviteType {
        /** An invite entry (inviteInfo); any other type is a share entry (shareInfo) */
        const val THINGS_INVITE = 0
    }

    /**
     * const vals are inlined into callers at compile time, so a changed value needs them rebuilt.
     */
    object InviteRole {
        const val VISITOR = 0
        const val APPLICANT = 1
        const val APPROVER = 2
        const val SHARER = 3
        const val SHAREE = 4
    }

    /**
     * Values run 0 to 12 with no gaps.
     */
    object InviteStatus {
        const val INVITE_INFORMED = 0
        const val INVITE_ACCEPTED = 1
        const val INVITE_REJECT_INFORMED = 2
        const val LEAVE_ROOM_INFORM = 3
        const val SHARE_INVITE_INFORMED = 4
        const val SHARE_INVITE_REJECT_INFORMED = 5
        const val SHARE_ACCEPT_REMIND = 6
        const val APPROVE_NOTIFY = 7
        const val APPROVE_ACCEPTED = 8
        const val APPROVE_REJECTED = 9
        const val APPROVE_BY_OTHERS = 10
        const val REJECT_BY_OTHERS = 11
        const val EXPIRED = 12
    }
}
