/*
 * Stand-in for VideoCaptureType of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the capture
 * type the code reports.
 */
package org.leiartc;

public enum VideoCaptureType {
    VIDEO_CAPTURE_CAMERA
}
