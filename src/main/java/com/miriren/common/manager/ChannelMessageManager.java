/*
 * Java side of a native control channel. Each public method passes its arguments unchanged to a
 * matching private native method. The protobuf notifications are first serialized with
 * toByteArray, and the broadcast overloads pass target 0. Java keeps no state here, so any call
 * order or threading needs are left to the native side.
 */
package com.miriren.common.manager;

import com.miriren.common.entity.proto.Sync;

public class ChannelMessageManager {

    /**
     * JNI needs each native to be bound by the loaded native library under this class's name; no
     * library is loaded in this class.
     */
    private native void nativeReadyControl();

    private native void nativeFreeControl();

    private native void nativeSwitchCamera(boolean enable);

    private native void nativeSwitchMark(boolean enable, long userId);

    private native void nativeSwitchSlamMark(boolean enable, long userId);

    private native void nativeSendFile(long target, int type, String path);

    private native void nativeSendText(long target, String text);

    // 互动白板
    private native void nativeSwitchFreeze(boolean enable, String imageData);

    private native void nativeSwitchBoard(boolean enable);

    private native void nativeSwitchMic(boolean open);

    private native void nativeSwitchSpeaker(boolean open);

    private native void nativePoint(byte[] msg);

    private native void nativeAddSlamMark(byte[] msg);

    private native void nativeDraw(byte[] msg);

    private native void nativeErase();

    private native void nativeClear();

    private native void nativeFocus(long target, int x, int y);

    private native void nativeZoom(long target, float zoom);

    private native void nativeRemoteControl(int msgType, long target);

    /**
     * 开启控制通道
     */
    public void readyControl() {
        nativeReadyControl();
    }

    /**
     * 关闭控制通道
     */
    public void freeControl() {
        nativeFreeControl();
    }

    /**
     * 切换前后摄像头
     *
     * @param enable
     */
    public void switchCamera(boolean enable) {
        nativeSwitchCamera(enable);
    }

    /**
     * 控制标记显示方式
     *
     * @param enable
     * @param userId 用户id
     */
    public void switchMark(boolean enable, long userId) {
        nativeSwitchMark(enable, userId);
    }

    /**
     * 控制slam打点显示方式
     *
     * @param enable
     * @param userId 用户id
     */
    public void switchSlamMark(boolean enable, long userId) {
        nativeSwitchSlamMark(enable, userId);
    }

    /**
     * 文件资料发送消息
     *
     * @param type
     * @param fileName
     */
    public void sendFileMessage(int type, String fileName) {
        // Passes target 0, the same value sendTextMessage(String) uses for group chat, while the
        // userId overload sends to a single user.
        nativeSendFile(0, type, fileName);
    }

    /**
     * 文件资料发送单播消息
     *
     * @param userId
     * @param type
     * @param fileName
     */
    public void sendFileMessage(long userId, int type, String fileName) {
        nativeSendFile(userId, type, fileName);
    }

    /**
     * 单聊发送消息
     *
     * @param userId
     * @param content
     */
    public void sendTextMessage(long userId, String content) {
        nativeSendText(userId, content);
    }

    /**
     * 群聊发送消息
     *
     * @param content
     */
    public void sendTextMessage(String content) {
        // Target 0 marks the group form, so calling the userId overload with 0 reaches the same
        // native call.
        nativeSendText(0, content);
    }

    /**
     * 互动白板冻结画面
     *
     * @param enable
     * @param path
     */
    public void switchFreeze(boolean enable, String path) {
        // The path string is passed unchanged as the native imageData argument.
        nativeSwitchFreeze(enable, path);
    }

    /**
     * 互动白板启动
     *
     * @param enable
     */
    public void switchBoard(boolean enable) {
        nativeSwitchBoard(enable);
    }

    /**
     * 互动白板开关麦
     *
     * @param open
     */
    public void switchMic(boolean open) {
        nativeSwitchMic(open);
    }

    /**
     * 互动白板开关扬声器
     *
     * @param open
     */
    public void switchSpeaker(boolean open) {
        nativeSwitchSpeaker(open);
    }

    /**
     * 互动白板同步点
     *
     * @param notify
     */
    public void point(Sync.CSync.SyncMarkNotify notify) {
        // Serialized with protobuf toByteArray, so the native side gets the encoded message bytes.
        nativePoint(notify.toByteArray());
    }

    /**
     * 互动白板添加slam标记
     *
     * @param notify
     */
    public void addSlamMark(Sync.CSync.SlamMarkNotify notify) {
        // Uses the same message type that VSlamEngine.addMarker takes, serialized the same way as
        // point.
        nativeAddSlamMark(notify.toByteArray());
    }

    /**
     * 互动白板添加绘制
     *
     * @param notify
     */
    public void draw(Sync.CSync.DrawDataWebNotify notify) {
        // Serialized the same way before crossing into native code.
        nativeDraw(notify.toByteArray());
    }

    /**
     * 互动白板擦除
     */
    public void erase() {
        nativeErase();
    }

    /**
     * 互动白板清屏
     */
    public void clear() {
        nativeClear();
    }

    /**
     * 互动白板对焦
     *
     * @param userId
     * @param x
     * @param y
     */
    public void focus(long userId, int x, int y) {
        // x and y are ints here, unlike the normalized floats in the marker messages, and are
        // passed through unscaled.
        nativeFocus(userId, x, y);
    }

    /**
     * 互动白板变焦
     *
     * @param userId
     * @param zoom
     */
    public void zoom(long userId, float zoom) {
        // zoom is passed through as is, with no range check.
        nativeZoom(userId, zoom);
    }

   /**
    * 互动白板遥控
    * @param msgType
    * @param userId
    */
    public void remoteControl(int msgType, long userId) {
        // msgType is passed as a raw int; its values are not defined in this class.
        nativeRemoteControl(msgType, userId);
    }
}
