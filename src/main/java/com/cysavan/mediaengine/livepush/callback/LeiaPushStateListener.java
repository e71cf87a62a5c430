package com.cysavan.mediaengine.livepush.callback;

/**
 * 推流状态回调接口
 */
public interface LeiaPushStateListener {

    /**
     * 每个推流状态的回复
     */
    void onStateChange(int state);
}
