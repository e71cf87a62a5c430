package com.cysavan.smartdevice.connect;

/**
 * A922配网回调
 */
public interface ConfigA922WifiCallback {
    /**
     * 配网成功
     */
    public void onComplete();

    /**
     * 配网失败
     * errorMessage: 错误信息
     */
    public void onError(String errorMessage);
}
