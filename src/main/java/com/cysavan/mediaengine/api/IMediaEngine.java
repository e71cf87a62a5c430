/*
 * Declares the engine contract only. Results come back three ways: boolean or int return values,
 * RxJava Observables that emit FrameData and MediaQualityData to their subscribers, and the
 * listener objects for channel status and volume. Local video goes in one of two forms. One is a
 * byte array with its size, width, height, top and bottom values, timestamp and SlamInfo. The
 * other is the texture of a SurfaceTexture with its transform matrix, width, height, top, bottom
 * and timestamp.
 */
package com.cysavan.mediaengine.api;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.mediaengine.entity.MediaQualityData;
import com.cysavan.mediaengine.entity.NetworkQuality;
import com.cysavan.mediaengine.vslam.SlamInfo;

import io.reactivex.Observable;

import java.util.List;

/**
 * An RTC media engine: joins a channel, sends the local video fed to it and reports members,
 * volumes, frames and quality.
 */
public interface IMediaEngine {

    void init(EngineConfigInfo engineConfigInfo);

    void enterChannel(String userId, String channelId, int mode, boolean flag);

    void leaveChannel();

    void destroy();

    boolean isInChannel(String channelId);

    String getVersion();

    SurfaceTexture getSurfaceTexture();

    void setMediaConfig(MediaConfig mediaConfig);

    boolean inputVideoFrame(byte[] data, int dataSize, int width, int height, int top, int bottom, long timestamp, SlamInfo slamInfo);

    boolean inputVideoFrameGLES(SurfaceTexture surfaceTexture, int textureId, float[] matrix, int width, int height, int top, int bottom, long timestamp);

    void startInputVideoFrame();

    void stopInputVideoFrame();

    boolean muteMic(boolean muted);

    boolean muteSpeaker(boolean muted);

    int muteRemoteVideoStreams(String userId, boolean muted);

    int muteAllRemoteVideoStreams(boolean muted);

    int setRemoteVideoStreamType(String userId, int streamType);

    void pauseChannel();

    void resumeChannel();

    void takePicture(TakePicture takePicture);

    Observable<FrameData> listenFrameData();

    Observable<MediaQualityData> listenQualityData();

    void setChannelStatusListener(ChannelStatusListener channelStatusListener);

    void setChannelVolumeListener(ChannelVolumeListener channelVolumeListener);

    /**
     * Callback handed to takePicture; the picture arrives as a Bitmap.
     */
    interface TakePicture {
        void onTakePicture(Bitmap bitmap);
    }

    interface ChannelStatusListener {
        void onJoinChannelSuccess();

        void onUserJoined(String userId);

        void onUserOffline(String userId);

        /**
         * Has an empty default body, so listeners that do not care about network quality need not
         * override it.
         */
        default void onNetworkQuality(NetworkQuality networkQuality) {
        }
    }

    /**
     * Set through setChannelVolumeListener; each call carries a list of per-member volume entries
     * together with one total volume.
     */
    interface ChannelVolumeListener {
        void onAudioVolumeIndication(List<MediaAudioVolumeInfo> volumeInfos, int totalVolume);
    }
}
