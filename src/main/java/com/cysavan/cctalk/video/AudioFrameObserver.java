/*
 * Callback that is handed a recorded AudioFrame and answers with a boolean.
 */
package com.cysavan.cctalk.video;

public interface AudioFrameObserver {
    boolean onRecordAudioFrame(AudioFrame frame);
}
