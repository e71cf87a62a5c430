package com.cysavan.cctalk.video;

import android.view.View;

/**
 * The view a local or remote stream is rendered into, with its render mode and owner uid.
 */
public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;
    /**
     * The constructor leaves mid at 0 until it is assigned.
     */
    public int mid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
