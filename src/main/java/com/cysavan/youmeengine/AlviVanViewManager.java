/*
 * Manages one SurfaceViewRenderImpl per user id in a LongSparseArray and links each to the
 * VideoRenderer singleton, which feeds it frames. init must run before any other call, because the
 * map is created there. Renderers are created lazily and reused. Pause and remove calls hide views
 * or drop their VideoRenderer registration but keep them in the map. The reserved key -1 holds a
 * single shared full-view renderer. enterFullView sends one user's frames to it, and exitFullView
 * hands them back to that user's own renderer.
 */
package com.cysavan.youmeengine;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.View;

import com.miriren.common.utils.XLog;
import com.cysavan.publiclib.entity.media.VideoView;
import com.cysavan.publiclib.mediaEngine.interfaces.IMediaView;
import com.alvivan.voiceengine.api;
import com.alvivan.voiceengine.video.EglBase;
import com.alvivan.voiceengine.video.RendererCommon;
import com.alvivan.voiceengine.video.SurfaceViewRenderer;

public class AlviVanViewManager implements IMediaView {

    private Context mContext;
    private boolean isPaused = false;
    /**
     * Null until init() runs. Keys are user ids, plus FULL_INDEX for the full-view renderer.
     */
    private LongSparseArray<SurfaceViewRenderImpl> rendererMap;
    private static final String TAG = "AlviVanViewManager";
    /**
     * Key of the shared full-view renderer, and also the value of fullViewId when no user is in
     * full view.
     */
    private static final long FULL_INDEX = -1;
    private long fullViewId = FULL_INDEX;

    public AlviVanViewManager(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the stored renderer if the id is known, so repeated calls give the same instance.
     * Otherwise it builds a renderer on an EGL context made from api.sharedEGLContext(), with
     * aspect-fill scaling and an opaque black background, and stores it before returning.
     */
    private SurfaceViewRenderImpl initRender(long id) {
        XLog.i(TAG, "initRender: " + id);
        if (rendererMap.indexOfKey(id) >= 0) {
            XLog.i(TAG, "initRender containsKey %s", id);
            return rendererMap.get(id);
        }
        XLog.i(TAG, "initRender id %s", id);
        SurfaceViewRenderImpl surfaceViewRenderer = new SurfaceViewRenderImpl(mContext);
        surfaceViewRenderer.setUserId(id);
        surfaceViewRenderer.init(EglBase.createContext(api.sharedEGLContext()), null);
        surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        surfaceViewRenderer.setRenderBackgroundColor(0, 0, 0, 255);
        rendererMap.put(id, surfaceViewRenderer);
        return surfaceViewRenderer;
    }

    @Override
    public void init() {
        rendererMap = new LongSparseArray<>();
    }

    @Override
    public VideoView addVideoView(long id) {
        XLog.i(TAG, "addVideoView: " + id);
        SurfaceViewRenderImpl surfaceViewRenderer = initRender(id);
        surfaceViewRenderer.setVisibility(View.VISIBLE);
        surfaceViewRenderer.setZOrderMediaOverlay(true);
        // Registration with VideoRenderer is what makes frames for this id reach the view.
        VideoRenderer.getInstance().addRender(id, surfaceViewRenderer);
        return new VideoView(rendererMap.get(id), id);
    }

    @Override
    public void removeVideoView(long id) {
        XLog.i(TAG, "removeVideoView: %s", id);
        // The renderer stays in the map, so a later addVideoView for this id reuses it. Unknown
        // ids are ignored.
        SurfaceViewRenderer sr = rendererMap.get(id);
        if (sr == null) return;
        sr.setVisibility(View.GONE);
        sr.post(sr::clearImage);
    }

    @Override
    public VideoView enterFullView(long id) {
        XLog.i(TAG, "enterFullScreen: " + id);
        // The full-view renderer is created on the first call and reused afterwards.
        SurfaceViewRenderer sr = initRender(FULL_INDEX);
        sr.setZOrderMediaOverlay(true);
        // Frames of user id go to the full-view renderer until exitFullView routes them back.
        fullViewId = id;
        VideoRenderer.getInstance().addRender(id, sr);
        sr.setVisibility(View.VISIBLE);
        return new VideoView(rendererMap.get(FULL_INDEX), id);
    }

    @Override
    public void exitFullView() {
        XLog.i(TAG, "exitFullScreen");
        // enterFullView must have run first, because the FULL_INDEX renderer is used here without
        // a null check. Example: after enterFullView(42), registrations for -1 and 42 are deleted,
        // 42 is re-registered with its own renderer if it has one, and fullViewId returns to -1.
        SurfaceViewRenderImpl sr = rendererMap.get(FULL_INDEX);
        sr.setZOrderMediaOverlay(false);
        sr.post(sr::clearImage);
        VideoRenderer.getInstance().deleteRender(FULL_INDEX);
        VideoRenderer.getInstance().deleteRender(fullViewId);
        SurfaceViewRenderImpl userView = rendererMap.get(fullViewId);
        // The FULL_INDEX check skips re-registration when no user is in full view.
        if (fullViewId != FULL_INDEX && userView != null) {
            VideoRenderer.getInstance().addRender(fullViewId, userView);
        }
        fullViewId = FULL_INDEX;
        rendererMap.get(FULL_INDEX).setVisibility(View.GONE);
    }

    @Override
    public void pauseVideoView(long id) {
        XLog.i(TAG, "pausePreview " + id);
        // Unknown ids are ignored. The renderer stays stored, so resumeVideoView can re-register
        // it.
        SurfaceViewRenderImpl videoRendererGui = rendererMap.get(id);
        if (videoRendererGui != null) {
            videoRendererGui.setVisibility(View.GONE);
            VideoRenderer.getInstance().deleteRender(id);
        }
    }

    @Override
    public void resumeVideoView(long id) {
        XLog.i(TAG, "resumePreview " + id);
        SurfaceViewRenderImpl videoRendererGui = rendererMap.get(id);
        if (videoRendererGui != null) {
            videoRendererGui.setVisibility(View.VISIBLE);
            VideoRenderer.getInstance().addRender(id, videoRendererGui);
        }
    }

    @Override
    public void removeAllView() {
        XLog.i(TAG, "removeAllView");
        // An exception from one release ends the loop, but the VideoRenderer registrations and the
        // map are still cleared afterwards.
        try {
            int size = rendererMap.size();
            for (int i = 0; i < size; i++) {
                long keyAt = rendererMap.keyAt(i);
                SurfaceViewRenderImpl surfaceViewRenderer = rendererMap.get(keyAt);
                surfaceViewRenderer.release();
            }
        } catch (Exception e) {
            XLog.e(TAG, "removeAllView error %s", e.getMessage());
        }
        VideoRenderer.getInstance().deleteAllRender();
        rendererMap.clear();
    }

    @Override
    public void pauseAllView() {
        XLog.i(TAG, "pauseAllView");
        isPaused = true;
        // Registrations are dropped for every stored key, FULL_INDEX included, but view visibility
        // is left unchanged.
        for (int i = 0; i < rendererMap.size(); i++) {
            long keyAt = rendererMap.keyAt(i);
            VideoRenderer.getInstance().deleteRender(keyAt);
        }
    }

    @Override
    public void resumeAllView() {
        XLog.i(TAG, "resumePreview");
        // Does nothing unless pauseAllView ran first. Each renderer, the full-view one included,
        // is registered under its own map key.
        if (!isPaused) return;
        for (int i = 0; i < rendererMap.size(); i++) {
            long keyAt = rendererMap.keyAt(i);
            SurfaceViewRenderImpl videoRendererGui = rendererMap.get(keyAt);
            VideoRenderer.getInstance().addRender(keyAt, videoRendererGui);
        }
    }
}
