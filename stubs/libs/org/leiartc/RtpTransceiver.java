/*
 * Stand-in for RtpTransceiver of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a media
 * transceiver of a peer connection.
 */
package org.leiartc;

public class RtpTransceiver {
}
