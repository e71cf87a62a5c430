/*
 * Lazily created, process-wide singleton that holds the CloudRtcService and HisRtcTextureSource
 * stored by HisRtcMediaEngine.init. It lets classes without an engine reference, such as
 * HisRtcLocalRenderView, reach them. Both getters return null until init has stored them.
 */
package com.cysavan.mediaengine.hisrtcimpl;

import com.cysavan.cctalk.cloudrtc.CloudRtcService;

public class HisRtcHelper {

    private static HisRtcHelper instance;

    private CloudRtcService mRtcEngine;
    private HisRtcTextureSource hisRtcTextureSource;

    public static synchronized HisRtcHelper getInstance() {
        if (instance == null) {
            instance = new HisRtcHelper();
        }
        return instance;
    }

    private HisRtcHelper() {
    }

    public HisRtcTextureSource getHisRtcTextureSource() {
        return hisRtcTextureSource;
    }

    public void setHisRtcTextureSource(HisRtcTextureSource textureSource) {
        this.hisRtcTextureSource = textureSource;
    }

    public CloudRtcService getRtcEngine() {
        return mRtcEngine;
    }

    public void setRtcEngine(CloudRtcService engine) {
        this.mRtcEngine = engine;
    }
}
