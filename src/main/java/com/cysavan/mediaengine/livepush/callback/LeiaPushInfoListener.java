package com.cysavan.mediaengine.livepush.callback;

/**
 * 推流相关回调信息
 */
public class LeiaPushInfoListener {

    /**
     * 开始预览回调
     */
    public void onPreviewStarted() {
    }

    /**
     * 结束预览回调
     */
    public void onPreviewStopped() {
    }

    /**
     * 第一帧预览画面回调
     */
    public void onFirstFramePreviewed() {
    }

    /**
     * 第一帧音视频开始推流回调
     */
    public void onFirstAVFramePushed() {
    }

    /**
     * 开始推流回调
     */
    public void onPushStarted() {
    }

    /**
     * 恢复推流回调
     */
    public void onPushResumed() {
    }

    /**
     * 推流暂停回调
     */
    public void onPushPaused() {
    }

    /**
     * 推流中断回调
     */
    public void onPushStopped() {
    }

    /**
     * 网络抖动自动调整推流码率回调
     */
    public void onAdjustBitRate(int oldBitRate, int newBitRate) {
    }

    /**
     * 丢帧回调
     */
    public void onDropFrame(int drop, int count) {
    }

    /**
     * 网络抖动导致智能调整推流帧率
     */
    public void onAdjustFps(int oldFps, int newFps) {
    }

    /**
     * 推流重启回调
     */
    public void onPushRestarted() {
    }
}
