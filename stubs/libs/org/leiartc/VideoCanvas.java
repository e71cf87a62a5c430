/*
 * Stand-in for VideoCanvas of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the view a remote
 * user's video is rendered into.
 */
package org.leiartc;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
