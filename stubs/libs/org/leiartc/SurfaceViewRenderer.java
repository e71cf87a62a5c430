/*
 * Stand-in for SurfaceViewRenderer of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the
 * surface a remote stream is drawn on; it draws nothing here, so release() has nothing to free.
 */
package org.leiartc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void release() {
    }
}
