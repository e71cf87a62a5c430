/*
 * Stand-in for VideoDecoderFactory of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a factory
 * of video decoders.
 */
package org.leiartc;

public interface VideoDecoderFactory {
}
