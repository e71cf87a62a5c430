package com.cysavan.cctalk.video;

/**
 * Plain holder for one captured audio frame; all fields are public and nothing checks that buffer
 * length matches samples times bytesPerSample times channels.
 */
public class AudioFrame {
    public int samples;     // the sample point of the frame
    public byte[] buffer;   // the buffer of the frame
    public int bytesPerSample; // the bytes of each sample
    public int channels;   // the channel of audio
    public int samplesPerSec;  // the sample rate of the audio
}
