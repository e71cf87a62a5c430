/*
 * Pairs a SurfaceTexture with an integer texture id.
 */
package com.cysavan.mediaengine.entity;

import android.graphics.SurfaceTexture;

public class SurfaceContext {

    /**
     * Both values are fixed here; with no setters, the pairing can't change after construction.
     */
    public SurfaceContext(SurfaceTexture surfaceTexture, int textureId) {
        this.surfaceTexture = surfaceTexture;
        this.textureId = textureId;
    }

    private SurfaceTexture surfaceTexture;
    private int textureId;

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }
}
