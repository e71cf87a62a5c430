/*
 * Holds one process-wide LeiaRtcEngine and LeiaRtcTextureSource, so that code without a reference
 * to the media engine, such as the local render view, can reach them. Both stay null until
 * LeiaRtcMediaEngine.init sets them.
 */
package com.cysavan.mediaengine.leiartcimpl;

import org.leiartc.LeiaRtcEngine;

public class LeiaRtcHelper {

    private static LeiaRtcHelper instance = null;
    private LeiaRtcEngine mRtcEngine = null;
    private LeiaRtcTextureSource textureSource = null;

    private LeiaRtcHelper() {
    }

    /**
     * Synchronized, so that concurrent first calls still create only one instance.
     */
    public synchronized static LeiaRtcHelper getInstance() {
        if (instance == null) {
            instance = new LeiaRtcHelper();
        }
        return instance;
    }

    public LeiaRtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public LeiaRtcTextureSource getTextureSource() {
        return textureSource;
    }

    public void setRtcEngine(LeiaRtcEngine mRtcEngine) {
        this.mRtcEngine = mRtcEngine;
    }

    public void setTextureSource(LeiaRtcTextureSource textureSource) {
        this.textureSource = textureSource;
    }
}
