/*
 * Stand-in for VideoCodecStatus of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the result
 * of a codec call.
 */
package org.leiartc;

public enum VideoCodecStatus {
}
