/*
 * A singleton that implements VideoMgr.VideoFrameCallback and routes incoming video frames to
 * SurfaceViewRenderer views registered by user id. Mixed frames go to the view stored under
 * localUserId. Byte frames are split into three I420 planes copied into new arrays. Texture frames
 * are wrapped around the given texture id and matrix without copying. Frames for an id with no
 * registered view are dropped.
 */
package com.alvivan.voiceengine;

import android.util.Log;

import com.alvivan.voiceengine.video.SurfaceViewRenderer;
import com.alvivan.voiceengine.video.VideoBaseRenderer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class VideoRenderer implements VideoMgr.VideoFrameCallback {

    private static final String TAG = "VideoRenderer";
    private static final VideoRenderer instance = new VideoRenderer();
    /**
     * Keyed by user id; adding the same id again replaces the earlier view.
     */
    private Map<String, SurfaceViewRenderer> renderers = new HashMap<String, SurfaceViewRenderer>();
    private int rotation = 0;

    /**
     * Key used for mixed frames. Mixed frames appear only if a view was added under this key.
     */
    private String localUserId = "";

    private VideoRenderer() {
    }

    public static VideoRenderer getInstance() {
        return instance;
    }

    public void init() {
        // Drops every registered view, the same as deleteAllRender.
        renderers.clear();
    }

    public void setLocalUserId(String userId) {
        localUserId = userId;
    }

    /**
     * Always returns 0; a repeated or null userId is stored like any other key.
     */
    public int addRender(String userId, SurfaceViewRenderer surfaceViewRenderer) {
        renderers.put(userId, surfaceViewRenderer);
        Log.d(TAG, "addRender userId:" + userId);
        return 0;
    }

    /**
     * Returns -1 when no view was registered for userId, or 0 after removing it.
     */
    public int deleteRender(String userId) {
        SurfaceViewRenderer remove = renderers.remove(userId);
        if (remove == null) {
            return -1;
        }
        Log.d(TAG, "deleteRender userId:" + userId);
        return 0;
    }


    public void deleteAllRender() {
        renderers.clear();
    }

    @Override
    public void onVideoFrameCallback(String userId, byte[] data, int len, int width, int height, int format, long timestamp) {
        SurfaceViewRenderer surfaceViewRenderer = renderers.get(userId);
        if (surfaceViewRenderer == null) {
            return;
        }
        // Reads data as planar I420: a full Y plane, then U and V at a quarter size each. For
        // 640x480, frameSize is 307200, U is copied from offset 307200 and V from 384000, each
        // 76800 bytes. data therefore needs at least 460800 bytes or arraycopy throws. len and
        // format play no part in the copy.
        int[] yuvStrides = new int[]{width, width / 2, width / 2};
        int frameSize = width * height;
        byte[] yuvData0 = new byte[frameSize];
        byte[] yuvData1 = new byte[frameSize / 4];
        byte[] yuvData2 = new byte[frameSize / 4];
        System.arraycopy(data, 0, yuvData0, 0, frameSize);
        System.arraycopy(data, frameSize, yuvData1, 0, frameSize / 4);
        System.arraycopy(data, frameSize + frameSize / 4, yuvData2, 0, frameSize / 4);
        ByteBuffer byteBufferPlane0 = ByteBuffer.wrap(yuvData0);
        ByteBuffer byteBufferPlane1 = ByteBuffer.wrap(yuvData1);
        ByteBuffer byteBufferPlane2 = ByteBuffer.wrap(yuvData2);
        ByteBuffer[] byteBuffers = new ByteBuffer[]{byteBufferPlane0, byteBufferPlane1, byteBufferPlane2};
        // The planes are fresh arrays, so the view never holds onto the caller's buffer; rotation
        // is passed as 0.
        VideoBaseRenderer.I420Frame i420Frame = new VideoBaseRenderer.I420Frame(width, height, 0, yuvStrides, byteBuffers);
        surfaceViewRenderer.renderFrame(i420Frame);
    }

    @Override
    public void onVideoFrameMixed(byte[] data, int len, int width, int height, int format, long timestamp) {
        // Goes to the local user's view, with the same plane split as onVideoFrameCallback.
        SurfaceViewRenderer surfaceViewRenderer = renderers.get(localUserId);
        if (surfaceViewRenderer == null) {
            return;
        }
        int[] yuvStrides = new int[]{width, width / 2, width / 2};
        int frameSize = width * height;
        byte[] yuvData0 = new byte[frameSize];
        byte[] yuvData1 = new byte[frameSize / 4];
        byte[] yuvData2 = new byte[frameSize / 4];
        System.arraycopy(data, 0, yuvData0, 0, frameSize);
        System.arraycopy(data, frameSize, yuvData1, 0, frameSize / 4);
        System.arraycopy(data, frameSize + frameSize / 4, yuvData2, 0, frameSize / 4);
        ByteBuffer byteBufferPlane0 = ByteBuffer.wrap(yuvData0);
        ByteBuffer byteBufferPlane1 = ByteBuffer.wrap(yuvData1);
        ByteBuffer byteBufferPlane2 = ByteBuffer.wrap(yuvData2);
        ByteBuffer[] byteBuffers = new ByteBuffer[]{byteBufferPlane0, byteBufferPlane1, byteBufferPlane2};
        VideoBaseRenderer.I420Frame i420Frame = new VideoBaseRenderer.I420Frame(width, height, 0, yuvStrides, byteBuffers);
        surfaceViewRenderer.renderFrame(i420Frame);
    }

    @Override
    public void onVideoFrameCallbackGLES(String userId, int textureTarget, int textureId, float[] textureMatrix, int width, int height, long timestamp) {
        VideoBaseRenderer.I420Frame i420Frame;

        SurfaceViewRenderer surfaceViewRenderer = renderers.get(userId);
        if (surfaceViewRenderer != null) {
            // Not copied: the view draws textureId through textureMatrix, and the last argument is
            // true only when textureTarget is 7.
            i420Frame = new VideoBaseRenderer.I420Frame(width, height, 0, textureId, textureMatrix, textureTarget == 7);
            surfaceViewRenderer.renderFrame(i420Frame);
        }

    }

    @Override
    public void onVideoFrameMixedGLES(int textureTarget, int textureId, float[] textureMatrix, int width, int height, long timestamp) {
        VideoBaseRenderer.I420Frame i420Frame;

        SurfaceViewRenderer surfaceViewRenderer = renderers.get(localUserId);
        if (surfaceViewRenderer != null) {
            // Same texture wrapping as onVideoFrameCallbackGLES, shown in the local user's view.
            i420Frame = new VideoBaseRenderer.I420Frame(width, height, 0, textureId, textureMatrix, textureTarget == 7);
            surfaceViewRenderer.renderFrame(i420Frame);
        }
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public int onVideoRenderFilterCallback(int inputTexture,int width, int height, int rotation, int dataType) {
        return 0;
    }


}
