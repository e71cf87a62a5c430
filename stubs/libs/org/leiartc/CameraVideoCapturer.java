/*
 * Stand-in for CameraVideoCapturer of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a camera
 * capturer; the recorder callback the code names.
 */
package org.leiartc;

public interface CameraVideoCapturer {

    interface MediaRecorderHandler {
    }
}
