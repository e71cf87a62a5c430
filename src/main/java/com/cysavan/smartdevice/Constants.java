/*
 * Holds fixed values shared by the device code: FTP login and folder names, and the network ports
 * used for discovery, status, media and file transfer.
 */
package com.cysavan.smartdevice;

/**
 * @Description: 本地常量
 */
public class Constants {
    public static final String USERNAME = "root";
    public static final String PASSWORD = "YOUR_FTP_PASSWORD";
    public static final String ROOT_PATH = "mnt";
    public static final String VIDEO_FILE_PATH = "CYC_DV";
    public static final String PIC_FILE_PATH = "video_encode";

    //用于接收ip回复信息的端口
    public static final int RECEIVE_IP_PORT = 6000;
    //用于获取设备信息的端口
    public static final int DEVICE_INFO_PORT = 8000;
    //用于接收音视频
    public static final int VIDEO_PORT = 7777;
    public static final int AUDIO_PORT = 7890;
    //用于上传音频
    public static final int AUDIO_SEND_PORT = 8001;
    /**
     * 21 is the standard FTP control port.
     */
    public static final int FTP_PORT = 21;
}
