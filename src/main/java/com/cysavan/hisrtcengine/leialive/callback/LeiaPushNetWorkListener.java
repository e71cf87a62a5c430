/*
 * Base class of empty network callbacks for connection loss, reconnection, timeouts and network
 * quality, overridden as needed.
 */
package com.cysavan.hisrtcengine.leialive.callback;

/**
 * 推流网络信息回调
 */
public class LeiaPushNetWorkListener {


    /*******************************网络监控*************************/
    /* 与云端连接断开 */
    public void onConnectionLost() {
    }

    /* 开始重新连接 */
    public void onReconnectStart() {
    }

    /* 重新连接成功 */
    public void onReconnectSucceed() {
    }

    /* 重新连接失败 */
    public void onReconnectFail() {
    }

    /* 丢包 */
    public void onPacketsLost() {
    }

    /* 发送消息超时 */
    public void onSendMessage() {
    }

    /* 发送数据超时 */
    public void onSendDataTimeout() {
    }

    /* 推流地址鉴权过期 */
    public String onPushURLAuthenticationOverdue() {
        // By default null is returned when push URL authorisation expires; an override can hand a
        // string back to its caller.
        return null;
    }

    /**
     * 无法连接上服务链接
     */
    public void onConnectFail() {
    }

    /**
     *网络差
     */
    public void onNetworkPoor() {
    }

    /**
     * 网络恢复
     */
    public void onNetworkRecovery() {
    }

}
