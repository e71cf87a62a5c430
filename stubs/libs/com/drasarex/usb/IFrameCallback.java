// Stand-in for the UVC camera driver's frame callback (com.drasarex.usb), which no registry serves.
package com.drasarex.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame, long timestamp);
}
