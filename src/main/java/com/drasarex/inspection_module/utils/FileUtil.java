/*
 * Builds names and paths for recorded files in the public DCIM directory, naming each after the
 * current topic, the user and a formatted timestamp.
 */
package com.drasarex.inspection_module.utils;

import android.os.Environment;

import com.drasarex.inspection_module.core.Constants;

import java.io.File;

/**
 * 生成文件名和路径
 */
public class FileUtil {
    /**
     * @return 文件名
     */
    public static String fileName(){
        // Any exception, such as a null topic or null user info, falls back to the timestamp
        // alone, giving "<topic>_<user>_<stamp>" normally and just "<stamp>" otherwise.
        try {
            return Constants.CURRENT_TOPIC.getName()
                    + "_"
                    + Constants.userInfo.getUserName()
                    + "_"
                    + TimeUtil.getFormatTimeStamp();
        } catch (Exception e) {
            return TimeUtil.getFormatTimeStamp();
        }
    }

    /**
     * @return 视频本地路径
     */
    public static String filePath(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }

    /**
     * @return 生成视频文件
     */
    public static File genVideoFile() {
        // genVideoFilePath builds the same string; each call asks fileName for a fresh name.
        StringBuilder sb = new StringBuilder();
        sb.append(filePath())
                .append("/")
                .append(fileName())
                .append(".mp4");
        return new File(sb.toString());
    }

    /**
     * @return 生成视频文件路径名称
     */
    public static String genVideoFilePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(filePath())
                .append("/")
                .append(fileName())
                .append(".mp4");
        return sb.toString();
    }
}
