/*
 * Carries one chunk of audio with its channel count, sample rate, data length and millisecond
 * timestamp, set field by field or all at once through the full constructor.
 */
package com.cysavan.cctalk.video;

public class AudioFrameData {
	public int type;             //0 pcm audio
	public int channels;
	public int samplesPerSec;
	public byte[] buffer;   // the buffer of the frame
	public int datalen;
	public long timestampMs;
	
	public AudioFrameData()
	{
		// The no-argument form sets only type, to 0 for PCM.
		type = 0;
	}

	public AudioFrameData(int type, int channels, int samplesPerSec, byte[] buffer, int datalen, long timestampMs)
	{
		this.type = type;
		this.channels = channels;
		this.samplesPerSec = samplesPerSec;
		this.buffer = buffer;
		this.datalen = datalen;
		this.timestampMs = timestampMs;
	}
}
