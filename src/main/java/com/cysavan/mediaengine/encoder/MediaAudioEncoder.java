/*
 * Records the microphone into the AAC track of a MediaMuxerWrapper. prepare configures and starts
 * a mono 44.1 kHz, 64 kbit/s AAC-LC codec. startRecording then starts one capture thread, which
 * reads 2048-byte chunks from AudioRecord and queues them through the base class encode. After
 * each chunk it asks the drain thread to move the output to the muxer. The loop ends once
 * capturing stops or end of stream has been queued, and the recorder is stopped and released on
 * the way out.
 */
package com.cysavan.mediaengine.encoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.miriren.common.utils.XLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * AAC encoder of the microphone: a capture thread reads 16-bit mono PCM while recording and feeds
 * it to the codec; paused audio is dropped.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = "MediaAudioEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * 1024 16-bit mono samples make 2048 bytes, the size of each read and of the direct buffer.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    private Thread mAudioThread;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        mTrackIndex = -1;
        mMuxerStarted = mIsEOS = false;
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        XLog.i(TAG, "prepare finished");
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    @Override
    void startRecording() {
        super.startRecording();
        // Only one capture thread is made; release clears the field, so the next startRecording
        // makes a new thread.
        if (mAudioThread == null) {
            mAudioThread = new Thread(this::capture, "AudioCapture");
            mAudioThread.start();
        }
    }

    @Override
    protected void release() {
        mAudioThread = null;
        super.release();
    }

    @SuppressLint("MissingPermission")
    private void capture() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Four chunks of 2048 bytes, 8192 in all, unless the device's minimum is larger.
        int bufferSize = Math.max(minSize, SAMPLES_PER_FRAME * 2 * 4);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            XLog.e(TAG, "AudioRecord: " + e.getMessage());
            return;
        }
        // A recorder that failed to initialise is released, and no audio reaches the codec.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return;
        }
        // AudioRecord.read into a ByteBuffer needs a direct buffer; this one is reused for every
        // chunk.
        ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2).order(ByteOrder.nativeOrder());
        try {
            audioRecord.startRecording();
            while (mIsCapturing && !mIsEOS) {
                buffer.clear();
                int read = audioRecord.read(buffer, SAMPLES_PER_FRAME * 2);
                // Reads go on while paused so the recorder does not fall behind, but those samples
                // are dropped; getPTSUs later leaves the paused span out of the timestamps.
                if (read > 0 && !mIsPaused) {
                    // position(read) then flip sets position 0 and limit read, so encode copies
                    // exactly the bytes read.
                    buffer.position(read);
                    buffer.flip();
                    try {
                        encode(buffer, read, getPTSUs());
                    } catch (IllegalStateException e) {
                        // the codec has been ended or released while this frame was read
                        XLog.w(TAG, "encode: " + e.getMessage());
                        break;
                    }
                    frameAvailableSoon();
                }
            }
            // One more drain request after the loop; it returns false and does nothing once
            // capturing has stopped or a stop is pending.
            frameAvailableSoon();
        } finally {
            audioRecord.stop();
            audioRecord.release();
        }
    }
}
