/*
 * Keeps one SurfaceView per user id in a map and binds remote users' views to the RTC engine so
 * their streams render there. The local user gets a local render view that is never bound to the
 * engine. init must run first because it creates the map. A full-screen view is kept under the key
 * "0", and mFullUserId records whose video it shows, so exitFullView can bind that user back to
 * their own tile. Pause and resume hide or show views and unbind or rebind the remote stream. Each
 * step is skipped when the view is already in the target state.
 */
package com.cysavan.mediaengine.leiartcimpl;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.IMediaView;
import com.cysavan.mediaengine.entity.MediaView;

import java.util.HashMap;
import java.util.Map;

import org.leiartc.LeiaRtcEngine;
import org.leiartc.SurfaceViewRenderer;
import org.leiartc.VideoCanvas;

public class LeiaRtcViewManager implements IMediaView {

    private static final String TAG = "LeiaViewManager";
    /**
     * Map key for the full-screen view, and the value of mFullUserId while no one is in full view.
     */
    private static final String FULL_INDEX = "0";
    private Context mContext;
    private String mUserId;
    private String mFullUserId = FULL_INDEX;
    private Map<String, SurfaceView> rendererMap;

    public LeiaRtcViewManager(Context context, String userId) {
        this.mContext = context;
        this.mUserId = userId;
    }

    @Override
    public void init() {
        rendererMap = new HashMap<>();
    }

    /**
     * Returns the cached view for the key or creates one: a LeiaRtcLocalRenderView for the local
     * user, an engine renderer view otherwise. In both cases the view is raised as a media overlay
     * and made visible.
     */
    private SurfaceView initRender(String userId, boolean isSelf) {
        SurfaceView renderView = rendererMap.get(userId);
        if (renderView == null) {
            XLog.i(TAG, "create LeiaRenderSurfaceView " + userId + " isMyself: " + isSelf);
            if (isSelf) {
                renderView = new LeiaRtcLocalRenderView(mContext);
            } else {
                // 创建 Renderer
                renderView = LeiaRtcEngine.CreateRendererView(mContext);
            }
            rendererMap.put(userId, renderView);
        }
        // 设置为上层
        renderView.setZOrderMediaOverlay(true);
        renderView.setVisibility(View.VISIBLE);
        return renderView;
    }

    @Override
    public MediaView addVideoView(String userId) {
        XLog.i(TAG, "addVideoView: %s", userId);
        SurfaceView renderView = initRender(userId, userId.equals(mUserId));
        // Detaching the view lets the caller add it to a new container. removeAllViews also
        // empties the old container of any other children.
        if (renderView.getParent() != null) {
            ((ViewGroup) renderView.getParent()).removeAllViews();
        }
        if (!userId.equals(mUserId)) {
            // Remote ids must be numeric strings, since parseInt throws NumberFormatException
            // otherwise, here and in every other engine call.
            LeiaRtcHelper.getInstance().getRtcEngine()
                    .setupRemoteVideo(new VideoCanvas(renderView, 2, Integer.parseInt(userId)));
        }
        return new MediaView(renderView, userId);
    }

    @Override
    public MediaView enterFullView(String userId) {
        XLog.i(TAG, "enterFullView: %s", userId);
        mFullUserId = userId;
        // The full view has its own map entry, so the user's normal tile keeps its view; the local
        // user still gets a local render view.
        SurfaceView renderView = initRender(FULL_INDEX, userId.equals(mUserId));
        renderView.setZOrderMediaOverlay(true);
        renderView.setVisibility(View.VISIBLE);
        if (!userId.equals(mUserId)) {
            // The remote stream is unmuted before it is bound to the full view.
            LeiaRtcHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), false);
            LeiaRtcHelper.getInstance().getRtcEngine()
                    .setupRemoteVideo(new VideoCanvas(renderView, 2, Integer.parseInt(userId)));
        }
        return new MediaView(renderView, userId);
    }

    @Override
    public void exitFullView() {

        XLog.i(TAG, "exitFullView");
        SurfaceView renderView = rendererMap.get(FULL_INDEX);
        if (renderView != null) {
            renderView.setZOrderMediaOverlay(false);
            renderView.setVisibility(View.GONE);
            rendererMap.remove(FULL_INDEX);
        }
        // The remote user shown is bound back to their own view (unbound if they have none). Also
        // runs when no full view exists (null is not an instance), sending an unbind request for id 0.
        if (!(renderView instanceof LeiaRtcLocalRenderView)) {
            LeiaRtcHelper.getInstance().getRtcEngine()
                    .setupRemoteVideo(new VideoCanvas(rendererMap.get(mFullUserId), 2, Integer.parseInt(mFullUserId)));
        }
        // Reset to the no-full-view value.
        mFullUserId = FULL_INDEX;
    }

    @Override
    public void removeAllView() {

        XLog.i(TAG, "removeAllView");
        // Only engine renderer views are released; local render views are simply dropped from the
        // map, and no view is detached from its parent.
        for (String key : rendererMap.keySet()) {
            SurfaceView leiaView = rendererMap.get(key);
            if (leiaView instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) leiaView).release();
            }
        }
        rendererMap.clear();
    }

    @Override
    public void removeVideoView(String userId) {
        XLog.i(TAG, "removeVideoView: %s", userId);
        SurfaceView renderView = rendererMap.get(userId);
        // Unknown ids are ignored, so nothing is unbound for a user without a view.
        if (renderView != null) {
            if (renderView.getParent() != null) {
                ((ViewGroup) renderView.getParent()).removeAllViews();
            }
            rendererMap.remove(userId);
            if (!userId.equals(mUserId)) {
                LeiaRtcHelper.getInstance().getRtcEngine()
                        .setupRemoteVideo(new VideoCanvas(null, 2, Integer.parseInt(userId)));
            }
        }
    }

    @Override
    public void pauseAllView() {
        // The full-view entry is visited too, and its key "0" is handled as user id 0 unless the
        // local id is "0".
        for (String key : rendererMap.keySet()) {
            pauseVideoView(key);
        }

    }

    @Override
    public void pauseVideoView(String userId) {
        XLog.i(TAG, "pauseVideoView: %s", userId);
        SurfaceView renderView = rendererMap.get(userId);
        // The GONE check makes a repeated pause a no-op, so the stream is not unbound twice.
        if (renderView != null && renderView.getVisibility() != View.GONE) {
            renderView.setVisibility(View.GONE);
            if (!userId.equals(mUserId)) {
                LeiaRtcHelper.getInstance().getRtcEngine()
                        .setupRemoteVideo(new VideoCanvas(null, 2, Integer.parseInt(userId)));
            }
        }

    }

    @Override
    public void resumeAllView() {
        for (String key : rendererMap.keySet()) {
            resumeVideoView(key);
        }
    }

    @Override
    public void resumeVideoView(String userId) {
        XLog.i(TAG, "resumeVideoView id=%s,my userId=%s", userId, mUserId);
        SurfaceView renderView = rendererMap.get(userId);
        // Runs only for hidden views: unmute, rebind to the same view, then show it.
        if (renderView != null && renderView.getVisibility() != View.VISIBLE) {
            if (!userId.equals(mUserId)) {
                LeiaRtcHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), false);
                LeiaRtcHelper.getInstance().getRtcEngine()
                        .setupRemoteVideo(new VideoCanvas(renderView, 2, Integer.parseInt(userId)));
            }
            renderView.setVisibility(View.VISIBLE);

        }
    }

}
