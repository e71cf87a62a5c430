/*
 * Stand-in for VideoEncoderFactory of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a factory
 * of video encoders.
 */
package org.leiartc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
