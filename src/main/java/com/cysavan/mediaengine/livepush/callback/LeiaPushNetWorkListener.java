/*
 * Base class of network event callbacks for a live push. Each method is empty, and the URL method
 * returns null, so a subclass overrides only the events it needs.
 */
package com.cysavan.mediaengine.livepush.callback;

/**
 * 网络状态回调信息
 */
public class LeiaPushNetWorkListener {

    /**
     * 网络质量不佳回调
     */
    public void onNetworkPoor() {
    }

    /**
     * 网络恢复回调
     */
    public void onNetworkRecovery() {
    }

    /**
     * 网络连接失败回调
     */
    public void onConnectFail() {
    }

    /**
     * 推流URL鉴权过期回调
     *
     */
    public String onPushURLAuthenticationOverdue() {
        // By default no new push URL is supplied.
        return null;
    }

    /**
     * 网络断开连接回调
     */
    public void onConnectionLost() {
    }

    /**
     * 重连时回调
     */
    public void onReconnectStart() {
    }

    /**
     * 网络断开连接,重连成功回调
     */
    public void onReconnectSucceed() {
    }

    /**
     * 重连网络失败回调
     */
    public void onReconnectFail() {
    }

    /**
     * 发送数据超时
     */
    public void onSendDataTimeout(){}

    /**
     * 底层发送报文回调
     */
    public void onSendMessage(){}

    /**
     * 网络发送丢包
     */
    public void onPacketsLost(){}

}
