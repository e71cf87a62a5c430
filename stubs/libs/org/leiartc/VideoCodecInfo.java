/*
 * Stand-in for VideoCodecInfo of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the
 * description of one codec.
 */
package org.leiartc;

public class VideoCodecInfo {
}
