/*
 * Holds three shared enums: connection states of the messaging link, keep-alive modes, and chat
 * message kinds.
 */
package com.miriren.common.enginer;

public class Common {
    public enum IMState {
        IM_UNCONNECT_STATE, //闲置
        IM_CONNECTING_STATE, // 连接中
        IM_CONNECTED_STATE, // 连接成功
        IM_CONNECT_FAILED_STATE, //连接失败
        IM_CONNECT_LOST_STATE,   // 断开连接
        IM_HAS_KICKOUT_STATE,  //已被踢
        IM_TOKEN_EXPIRED_STATE  // token过期
    }

    public enum IMKeepAliveType {
        BACKGROUND, //背景
        ACTIVE, //活跃
        EFFECTIVE //有效
    }

    public enum ChatMsgType {
        /**
         * Unknown is declared first, so it has ordinal 0.
         */
        CHAT_MSG_TYPE_UNKNOWN,
        CHAT_MSG_TYPE_TEXT,
        CHAT_MSG_TYPE_EMOJI,
        CHAT_MSG_TYPE_IMAGE,
        CHAT_MSG_TYPE_AUDIO,
        CHAT_MSG_TYPE_VIDEO,
        CHAT_MSG_TYPE_FILE,
        CHAT_MSG_TYPE_CALL_HISTORY
    }
}
