/*
 * Stand-in for VideoDecoder of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a video decoder.
 */
package org.leiartc;

public interface VideoDecoder {
}
