/*
 * Stand-in for VideoPixelFormat of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the buffer
 * format the code reports.
 */
package org.leiartc;

public enum VideoPixelFormat {
    VIDEO_PIXEL_NV21
}
