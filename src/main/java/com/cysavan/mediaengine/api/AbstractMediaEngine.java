/*
 * Base for IMediaEngine implementations that keeps configuration, channel id, listeners and
 * channel state in public fields for subclasses to update. Frame and quality data go out through
 * PublishRelays that subclasses feed and callers subscribe to as Observables. A subscriber gets
 * only items pushed after it subscribes, and the relays never complete or error.
 */
package com.cysavan.mediaengine.api;

import android.content.Context;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.mediaengine.entity.MediaQualityData;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMediaEngine implements IMediaEngine {

  private static final String TAG = "AbstractMediaEngine";
  public static final int MAXVOLUME = 255;

  public Context       context;

  /*配置信息*/
  public EngineConfigInfo engineConfigInfo;
  public MediaConfig      mediaConfig;
  public String           channelId;

  /*channel变化监听*/
  public ChannelStatusListener channelStatusListener;
  public ChannelVolumeListener channelVolumeListener;
  /**
   * Starts empty; subclasses fill it.
   */
  public List<MediaAudioVolumeInfo> volumeInfos =  new ArrayList<>();

  public boolean inChannel = false;
  public Relay<FrameData> frameDataRelay = PublishRelay.create();
  public Relay<MediaQualityData> qualityDataRelay = PublishRelay.create();

  /**
   * Reports the single inChannel flag, whatever channelId is passed.
   */
  @Override public boolean isInChannel(String channelId) {
    return inChannel;
  }

  /**
   * Returns the relay itself typed as Observable, so callers can subscribe but cannot push.
   */
  @Override public Observable<FrameData> listenFrameData() {
    return frameDataRelay;
  }

  @Override public Observable<MediaQualityData> listenQualityData() {
    return qualityDataRelay;
  }

  @Override public void setChannelStatusListener(ChannelStatusListener channelStatusListener) {
    this.channelStatusListener = channelStatusListener;
  }

  @Override public void setChannelVolumeListener(ChannelVolumeListener channelVolumeListener) {
    this.channelVolumeListener = channelVolumeListener;
  }

  @Override public void setMediaConfig(MediaConfig mediaConfig){
    XLog.d(TAG,"setMediaConfig");
    this.mediaConfig = mediaConfig;
  }

}
