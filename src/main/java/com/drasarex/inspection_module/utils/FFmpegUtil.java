/*
 * Cuts a time range out of a video and extracts a video's audio track through the EpEditor
 * library. Each result is written to a new file under the DCIM directory, and the file or a
 * failure is reported through a listener. Output names come from generateFilePath, which joins
 * FileUtil's directory and file name with a subfolder string and an extension.
 */
package com.drasarex.inspection_module.utils;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import java.io.File;

public class FFmpegUtil {
    private static final String TAG = "FFmpegUtil";
    private static String FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS";

    /**
     * 裁剪水印视频
     * @param inPath 被裁剪视频路径
     * @param startSeconds 开始时间 秒
     * @param endSeconds 结束时间 秒
     */
    public static void clipVideo(String inPath, float startSeconds, float endSeconds, float videoDuration, final OnVideoClipListener onVideoClipListener) {
        EpVideo epVideo = new EpVideo(inPath);
        // The range is widened before clipping. Start moves back 1 s when it exceeds 1 s. End
        // moves forward 2 s only if endSeconds + 2 is below videoDuration minus the adjusted
        // start. For start 10, end 20 and duration 60, start becomes 9, and since 22 < 51, end
        // becomes 22.
        float start = startSeconds;
        float end = endSeconds;
        if (startSeconds > 1)
            start = startSeconds - 1;
        if (endSeconds + 2 < videoDuration - start)
            end = endSeconds + 2;
        epVideo.clip(start, end);
        File file = generateFilePath(FileType.MP4, "/Mark");
        // If building the path failed, nothing is run and the listener is never called.
        if (file == null)
            return;
        EpEditor.exec(epVideo, new EpEditor.OutputOption(file.getAbsolutePath()), new OnEditorListener() {
            @Override
            public void onSuccess() {
                if (onVideoClipListener != null) {
                    onVideoClipListener.onClipSuccess(file);
                }
            }

            @Override
            public void onFailure() {
                if (onVideoClipListener != null) {
                    onVideoClipListener.onClipFail();
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    private static File generateFilePath(FileType fileType) {
        return generateFilePath(fileType, "/Record");
    }

    /**
     * Returns null only if one of the FileUtil calls throws; the parts are joined as filePath,
     * then dictory, then the file name, then the extension, with no separator added between them.
     */
    private static File generateFilePath(FileType fileType, String dictory) {
        File file = null;
        try {
            file = new File(FileUtil.filePath() + dictory + FileUtil.fileName()+ fileType.fileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public enum FileType {
        MP4(".mp4"),
        MP3(".mp3"),
        AMR(".amr");

        public String fileType;

        FileType(String fileType) {
            this.fileType = fileType;
        }

    }

    /**
     * 音频分离
     * @param videoPath 输入视频路径
     * @param onAudioClipListener 输出音频回调
     */
    public static void demuxer(String videoPath, final OnAudioClipListener onAudioClipListener) {
        File audioFile = generateFilePath(FileType.MP3);
        EpEditor.demuxer(videoPath, audioFile.getAbsolutePath(), EpEditor.Format.MP3, new OnEditorListener() {
            @Override
            public void onSuccess() {
                if (onAudioClipListener != null) {
                    onAudioClipListener.onClipSuccess(audioFile);
                }
            }

            @Override
            public void onFailure() {
                if (onAudioClipListener != null) {
                    onAudioClipListener.onClipFail();
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    public interface OnVideoClipListener {
        void onClipSuccess(File videoFile);

        void onClipFail();
    }

    public interface OnAudioClipListener {
        void onClipSuccess(File audioFile);

        void onClipFail();
    }
}
