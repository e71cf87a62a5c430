/*
 * Copies the luma plane unchanged and reorders the chroma bytes into the layout that the encoder's
 * color format needs. Both setSize and setEncoderColorFormat must be called before convert, which
 * reads them on every call.
 */
package com.cysavan.smartdevice.utils;

import android.media.MediaCodecInfo;

/**
 * 把相机的 NV21 帧（Y 平面后接交错的 VU）转成编码器的颜色格式
 */
public class NV21Convertor {
    private int width;
    private int height;
    private int colorFormat;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setEncoderColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public byte[] convert(byte[] nv21) {
        // Example: 4x2 gives ySize 8, quarter 2 and a 12-byte output; arraycopy throws if nv21
        // holds fewer than ySize bytes.
        int ySize = width * height;
        int quarter = ySize / 4;
        byte[] out = new byte[ySize + quarter * 2];
        System.arraycopy(nv21, 0, out, 0, ySize);
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                // I420: U 平面，然后 V 平面
                for (int i = 0; i < quarter; i++) {
                    out[ySize + i] = nv21[ySize + i * 2 + 1];
                    out[ySize + quarter + i] = nv21[ySize + i * 2];
                }
                return out;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                // NV12: 交错的 UV
                for (int i = 0; i < quarter; i++) {
                    // Swapping each pair turns V0 U0 V1 U1 into U0 V0 U1 V1.
                    out[ySize + i * 2] = nv21[ySize + i * 2 + 1];
                    out[ySize + i * 2 + 1] = nv21[ySize + i * 2];
                }
                return out;
            default:
                // Any other format gets back the input array itself, not a copy.
                return nv21;
        }
    }
}
