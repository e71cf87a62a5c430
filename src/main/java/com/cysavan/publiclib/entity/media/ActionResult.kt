package com.cysavan.publiclib.entity.media

/**
 * The outcome of an operation in a call, posted on the "channel_operation_result" bus.
 */
class ActionResult {

    /**
     * The operation the result belongs to; null until the poster sets it.
     */
    var type: ACTION_TYPE? = null

    /**
     * Text shown to the user for the result.
     */
    var description: String? = null

    enum class ACTION_TYPE {
        FOCUS, ZOOM, MARK, FREEZE, BOARD, SLAM, SCREEN_SHARING, TRANSFER_HOST, REMOTE_CONTROL
    }
}
