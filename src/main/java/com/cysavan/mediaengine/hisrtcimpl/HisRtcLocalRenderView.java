/*
 * SurfaceView whose holder events go to the texture source stored by HisRtcMediaEngine.init, so it
 * must be created after init.
 */
package com.cysavan.mediaengine.hisrtcimpl;

import android.content.Context;
import android.view.SurfaceView;

public class HisRtcLocalRenderView extends SurfaceView {
    public HisRtcLocalRenderView(Context context) {
        super(context);
        getHolder().addCallback(HisRtcHelper.getInstance().getHisRtcTextureSource());
    }
}
