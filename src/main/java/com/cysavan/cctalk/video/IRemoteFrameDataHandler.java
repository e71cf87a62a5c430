package com.cysavan.cctalk.video;

/**
 * @ingroup HisCCTalk
 */
public interface IRemoteFrameDataHandler {
	/**
	 * Listen the remote av-stream data
     * @param uid the remote user id
     * @param data of remote video frame.
     */
	boolean onVideoFrameData(int uid, VideoFrameData data);
	/**
	 * Audio counterpart of onVideoFrameData, tagged with the remote user id.
	 */
	boolean onAudioFrameData(int uid, AudioFrameData data);
}
