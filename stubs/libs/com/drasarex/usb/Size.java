// Stand-in for the UVC camera driver's frame size record (com.drasarex.usb), which no registry serves.
package com.drasarex.usb;

public class Size {
    public int width;
    public int height;
    public int frame_type;

    public Size(int frameType, int width, int height) {
        this.frame_type = frameType;
        this.width = width;
        this.height = height;
    }
}
