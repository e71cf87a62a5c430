/*
 * Models one displayable message with a title, text and severity type, plus bundle keys and
 * display limits.
 */
package com.cysavan.publiclib.entity

class MessageBean() {
    var message: String? = null
        get() = field

    var title: String? = null
        get() = field

    /**
     * Holds MESSAGE_INFO, MESSAGE_WARNING or MESSAGE_ERROR.
     */
    var messageType: Int = 0
        //0 -> 正常信息 1 -> 警告信息 2->错误信息
        get() = field

    companion object {
        /**
         * Key strings for passing the three fields.
         */
        const val TITLE = "title"
        const val MESSAGE = "message"
        const val TYPE = "message_type"
        //  消息最大显示条数
        const val MAX_COUNT = 10
        //  显示10s的消息
        const val MAX_VISIBLE_TIME = 10 * 1000L
        //  message type,默认为0信息ok
        const val MESSAGE_INFO = 0
        //  警告信息
        const val MESSAGE_WARNING = 1
        //  错误信息
        const val MESSAGE_ERROR = 2

    }
}
