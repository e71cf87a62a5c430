package com.cysavan.cctalk.video;

public class VideoFrame {

    public int width;       //the width of the frame buffer
    public int height;      //the height of the frame buffer

    public byte[] data;            //the data buffer of the frame
    public int rotation;    // the rotation of the video frame after capturing
    /**
     * Defaults to 2 and useFrame to true unless the observer changes them.
     */
    public int dataType = 2;     // data format of the frame
    public boolean useFrame = true;       // indicate if use the captured video frame

}
