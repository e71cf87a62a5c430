/*
 * Runs one MediaCodec per subclass on its own drain thread and hands the encoded samples to a
 * shared MediaMuxerWrapper. The constructor registers with the muxer and blocks until that thread
 * is running. The expected order is prepare, then startRecording, then input paired with
 * frameAvailableSoon. stopRecording makes the thread drain, signal end of stream, drain again and
 * release. mSync guards the drain counter and stop flag and is the monitor the thread sleeps on.
 * Timestamps come from getPTSUs at output time, shifted back by the total paused time and never
 * allowed to go backwards.
 */
package com.cysavan.mediaengine.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.miriren.common.utils.XLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Base of the encoders: a thread drains the codec into the muxer whenever input has been given.
 * Paused time is left out of the timestamps, so a paused recording plays on without a gap.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    protected static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final Object mSync = new Object();
    protected volatile boolean mIsCapturing;
    protected volatile boolean mIsPaused;
    protected boolean mIsEOS;
    protected boolean mMuxerStarted;
    protected int mTrackIndex;
    protected MediaCodec mMediaCodec;
    protected final WeakReference<MediaMuxerWrapper> mWeakMuxer;
    protected final MediaEncoderListener mListener;
    /**
     * Number of pending drain requests; each loop pass consumes one, so a burst of frames is not
     * lost as a single wake-up.
     */
    private int mRequestDrain;
    private boolean mRequestStop;
    private MediaCodec.BufferInfo mBufferInfo;
    private long mPauseStartUs;
    private long mPausedTotalUs;
    /**
     * Timestamp of the last written sample, the floor for getPTSUs.
     */
    private long mPrevOutputPTSUs;

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        if (muxer == null) {
            throw new NullPointerException("MediaMuxerWrapper is null");
        }
        mWeakMuxer = new WeakReference<>(muxer);
        mListener = listener;
        // Throws if the muxer already has an encoder of this kind.
        muxer.addEncoder(this);
        synchronized (mSync) {
            mBufferInfo = new MediaCodec.BufferInfo();
            // The lock is held while starting the thread, so the notify in run cannot fire before
            // this wait; the constructor returns only once the drain loop is set up.
            new Thread(this, getClass().getSimpleName()).start();
            try {
                mSync.wait();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    abstract void prepare() throws IOException;

    /**
     * Tells the drain thread that the codec has new output coming.
     */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            // Requests are refused before startRecording and after a stop, so nothing asks for a
            // drain of a codec that is being released.
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (mSync) {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notify();
        }
        boolean localRequestStop;
        boolean localRequestDrain;
        while (true) {
            synchronized (mSync) {
                localRequestStop = mRequestStop;
                localRequestDrain = mRequestDrain > 0;
                if (localRequestDrain) {
                    mRequestDrain--;
                }
            }
            // Stop takes priority over pending drains. Output is flushed, end of stream is queued,
            // and the tail is drained with the longer timeout. Then the codec and the muxer track
            // are released.
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (mSync) {
                    try {
                        // Sleeps until frameAvailableSoon, startRecording or stopRecording
                        // notifies; an interrupt leaves the loop.
                        mSync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        // After the thread ends, further frameAvailableSoon and stopRecording calls return at
        // once.
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    void pauseRecording() {
        synchronized (mSync) {
            if (mIsCapturing && !mIsPaused) {
                mIsPaused = true;
                // Example: a pause at 10,000,000 µs and a resume at 12,500,000 µs add 2,500,000 µs
                // to mPausedTotalUs. The next sample then follows the last one without a jump.
                mPauseStartUs = System.nanoTime() / 1000;
            }
        }
    }

    void resumeRecording() {
        synchronized (mSync) {
            if (mIsPaused) {
                mPausedTotalUs += System.nanoTime() / 1000 - mPauseStartUs;
                mIsPaused = false;
            }
        }
    }

    protected void release() {
        try {
            // The listener hears of the stop before the codec is released; its exceptions are only
            // logged, so the codec and muxer are still released.
            if (mListener != null) {
                mListener.onStopped(this);
            }
        } catch (Exception e) {
            XLog.e(TAG, "onStopped: " + e.getMessage());
        }
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                XLog.e(TAG, "release codec: " + e.getMessage());
            }
            mMediaCodec = null;
        }
        // Only an encoder whose track was added counts down the muxer, which stops once every
        // started track has done so.
        if (mMuxerStarted) {
            MediaMuxerWrapper muxer = mWeakMuxer.get();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    XLog.e(TAG, "stop muxer: " + e.getMessage());
                }
            }
            mMuxerStarted = false;
        }
        mBufferInfo = null;
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /**
     * Queues raw input (audio samples); null ends the stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        if (!mIsCapturing || mMediaCodec == null) {
            return;
        }
        // Waits in 10 ms steps until the codec has a free input buffer or capturing ends.
        while (mIsCapturing) {
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                inputBuffer.clear();
                if (buffer != null) {
                    inputBuffer.put(buffer);
                }
                // A length of zero or less, as sent by signalEndOfInputStream, queues an empty
                // end-of-stream buffer and sets mIsEOS so that drain waits longer.
                if (length <= 0) {
                    mIsEOS = true;
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
                }
                break;
            }
        }
    }

    /**
     * Moves the codec's output into the muxer until the codec has nothing more for now.
     */
    protected void drain() {
        if (mMediaCodec == null) {
            return;
        }
        MediaMuxerWrapper muxer = mWeakMuxer.get();
        if (muxer == null) {
            return;
        }
        // Counts consecutive empty polls of 10 ms each. drain gives up after 6 of them, about 60
        // ms, or after 101 once end of stream is set, about a second.
        int count = 0;
        while (mIsCapturing) {
            int encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // After the end of input the codec gets longer to hand out its last frames.
                if (++count > (mIsEOS ? 100 : 5)) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format becomes this encoder's track. The muxer starts only when every
                // registered encoder has added its track, so this thread waits in 100 ms steps
                // until start notifies on the muxer's monitor.
                if (mMuxerStarted) {
                    throw new IllegalStateException("format changed twice");
                }
                MediaFormat format = mMediaCodec.getOutputFormat();
                mTrackIndex = muxer.addTrack(format);
                mMuxerStarted = true;
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            } else if (encoderStatus >= 0) {
                ByteBuffer encodedData = mMediaCodec.getOutputBuffer(encoderStatus);
                // Codec config buffers are not written as samples; the muxer has that data from
                // the format given to addTrack.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && encodedData != null && mMuxerStarted) {
                    count = 0;
                    // The codec's own timestamp is replaced with the current pause-adjusted time.
                    mBufferInfo.presentationTimeUs = getPTSUs();
                    muxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    mPrevOutputPTSUs = mBufferInfo.presentationTimeUs;
                }
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                // End of stream clears mIsCapturing, which ends this loop, the audio capture loop
                // and any waiting encode.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Now in microseconds less the paused time, never before the last sample written.
     */
    protected long getPTSUs() {
        // Example: now is 20,000,000 µs with 2,500,000 µs paused, giving 17,500,000. If the last
        // sample was at 17,600,000, the result is held at 17,600,000.
        long result = System.nanoTime() / 1000 - mPausedTotalUs;
        if (result < mPrevOutputPTSUs) {
            result = mPrevOutputPTSUs;
        }
        return result;
    }
}
