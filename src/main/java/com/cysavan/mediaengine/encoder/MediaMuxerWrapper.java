/*
 * Owns one MediaMuxer writing MPEG-4 to the given path, plus at most one video and one audio
 * encoder, which register themselves from the MediaEncoder constructor. prepare and startRecording
 * forward to both encoders, video first. Each encoder's drain thread calls addTrack and then start
 * when its output format appears, writeSampleData for each sample, and stop on release. The
 * synchronized start count decides when the MediaMuxer starts and when it is stopped and released.
 */
package com.cysavan.mediaengine.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.miriren.common.utils.XLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the video and audio encoders' output into one MP4 file. The muxer starts once every
 * encoder has added its track, and stops when the last one stops.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";

    private final String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    private int mEncoderCount;
    private int mStartedCount;
    private boolean mIsStarted;
    private MediaEncoder mVideoEncoder;
    private MediaEncoder mAudioEncoder;

    public MediaMuxerWrapper(String path) throws IOException {
        mOutputPath = path;
        mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void prepare() throws IOException {
        if (mVideoEncoder != null) {
            mVideoEncoder.prepare();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.prepare();
        }
    }

    public void startRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.startRecording();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.startRecording();
        }
    }

    public void stopRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
        }
        // The references are dropped right after the stop request. The encoders finish on their
        // own threads, and later prepare, start, pause or resume calls on this wrapper do nothing.
        mVideoEncoder = null;
        if (mAudioEncoder != null) {
            mAudioEncoder.stopRecording();
        }
        mAudioEncoder = null;
    }

    public void pauseRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.pauseRecording();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.pauseRecording();
        }
    }

    public void resumeRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.resumeRecording();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.resumeRecording();
        }
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (mVideoEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            mVideoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (mAudioEncoder != null) {
                throw new IllegalArgumentException("Audio encoder already added.");
            }
            mAudioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        // Counts the registered encoders: with both added it is 2, so start waits for two tracks.
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /**
     * Called by an encoder once its track is added; true when the muxer is running.
     */
    synchronized boolean start() {
        // Example with two encoders: the first call makes the count 1 and returns false, so that
        // encoder waits. The second makes it 2, starts the MediaMuxer, and notifyAll wakes the
        // waiting encoder.
        mStartedCount++;
        if (mEncoderCount > 0 && mStartedCount == mEncoderCount) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
            XLog.i(TAG, "MediaMuxer started: " + mOutputPath);
        }
        return mIsStarted;
    }

    synchronized void stop() {
        mStartedCount--;
        // The last started encoder to stop ends the file. The MediaMuxer is released and cannot be
        // started again, so the next recording needs a new wrapper.
        if (mEncoderCount > 0 && mStartedCount <= 0) {
            if (mIsStarted) {
                mMediaMuxer.stop();
            }
            mMediaMuxer.release();
            mIsStarted = false;
            XLog.i(TAG, "MediaMuxer stopped: " + mOutputPath);
        }
    }

    synchronized int addTrack(MediaFormat format) {
        // MediaMuxer accepts tracks only before it starts.
        if (mIsStarted) {
            throw new IllegalStateException("muxer already started");
        }
        return mMediaMuxer.addTrack(format);
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Samples arriving before the muxer starts, or after every track has stopped, are dropped.
        if (mStartedCount > 0 && mIsStarted) {
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }
}
