/*
 * Encodes camera frames to H.264 with MediaCodec and sends the output over its own native RTMP
 * connection, opened through RTMPPublisher's static calls. The camera thread calls inputFrame,
 * which converts each frame to the encoder's color layout and queues it. run(), on a pool thread,
 * takes frames from that queue and encodes them. Configuration output is split into SPS and PPS;
 * all other output is sent as video with a counted timestamp. stop() clears the flag that keeps
 * run() looping, and run() then frees the codec and the connection.
 */
package com.cysavan.smartdevice.source;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.cysavan.smartdevice.rtmp.RTMPPublisher;
import com.cysavan.smartdevice.utils.A922LogUtil;
import com.cysavan.smartdevice.utils.NV21Convertor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class H264EncoderAndPublisher implements Runnable {
    private final String TAG = getClass().getSimpleName();
    private int width, height;
    private String mineType;
    private int colorFormat;
    private NV21Convertor nv21Convertor = new NV21Convertor();
    private LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    /**
     * True while run() should keep looping: the constructor sets it and stop() clears it.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);
    private MediaCodec mediaCodec;
    private long cPtr;

    /**
     * Timestamp for each video packet, starting at 0.
     */
    private int time;

    /**
     * Fifth byte of the last SPS sent; it only affects which log line later output gets.
     */
    byte spsTag;

    public H264EncoderAndPublisher(String url, int width, int height) {
        this.width = width;
        this.height = height;

        stop.set(true);

        mineType = MediaFormat.MIMETYPE_VIDEO_AVC;
        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        // Picks the first encoder that lists both AVC and planar YUV420.
        MediaCodecInfo codecInfo = chooseMediaCodecInfo(mineType, colorFormat);
        // Encoders without planar YUV420 are tried with semi-planar, which NV21Convertor also
        // fills.
        if (codecInfo == null) {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            codecInfo = chooseMediaCodecInfo(mineType, colorFormat);
        }
        // codecInfo must be non-null here; if neither format is found, getName() on null makes the
        // constructor throw.
        initCodec(codecInfo);

        nv21Convertor.setSize(width, height);
        nv21Convertor.setEncoderColorFormat(colorFormat);

        Integer state = 0;
        // This connection is separate from any RTMPPublisher instance; its handle is used for
        // every send and released at the end of run().
        cPtr = RTMPPublisher.init(url, 2, state);
        if (state != 0) {
            A922LogUtil.e(TAG, "RTMP 连接失败！");
        }
        time = 0;
    }

    private void initCodec(MediaCodecInfo mediaCodecInfo) {
        try {
            mediaCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat format = MediaFormat.createVideoFormat(mineType,
                width, height);
        int fps = 30;
        // Bit rate scales with frame area: 640x480 at 30 fps gives 640*2*480*30/20 = 921600 bits
        // per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * 2 * height * fps / 20);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaCodec.configure(format, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);

        mediaCodec.start();
    }

    private void encode(byte[] bytes) {
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        try {
            // Waits up to 11000 microseconds for an input slot; if none frees up, the frame is
            // dropped and no output is drained.
            int inputBufferId = mediaCodec.dequeueInputBuffer(11000);
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                inputBuffer.clear();
                inputBuffer.put(bytes);
                System.currentTimeMillis();
                // Every frame is queued with presentation time 0; stream timing comes from the
                // time field instead.
                mediaCodec.queueInputBuffer(inputBufferId, 0, bytes.length,
                        0, 0);
            } else {
                A922LogUtil.e("", "dequeInputBuffer error");
                return;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Drains only output that is ready now; a negative id, including format or buffer
            // changes, ends the loop until the next frame.
            int outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferId >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferId];
                byte[] outbytes = new byte[bufferInfo.size];
                outputBuffer.get(outbytes, 0, outbytes.length);

                // Output that starts with a 4-byte start code followed by NAL type 7 is treated as
                // the combined SPS and PPS block.
                if (outbytes[0] == 0 && outbytes[1] == 0 && outbytes[2] == 0 && outbytes[3] == 1 && (outbytes[4] & 0x1f) == 0x07) {
                    // split SPS and PPS at the second start code
                    int i = 0;
                    // Finds the second start code. For 00 00 00 01 [SPS] 00 00 00 01 [PPS], i
                    // stops at the second 00 00 00 01, so the SPS is bytes [0, i) and the PPS is
                    // the rest. If no second start code is found, i resets to 0.
                    while (true) {
                        if (i >= outbytes.length - 4) {
                            i = 0;
                            break;
                        }
                        if (outbytes[i] == 0 && outbytes[i + 1] == 0 && outbytes[i + 2] == 0 && outbytes[i + 3] == 1 && i != 0) {
                            break;
                        }
                        i++;
                    }
                    byte[] sps_data = new byte[i];
                    System.arraycopy(outbytes, 0, sps_data, 0, sps_data.length);
                    byte[] pps_data = new byte[outbytes.length - i];
                    System.arraycopy(outbytes, i, pps_data, 0, pps_data.length);
                    RTMPPublisher.sendSpsAndPps(cPtr, sps_data, sps_data.length, pps_data, pps_data.length);
                    A922LogUtil.i(TAG, "ssp len: " + sps_data.length + " ," + sps_data[3] + " ," + sps_data[4]);
                    spsTag = sps_data[4];
                }
                else {
                    // These branches only choose a log line, and every non-SPS buffer is sent the
                    // same way. Type 5 is an IDR slice and type 1 a non-IDR slice.
                    if(outbytes[4] == spsTag) {
                        A922LogUtil.d(TAG, "data len: " + outbytes.length);
                    }
                    else if((outbytes[4] & 0x1f) == 0x05) {
                        A922LogUtil.d(TAG, "data i len: " + outbytes.length + " ," + outbytes[4]);
                    }
                    else if((outbytes[4] & 0x1f) == 0x01) {
                        A922LogUtil.d(TAG, "data p len: " + outbytes.length + " ," + outbytes[4]);
                    }
                    else {
                        A922LogUtil.e(TAG, "data other len: " + outbytes.length + " ," + outbytes[4]);
                    }
                    // Timestamps go 0, 30, 60 and so on, one step per sent packet, whatever the
                    // real capture time.
                    RTMPPublisher.sendVideoData(cPtr, outbytes, outbytes.length, time);
                    time += 30;
                }
                outputBuffer.clear();

                mediaCodec.releaseOutputBuffer(outputBufferId, false);
                outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Exception e) {
            A922LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public void stop() {
        stop.set(false);
        // run() releases the encoder and the native handle once its loop has finished.
    }

    public void inputFrame(byte[] frame) {
        // Converts to the encoder's color layout on the camera callback thread; the queue is
        // unbounded, so slow encoding grows memory.
        frames.offer(nv21Convertor.convert(frame));
    }

    @Override
    public void run() {

        // poll() returns at once, so the loop spins while the queue is empty; frames still queued
        // when the flag clears are not encoded.
        while (stop.get()) {
            byte[] data = frames.poll();
            if (data != null) {
                encode(data);
            }
        }
        // Codec shutdown errors are only logged, so the connection below is still released.
        try {
            mediaCodec.stop();
            mediaCodec.release();
        } catch (Exception e) {
            A922LogUtil.e(TAG, e.toString());
        }
        RTMPPublisher.release(cPtr);
    }

    /**
     * Returns the first encoder listing both the type and the color format, or null.
     * getCapabilitiesForType throws for a type the codec lacks; that exception is caught and the
     * codec is skipped.
     */
    private MediaCodecInfo chooseMediaCodecInfo(String mineType, int colorFormat) {
        int codecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecNum; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder())
                continue;
            String[] types = codecInfo.getSupportedTypes();
            try {
                int[] colorFormats = codecInfo.getCapabilitiesForType(mineType).colorFormats;
                boolean isMineTypeFound = false;
                for (String type : types) {
                    if (type.equals(mineType)) {
                        isMineTypeFound = true;
                    }
                }
                boolean isColorFormatFound = false;
                for (int color : colorFormats) {
                    if (color == colorFormat)
                        isColorFormatFound = true;
                }

                if (isColorFormatFound && isMineTypeFound)
                    return codecInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }
}
