package com.miriren.common.entity;

/**
 * Called from the engine's dispatcher, on whatever thread the native layer uses, with the lock
 * held.
 */
public interface MessageCallback {
    /**
     * 消息回调函数
     * @param messageId 接收消息的id
     * @param messageParam 消息参数
     */
    void onNewMessage(int messageId, MultiVal messageParam);
}
