package com.cysavan.mediaengine.agoraimpl;

import com.cysavan.mediaengine.entity.FrameData;
import com.jakewharton.rxrelay2.Relay;

import io.agora.rtc.RtcEngine;

/**
 * Process-wide holder for the engine, texture source and frame relay that AgoraMediaEngine.init()
 * creates, so views can reach them without a reference to the engine.
 */
public class AgoraHelper {

    private static AgoraHelper instance;

    private RtcEngine mRtcEngine;
    private AgoraTextureSource agoraTextureSource;
    private Relay<FrameData> frameListener;

    /**
     * synchronized so two threads can't each create an instance.
     */
    public static synchronized AgoraHelper getInstance() {
        if (instance == null) {
            instance = new AgoraHelper();
        }
        return instance;
    }

    private AgoraHelper() {
    }

    public AgoraTextureSource getAgoraTextureSource() {
        return agoraTextureSource;
    }

    public void setAgoraTextureSource(AgoraTextureSource textureSource) {
        this.agoraTextureSource = textureSource;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * AgoraViewManager uses the engine without a null check, so it must be set before any remote
     * view is bound.
     */
    public void setRtcEngine(RtcEngine engine) {
        this.mRtcEngine = engine;
    }

    public void setFrameListener(Relay<FrameData> frameListener) {
        this.frameListener = frameListener;
    }
}
