/*
 * Base class whose push event callbacks are all empty; a subclass overrides only the preview, push
 * state and rate events it needs.
 */
package com.cysavan.hisrtcengine.leialive.callback;

/**
 * 推流信息回调
 */
public class LeiaPushInfoListener {
    /**
     * 第一帧已预览
     */
    public void onFirstFramePreviewed() {
    }

    /**
     * 预览启动
     */
    public void onPreviewStarted() {
    }
    /**
     * 预览关闭
     */
    public void onPreviewStoped() {
    }
    /**
     * 第一帧音视频帧已推送
     */
    public void onFirstAVFramePushed() {

    }
    /**
     * 推流已经开始
     */
    public void onPushStarted() {
    }
    /**
     * 推流暂停
     */
    public void onPushPauesed() {
    }
    /***
     * 推流恢复
     */
    public void onPushResumed() {
    }
    /**
     * 推流重启
     */
    public void onPushRestarted() {
    }
    /**
     * 推流停止
     */
    public void onPushStoped() {
    }

    /**
     * Each adaptation callback gets two values: bit rate before and after in kbps, frame rate
     * before and after, or input against output fps when frames are dropped.
     */
    public void onAdjustBitRate(int oldKbps, int newKbps) {
    }
    public void onAdjustFps(int oldFps, int newFps) {
    }
    public void onDropFrame(int inFps, int outFps) {
    }



}
