package com.cysavan.cctalk.video;

public class VideoFrameData {
	public int type;               //0 yv12, 1 i420, 2 h264/h265, 3 texture id(OES)
	/**
	 * Type 3 (OES texture) requires width and height of 0.
	 */
	public int width;             //If you want to pass OES texture id, must set to 0          
	public int height;            //If you want to pass OES texture id, must set to 0
	public int isKey;             //0 no, 1 yes
	public byte[] buffer;  
	public int datalen;
	public long timestampMs;
		
	/**
	 * Defaults to yv12 with zero size and not a key frame; buffer stays null.
	 */
	public VideoFrameData()
	{
		type = 0;
		width = 0;
		height = 0;
		isKey = 0;
	}

	public VideoFrameData(int type, int width, int height, int isKey, byte[] buffer, int datalen, long timestampMs)
	{
		this.type = type;
		this.width = width;
		this.height = height;
		this.isKey = isKey;
		this.buffer = buffer;
		this.datalen = datalen;
		this.timestampMs = timestampMs;
	}
}
