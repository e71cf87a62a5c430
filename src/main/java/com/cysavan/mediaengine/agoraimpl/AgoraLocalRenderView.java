/*
 * Gives the local preview a SurfaceView whose surface events go to the shared Agora texture
 * source.
 */
package com.cysavan.mediaengine.agoraimpl;

import android.content.Context;
import android.view.SurfaceView;

public class AgoraLocalRenderView extends SurfaceView {

    public AgoraLocalRenderView(final Context context) {
        super(context);
        getHolder().addCallback(AgoraHelper.getInstance().getAgoraTextureSource());
    }
}
