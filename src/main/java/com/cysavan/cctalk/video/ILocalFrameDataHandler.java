package com.cysavan.cctalk.video;

/**
 * @ingroup HisCCTalk
 */
public interface ILocalFrameDataHandler {
	/**
    * Listen the local av-stream data, maybehave no data if no open video or audio capture
    * @param data of local video frame.
    */
	boolean onVideoFrameData(VideoFrameData data);
	/**
	 * Audio counterpart of onVideoFrameData for the local stream.
	 */
	boolean onAudioFrameData(AudioFrameData data);
}
