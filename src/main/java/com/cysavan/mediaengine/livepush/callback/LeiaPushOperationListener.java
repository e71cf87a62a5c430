package com.cysavan.mediaengine.livepush.callback;

/**
 * 推流操作回调接口
 */
public interface LeiaPushOperationListener {

    /**
     * 开始推流时除推流数据请求
     */
    void startPushStream(String event, String requestFailed);

    /**
     * 推流过程当中的心跳数据
     */
    void sendPushStreamBeatHeart(String event, String requestKey);

    /**
     * 推流结束通知
     */
    void stopPushStream(String event, String requestKey);


}
