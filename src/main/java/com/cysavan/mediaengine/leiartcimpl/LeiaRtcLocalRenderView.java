/*
 * A surface view whose surface lifecycle callbacks go to the shared texture source, so
 * LeiaRtcMediaEngine.init must run before one is constructed.
 */
package com.cysavan.mediaengine.leiartcimpl;

import android.content.Context;
import android.view.SurfaceView;

public class LeiaRtcLocalRenderView extends SurfaceView {

    public LeiaRtcLocalRenderView(Context context) {
        super(context);
        getHolder().addCallback(LeiaRtcHelper.getInstance().getTextureSource());
    }
}
