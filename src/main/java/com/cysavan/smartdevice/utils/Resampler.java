/*
 * Changes the sample rate of raw little-endian PCM by linear interpolation. reSample unpacks bytes
 * into samples of the given bit width, interpolate stretches them to the new rate, and the result
 * is packed back to bytes of the same width.
 */
package com.cysavan.smartdevice.utils;

public class Resampler {

    private static short[] interpolate(int f, int t, short[] input) {
        if(f == t) return input;

        int inL = input.length;
        // Output length scales by t/f; for example 1600 samples from 16000 to 8000 Hz gives 800,
        // and ratio 0.5 makes index 2n.
        int outL = Math.round((float)inL / (float)f * (float)t);
        float ratio = (float)outL / (float)inL;
        short[] output = new short[outL];

        for(int n = 0, n2; n < outL; n++) {
            float index = (float) n / ratio;
            int floor = (int) index;
            // Past the end the last sample is reused, so the final outputs never read outside
            // input.
            if((n2 = floor + 1) >= inL)
                n2 = inL - 1;
            output[n] = (short) (input[floor] + ((input[n2] - input[floor]) * (index - (float) floor)));//线性采样
        }

        return output;
    }

    public static byte[] reSample(byte[] data, int bit, int srcHZ, int dstHZ) {
        byte[] outbuf = null;
        byte bytebuf[] = data;
        int bytes = bit/8;
        // Trailing bytes that do not fill a whole sample are dropped.
        short shortbuf[] = new short[bytebuf.length/bytes];
        for (int i = 0, index = 0; i < shortbuf.length; i++) {
            shortbuf[i] = 0;
            for (int n = 0; n< bytes;n++, index++) {
                shortbuf[i] |=( (short) (bytebuf[index]&0xff)<<(n*8));
            }
        }

        short[] out = interpolate(srcHZ, dstHZ, shortbuf);

        if(bytes == 1){
            outbuf = new byte[out.length];

            for(int i = 0; i < outbuf.length; i++) {
                outbuf[i] = (byte)out[i];
            }
        } else {
            outbuf = new byte[out.length*2];

            for(int i = 0; i < out.length; i++) {
                outbuf[i*2] = (byte) (out[i]&0xff);
                outbuf[i*2+1] = (byte) ((out[i]>>8)&0xff);
            }
        }

        return outbuf;
    }

}
