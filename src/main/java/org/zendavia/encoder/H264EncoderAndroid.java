/*
 * Wraps an Android MediaCodec H.264 encoder for a native caller identified by a long handle. It
 * accepts either raw I420 frames or GL textures and returns each encoded access unit through the
 * native ProvideEncodedFrame callback. Init picks the first video/avc encoder and a matching color
 * format, configures constant bitrate and, in texture mode, creates an input surface. Byte-buffer
 * mode runs ObtainInputBuffer, fill, then Encode; texture mode runs EncodeTexture, which renders
 * onto the codec surface through an EGL base. Both paths then drain output, split it into NAL
 * units, remember the latest SPS and PPS, and prepend them to IDR frames.
 */
package org.zendavia.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.hjav.encoder.gles.EglBase;
import org.hjav.encoder.gles.EglBase14;
import org.hjav.encoder.gles.GlRectDrawer;

public class H264EncoderAndroid
{
	/**
	 * Receives the encoded bytes, the valid length within them, and the handle given to the
	 * constructor.
	 */
	private native void ProvideEncodedFrame(byte[] data, int length,long native_encoder);

	/**
	 * Opaque native handle, only passed back through ProvideEncodedFrame.
	 */
	private final long native_encoder_;

	public H264EncoderAndroid(long  native_ptr)
	{
		native_encoder_ = native_ptr;
	}

	/**
	 * One NAL unit inside an encoded buffer: offset points at its start code, not its header, and
	 * length runs up to the next start code, so both include the prefix.
	 */
	public class NalUnitInfo
	{
		public int offset;
		public int length;
		public byte type;
		public NalUnitInfo()
		{
			offset = 0;
			length = 0;
			type = 0;
		}
	}

	/**
	 * Scans Annex B start codes and appends one entry per NAL unit to nal_info_array, returning
	 * the list size. As a side effect it stores copies of the last SPS and PPS seen in sps_ and
	 * pps_, start code included. Example: a header byte 0x67 after a prefix masks to type 7 and is
	 * kept as the SPS.
	 */
	private int FindNals(byte[] data, int length, List<NalUnitInfo> nal_info_array)
	{
		int offset = 0;
		NalUnitInfo last_nal_unit = null;
		// Stops four bytes before the end so offset + 3 stays in bounds.
		while(offset  < length - 3)
		{
			if(data[offset] != 0 || data[offset + 1] != 0)
			{
				// A position not starting with two zero bytes cannot start a prefix, so the scan
				// moves one byte on.
				++offset;
				continue;
			}
			int prefix_len = 0;
			//nal start code
			boolean is_nal_begin = false;
			// 00 00 00 is taken as a 4-byte prefix candidate and 00 00 xx as a 3-byte one; only 00
			// 00 00 01 and 00 00 01 open a unit, yet prefix_len bytes are skipped either way.
			if(data[offset + 2] == 0)
			{
				//zero_byte nal
				if(data[offset + 3] == 1)
				{
					is_nal_begin = true;
				}
				prefix_len = 4;
			}
			else
			{
				if(data[offset + 2] == 1)
				{
					is_nal_begin = true;
				}
				prefix_len = 3;
			}
			if(is_nal_begin)
			{
				// A new start code closes the previous unit at this offset.
				if(last_nal_unit != null)
				{
					last_nal_unit.length = offset - last_nal_unit.offset;//update this nal length
					nal_info_array.add(last_nal_unit);
					if (last_nal_unit.type == NAL_UNIT_TYPE_SPS)
					{						
						sps_ = new byte[last_nal_unit.length];
						System.arraycopy(data, last_nal_unit.offset, sps_, 0, last_nal_unit.length);
					}
					else if (last_nal_unit.type == NAL_UNIT_TYPE_PPS)
					{
						pps_ = new byte[last_nal_unit.length];
						System.arraycopy(data, last_nal_unit.offset, pps_, 0, last_nal_unit.length);
					}
				}
				last_nal_unit = new NalUnitInfo();
				last_nal_unit.offset = offset;
				// The header byte follows the prefix; its low five bits are the NAL unit type.
				last_nal_unit.type = (byte)(data[offset + prefix_len] & 0x1F);
			}
			offset += prefix_len;
		}
		// The final unit runs to length, the valid data size, not to the array's end.
		if(last_nal_unit != null)
		{
			last_nal_unit.length = length - last_nal_unit.offset;//update this nal length
			nal_info_array.add(last_nal_unit);
			if (last_nal_unit.type == NAL_UNIT_TYPE_SPS)
			{
				sps_ = new byte[last_nal_unit.length];
				System.arraycopy(data, last_nal_unit.offset, sps_, 0, last_nal_unit.length);
			}
			else if (last_nal_unit.type == NAL_UNIT_TYPE_PPS)
			{
				pps_ = new byte[last_nal_unit.length];
				System.arraycopy(data, last_nal_unit.offset, pps_, 0, last_nal_unit.length);
			}

		}
		// Input with no start code returns 0 and adds nothing.
		return nal_info_array.size();
	}

	/**
	 * Copies the staged I420 frame into a codec input buffer: planar input is passed through,
	 * while semi-planar input gets the Y plane then interleaved U and V bytes. Example: for 4x2, Y
	 * is 8 bytes, U starts at 8 and V at 10, and the bytes after Y are U0 V0 U1 V1.
	 */
	private void InsertBuffer(ByteBuffer enc_input_buffer)
	{
		//convert i420 format to nv12

		switch(color_format_)
		{
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			{
				// rewind resets the position so put copies from the start of the staged frame.
				input_buffer_.rewind();
				enc_input_buffer.clear();
				enc_input_buffer.put(input_buffer_);
				break;
			}
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			{
				input_buffer_.rewind();
				byte[] i420buffer = input_buffer_.array();
				enc_input_buffer.clear();
				enc_input_buffer.put(i420buffer, 0, width_ * height_);
				int v_begin = (width_ * height_ + (width_ * height_ >> 2 ));
				int counter = width_ * height_ >> 2;
				byte[] uvbuffer = new byte[counter * 2];
				for(int i = 0; i < counter; ++i){
					uvbuffer[i*2] = i420buffer[width_ * height_ + i];
					uvbuffer[i*2+1] = i420buffer[v_begin + i];
				}
				enc_input_buffer.put(uvbuffer);
				break;
			}
		}
	}
	static private final String MIME_TYPE = "video/avc";//h.264/avc
	static private final int COLOR_FORMAT_YUV420PLANAR = 0;
	static private final int COLOR_FORMAT_YUV420SEMIPLANAR = 1;
	static private final int COLOR_FORMAT_SURFACE = 2;
	/**
	 * Wait for the first dequeue in each call, in microseconds (1 ms).
	 */
	static private final long TIMEOUT_USEC = 1000;
	public final boolean debug = false;
	private String yuvname_ = null;
	private String h264name_ = null;
	public 	DataOutputStream yuvout_ = null;
	public 	DataOutputStream h264out_ = null;
	private final static String TAG = "H264EncoderAndroid";
	private static final boolean VERBOSE = false;
	private static final int NAL_UNIT_TYPE_NON_IDR_PICTURE = 1;
	private static final int NAL_UNIT_TYPE_IDR_PICTIRE = 5;
	private static final int NAL_UNIT_TYPE_SPS = 7;
	private static final int NAL_UNIT_TYPE_PPS = 8;

	private int width_ = 0;
	private int height_= 0;
	private int frame_rate_ = 0;
	private int i420_frame_size_ = 0;
	private int color_format_ = 0;
	/**
	 * Staging I420 frame, allocated lazily by ObtainInputBuffer and dropped when Init replaces an
	 * encoder.
	 */
	private ByteBuffer input_buffer_ = null;//it is yuv420 buffer
	private MediaCodec encoder_ = null;//h.264 encoder
	private ByteBuffer[] enc_input_buffers_ = null;
	private ByteBuffer[] enc_output_buffers_ = null;
	/**
	 * Latest SPS and PPS units, start code included, refreshed by FindNals and prepended to IDR
	 * output.
	 */
	private byte[] sps_ = null;
	private byte[] pps_ = null;
	/**
	 * Reusable copy of the current output buffer; it only grows, so its length can exceed the
	 * valid data.
	 */
	private byte[] encoded_buf_ = null;
	/**
	 * Reusable SPS + PPS + IDR assembly buffer; it only grows.
	 */
	private byte[] idr_buf_ = null;
	/**
	 * Codec input surface, created by Init in texture mode only; EncodeTexture draws onto it.
	 */
	private Surface mInputSurface;
	private int frame_index_ = 0;
	/**
	 * Wall-clock milliseconds at codec start; presentation times are measured from it.
	 */
	private long start_time_ = 0;
	// EGL state used for texture input
	public EGLContext mEglContext = null;
	private EglBase captureEglBase = null;
	private GlRectDrawer captureDrawer = null;
	/**
	 * Texture transform, reset to identity and rebuilt for each EncodeTexture draw.
	 */
	private float[] mCaptureMatrix = new float[]{
			1.0f, 0, 0, 0,
			0, 1.0f, 0, 0,
			0, 0, 1.0f, 0,
			0, 0, 0, 1.0f,
	};
	
	// 选择编码器
	private static MediaCodecInfo selectCodec(String mimeType) {
		// Returns the first encoder in MediaCodecList order that lists mimeType, compared
		// case-insensitively, or null if none does.
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			//编码器
			if (!codecInfo.isEncoder()) {
				continue;
			}
			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null;
	}
	// check color format
	private static boolean isRecognizedFormat(int colorFormat, boolean egl_texture) {
	  // In texture mode only the surface format qualifies; otherwise planar and semi-planar YUV
	  // 4:2:0 do.
	  if (egl_texture)
		  return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
	  switch (colorFormat) {
		// best case
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
		  return true;

		default:
		  return false;
	  }
	}
	
	private static int selectColorFormat(MediaCodecInfo codecInfo,
        String mimeType, boolean egl_texture) {
		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
		// The first listed format that isRecognizedFormat accepts wins, so the codec's own order
		// decides between planar and semi-planar; 0 means none.
		for (int i = 0; i < capabilities.colorFormats.length; i++) {
		  int colorFormat = capabilities.colorFormats[i];
		  if (VERBOSE == true)
		  	Log.v(TAG, "colorformat: " + colorFormat);
		  if (isRecognizedFormat(colorFormat, egl_texture)) {
			return colorFormat;
		  }
		}
		return 0;  // no usable color format
	  }

	public static boolean IsSupport() {
		// MediaCodec exists only from API 16.
		if(Build.VERSION.SDK_INT < 16) {
			if (VERBOSE == true) Log.v(TAG, "android sdk version: " + Build.VERSION.SDK_INT);
			return false;
		}
		return (selectCodec(MIME_TYPE) != null);
	}

	  private  long computePresentationTime(int frameIndex, int frameRate) {
		 // Microseconds on the wall clock since Init started the codec; frameIndex and frameRate
		 // do not enter the result. Example: 40 ms after start gives 40000. A clock stepping
		 // backward is clamped to 0.
		 long time = (System.currentTimeMillis() - start_time_) * 1000;
		 return time < 0 ? 0 : time;
	  }

	/**
	 * Drains every ready output buffer: the first dequeue waits up to TIMEOUT_USEC, later ones do
	 * not wait. Each buffer is copied out and released before parsing, then forwarded through
	 * ProvideEncodedFrame. Returns false on an unexpected negative dequeue status, true on the
	 * known status codes.
	 */
	private boolean output() {
		MediaCodec.BufferInfo buffer_info = new MediaCodec.BufferInfo();//输出缓冲
		int encoder_status = encoder_.dequeueOutputBuffer(buffer_info, TIMEOUT_USEC);//poll输出数据，得到索引
		while (encoder_status >= 0) {
			ByteBuffer outputBuffer = enc_output_buffers_[encoder_status];
			if (outputBuffer == null) {
				if (VERBOSE == true)
					Log.e(TAG, "encoderOutputBuffer " + encoder_status + " was null");
			}
			// Grows the copy buffer when this output is larger; it is never shrunk.
			if (encoded_buf_ == null || encoded_buf_.length < buffer_info.size){
				encoded_buf_ = new byte[buffer_info.size];
			}
			// position and limit bound the read to the valid region reported in buffer_info.
			outputBuffer.position(buffer_info.offset);
			outputBuffer.limit(buffer_info.offset + buffer_info.size);
			outputBuffer.get(encoded_buf_, 0, buffer_info.size);//得到输出数据
			// The codec buffer goes back right after copying, so all later work uses encoded_buf_.
			encoder_.releaseOutputBuffer(encoder_status, false);//释放输出缓冲
			//pass the encoded frame to the native encoder
			List<NalUnitInfo> nal_array = new ArrayList<NalUnitInfo>();
			if(FindNals(encoded_buf_, buffer_info.size, nal_array) < 0) return false;
			byte[] output_buffer = encoded_buf_;
			int output_buffer_size = buffer_info.size;
			// The first unit's type decides the parameter-set and IDR branches below.
			int nal_type = (int)nal_array.get(0).type;
			boolean has_idr = false;
			for (NalUnitInfo nal : nal_array) {
				if (nal.type == NAL_UNIT_TYPE_IDR_PICTIRE) has_idr = true;
			}
			// A leading SPS or PPS unit shorter than 100 bytes is not forwarded unless the buffer
			// also holds an IDR slice. Its bytes stay in sps_ and pps_ for the next IDR frame.
			if((nal_type == NAL_UNIT_TYPE_SPS || nal_type == NAL_UNIT_TYPE_PPS) && nal_array.get(0).length < 100 && !has_idr) {
			      output_buffer = null;
			}
			// When the buffer starts with an IDR slice and both parameter sets are known, the
			// frame is sent as SPS + PPS + IDR in one buffer. Example: a 20-byte SPS, 8-byte PPS
			// and 5000-byte IDR give 5028 bytes.
			if(nal_type == NAL_UNIT_TYPE_IDR_PICTIRE && sps_ != null && pps_ != null) {      
			    if(idr_buf_ == null || idr_buf_.length < sps_.length + pps_.length + buffer_info.size) {
			        idr_buf_ = new byte[sps_.length + pps_.length + buffer_info.size];
			    }
			    System.arraycopy(sps_, 0, idr_buf_, 0, sps_.length);
			    System.arraycopy(pps_, 0, idr_buf_, sps_.length, pps_.length);
			    System.arraycopy(encoded_buf_, 0, idr_buf_, sps_.length + pps_.length, buffer_info.size);
			    output_buffer = idr_buf_;
			    output_buffer_size = sps_.length + pps_.length + buffer_info.size;
			}
			if (output_buffer != null) {
				ProvideEncodedFrame(output_buffer, output_buffer_size, native_encoder_);//回调输出数据
			}
			// Later polls use a zero timeout so draining stops without blocking once ready buffers
			// run out.
			encoder_status = encoder_.dequeueOutputBuffer(buffer_info, 0);//poll,下一轮
		}
		// A negative status ends the loop; the known informational codes still give true.
		if (encoder_status == MediaCodec.INFO_TRY_AGAIN_LATER) {
			//no output available yet
			if (VERBOSE == true) Log.v(TAG, "no output available yet");
		} else if (encoder_status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			//not expected for an encoder
			enc_output_buffers_ = encoder_.getOutputBuffers();
		} else if (encoder_status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
		 // should happen before receiving buffers, and should only happen once
		 MediaFormat newFormat = encoder_.getOutputFormat();
		 if (VERBOSE == true) Log.d(TAG, "encoder output format changed: " + newFormat);
		} else if (encoder_status < 0) {
		 if (VERBOSE == true) Log.e(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoder_status);
		 return false;
		}
	  	return true;
	}

//------ public interface
	public boolean EncodeTexture(int textureId, EGLContext sharedContext, int textureWidth, int textureHeight, long presentationTimeUs){
		// The caller's time is in microseconds; the nanosecond value is used only for the
		// duplicate check.
		long timestamp_ns = (long)presentationTimeUs * 1000;
		if (timestamp_ns < 0) {
			if (VERBOSE == true) Log.e(TAG, "encodeTexture timestamp_ns: " + timestamp_ns);
		}
		// A frame with the same timestamp as the previous one is skipped and reported as success.
		if (this.lastTime == timestamp_ns) {
			if (VERBOSE == true) Log.e(TAG, "encodeTexture same time timestamp_ns: " + timestamp_ns);
			return true;
		}
		this.lastTime = timestamp_ns;
		// the shared context changed: drop the EGL base bound to the old one
	    if (mEglContext != null && !mEglContext.equals(sharedContext) && captureEglBase != null) {
	        // Releasing here, before mEglContext is reassigned, makes the next step build a new
	        // EGL base on the new shared context.
	        captureEglBase.releaseSurface();
		    captureEglBase.release();
			captureEglBase = null;
	    }
	    mEglContext = sharedContext;
		// The EGL base shares the caller's context so textureId can be drawn here, and uses a
		// recordable config for the codec surface.
		if (captureEglBase == null )
			captureEglBase = EglBase.create(new EglBase14.Context(sharedContext), EglBase.CONFIG_RECORDABLE);
		// The window surface and drawer are created once per EGL base, on the first frame after
		// Init or a context change.
		if (!captureEglBase.hasSurface())  {
			try {
				captureEglBase.createSurface(mInputSurface);
				captureEglBase.makeCurrent();
				captureDrawer = new GlRectDrawer();
			} catch (RuntimeException e) {
				// A partly created surface is released so the next call retries creation.
				captureEglBase.releaseSurface();
				if (VERBOSE == true) Log.e(TAG, "encodeTexture: " + e.toString());
				return false;
			}
		}
		{
			try {
				captureEglBase.makeCurrent();

				int drawnWidth, drawnHeight;
				// Scales the texture to cover the encoder frame while keeping its aspect ratio,
				// then crops the overflow evenly on both sides. Example: a 1280x720 frame from a
				// 640x640 texture is drawn at 1280x1280, so the matrix scales by 1 and 0.5625 and
				// shifts by 0 and 0.21875.
				if (this.width_ * textureHeight >= this.height_ * textureWidth) {
					drawnHeight = this.width_ * textureHeight / textureWidth;
					drawnWidth = this.width_;
				} else {
					drawnWidth = this.height_ * textureWidth / textureHeight;
					drawnHeight = this.height_;
				}

				float drawnMatrixWidth = (float)this.width_ / (float)drawnWidth;
				float drawnMatrixHeight = (float)this.height_ / (float)drawnHeight;

				// Rebuilt from identity each frame so transforms from earlier frames do not pile
				// up.
				Matrix.setIdentityM(mCaptureMatrix, 0);
				Matrix.scaleM(mCaptureMatrix, 0, drawnMatrixWidth, drawnMatrixHeight, 1);
				Matrix.translateM(mCaptureMatrix, 0, (1 - drawnMatrixWidth) / 2.0f, (1 - drawnMatrixHeight) / 2.0f, 1);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				captureDrawer.drawRgb(textureId, mCaptureMatrix, textureWidth, textureHeight, 0, 0, this.width_, this.height_);
				// swapBuffers submits the drawn frame to the codec input surface; output() then
				// drains whatever encoded data is ready before the context is detached.
				captureEglBase.swapBuffers();
				output();
				captureEglBase.detachCurrent();
			} catch (RuntimeException e) {
				// Drawing errors are printed and the frame is still reported as success.
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Nanosecond timestamp of the last texture frame accepted, read by the duplicate check in
	 * EncodeTexture.
	 */
	public long lastTime = 0;

	


	/**
	 * Maps the chosen MediaCodec color format to 0 planar, 1 semi-planar or 2 surface, and to -1
	 * while Init has not picked one.
	 */
	public int GetColorFormat() {
		int colorFormat = -1;
		switch (color_format_) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
				colorFormat = 0;
				break;
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				colorFormat = 1;
				break;
 			case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
			    colorFormat = 2;
                break;
		}
		return colorFormat;
	}
	/**
	 * Only the bitrate is applied to a running codec; fps is not used, and the result is true even
	 * with no encoder.
	 */
	public boolean setBitrate(int bitrate, int fps) {
		if (encoder_ != null) {
			Bundle bitrateUpdate = new Bundle();
			bitrateUpdate.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);  //bps
			encoder_.setParameters(bitrateUpdate);
		}
		return true;
	}
	/**
	 * Tears down any previous codec and EGL base, then picks the encoder and color format and
	 * creates, configures and starts a new codec. Width, height, frame rate and frame size are
	 * updated only once the codec has started, so on failure they keep their earlier values.
	 */
	public  boolean Init(int width, int height, int frame_rate, int bitrate, int key_interval, boolean egl_texture) {

		// Stopping and releasing frees the hardware codec; the staging buffer is dropped so
		// ObtainInputBuffer reallocates it at the new size.
		if (this.encoder_ != null) {
			this.encoder_.stop();
			this.encoder_.release();
			this.input_buffer_ = null;
		}
		if (this.captureEglBase != null) {
			this.captureEglBase.releaseSurface();
		    this.captureEglBase.release();
			this.captureEglBase = null;
		}

		if (VERBOSE == true) {
			Log.v(TAG, "Init(width=" + width + ",height=" + height + ",framerate=" + frame_rate
					+ ",bitrate=" + bitrate + ",key_interval=" + key_interval);
		}
		try {
			MediaCodecInfo codecInfo = selectCodec(MIME_TYPE);
			if (codecInfo == null) return false;
			color_format_ = selectColorFormat(codecInfo, MIME_TYPE, egl_texture);
			// 0 from selectColorFormat means no usable format.
			if (color_format_ == 0) {
				return false;
			} else {
				if (VERBOSE == true)
					Log.v(TAG, "supported color format is found : " + color_format_);
			}
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color_format_);
                  format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

			// key_interval is divided by 1000 into whole seconds, with anything under 1000 raised
			// to 1. Example: 2500 gives 2 and 400 gives 1.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (key_interval < 1000) ?  1 :  key_interval / 1000);
			if (VERBOSE == true) Log.d(TAG, "format: " + format);
			this.encoder_ = MediaCodec.createByCodecName(codecInfo.getName());
			this.encoder_.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			// MediaCodec requires createInputSurface between configure and start.
			if (egl_texture == true)
				this.mInputSurface = this.encoder_.createInputSurface();

			this.encoder_.start();
			this.start_time_ = System.currentTimeMillis();
			// The buffer arrays are fetched once after start and indexed by dequeue results in
			// Encode and output.
			this.enc_input_buffers_ = this.encoder_.getInputBuffers();
			this.enc_output_buffers_ = this.encoder_.getOutputBuffers();

		} catch (MediaCodec.CodecException e) {
			e.printStackTrace();
			if (this.encoder_ != null) {
				this.encoder_.release();
				this.encoder_ = null;
			}
			return false;
		} catch (java.lang.IllegalStateException e) {
			e.printStackTrace();
			if (this.encoder_ != null) {
				this.encoder_.release();
				this.encoder_ = null;
			}
			return false;
		} catch (Exception e) {
			if (VERBOSE == true) Log.v(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
			if (this.encoder_ != null) {
				this.encoder_.release();
				this.encoder_ = null;
			}
			return false;
		}
		this.width_ = width;
		this.height_ = height;
		this.frame_rate_ = frame_rate;
		// I420 holds a full Y plane plus quarter-size U and V planes: 640x480 gives 307200 + 2 *
		// 76800 = 460800 bytes.
		this.i420_frame_size_ = (width_ * height_ * 3) >> 1;
		if (VERBOSE == true) {
			Log.i(TAG, "Init h264 hardware encoder ok-->"
					+ this.width_ + "X" + this.height_ + ","
					+ frame_rate + "," + bitrate + "," + key_interval);
		}

		return true;
	}
	//通过返回的缓冲区，数据编码
	public ByteBuffer ObtainInputBuffer() {
		// Returns null until a successful Init has set the frame size.
		if (this.i420_frame_size_ == 0) {
			return null;
		}
		if (this.input_buffer_ == null) {
			// Direct buffer reused for every frame; the caller fills it with one I420 frame before
			// each Encode.
			this.input_buffer_ = ByteBuffer.allocateDirect(this.i420_frame_size_);//创建直接内存空间
		}
		return this.input_buffer_;
	}

	/**
	 * Queues the staged frame into a free codec input buffer, then drains output. Returns false,
	 * dropping the frame, if nothing is staged or no input buffer frees up within TIMEOUT_USEC.
	 */
	public  boolean Encode() {
		if (this.input_buffer_ == null ) return false;
		int encoder_status;
		try {
			encoder_status = this.encoder_.dequeueInputBuffer(TIMEOUT_USEC);
		} catch (MediaCodec.CodecException e) {
			e.printStackTrace();
			// Every dequeue failure becomes a negative status so the frame is dropped below.
			encoder_status = -1;
		} catch (java.lang.IllegalStateException e) {
			e.printStackTrace();
			encoder_status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			encoder_status = -1;
		}
		if (encoder_status < 0) return false;//drop it
		long ptsUsec = this.computePresentationTime(++this.frame_index_, this.frame_rate_);
		//feed input buffer
		final ByteBuffer inputBuffer = this.enc_input_buffers_[encoder_status];
		this.input_buffer_.rewind();
		inputBuffer.clear();
		// The staged frame is copied as is, and the queued size is always the full I420 frame
		// size.
		inputBuffer.put(this.input_buffer_);
		this.encoder_.queueInputBuffer(encoder_status, 0, this.i420_frame_size_, ptsUsec, 0);

		// Encode reports whatever output() returns.
		return output();
	}
}
