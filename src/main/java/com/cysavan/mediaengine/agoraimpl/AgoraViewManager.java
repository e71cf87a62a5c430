/*
 * Manages a call's Agora render views for the media-view interface. init() must run first, as it
 * creates the map every other method reads. bindRemote() binds remote views to the engine by uid
 * and mutes or unmutes that user's video; the local user's view is never bound. The full-screen
 * view borrows a remote user's stream, and exitFullView() hands it back to that user's own view.
 */
package com.cysavan.mediaengine.agoraimpl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.IMediaView;
import com.cysavan.mediaengine.entity.MediaView;

import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Keeps one render view per user id in rendererMap, and the full-screen view under FULL_INDEX.
 * The local user gets an AgoraLocalRenderView, remote users an engine renderer bound to their uid.
 */
public class AgoraViewManager implements IMediaView {

    private static final String TAG = "AgoraViewManager";
    /**
     * Shares the map with user ids; pause and resume treat it like the local user and only change
     * its visibility.
     */
    private static final String FULL_INDEX = "0";

    private final Context mContext;
    private final String mUserId;
    private Map<String, View> rendererMap;
    private String fullUserId;

    public AgoraViewManager(Context context, String userId) {
        mContext = context;
        mUserId = userId;
    }

    private View initRender(String index, boolean isMyself) {
        // Reuses a view already under this index, so only the first call decides whether it is
        // local or remote.
        View view = rendererMap.get(index);
        if (view == null) {
            XLog.i(TAG, "create AgoraRenderView " + index + " isMyself: " + isMyself);
            view = isMyself ? new AgoraLocalRenderView(mContext) : RtcEngine.CreateRendererView(mContext);
            view.setTag(index);
            rendererMap.put(index, view);
        }
        view.setVisibility(View.VISIBLE);
        return view;
    }

    private void bindRemote(View view, String userId) {
        RtcEngine engine = AgoraHelper.getInstance().getRtcEngine();
        // userId must be a decimal int, or parseInt throws. A null view mutes the stream and
        // clears its canvas; any other view unmutes it and renders it cropped to fill.
        engine.muteRemoteVideoStream(Integer.parseInt(userId), view == null);
        engine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(userId)));
    }

    @Override
    public void init() {
        rendererMap = new HashMap<>();
    }

    @Override
    public MediaView addVideoView(String userId) {
        XLog.i(TAG, "addVideoView: %s", userId);
        // Dropping the old entry first makes initRender always build a new view for this user.
        rendererMap.remove(userId);
        View view = initRender(userId, userId.equals(mUserId));
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (!userId.equals(mUserId)) {
            bindRemote(view, userId);
        }
        return new MediaView(view, userId);
    }

    @Override
    public MediaView enterFullView(String userId) {
        XLog.i(TAG, "enterFullView: %s", userId);
        // One full-screen view serves any user; binding it to a remote uid moves that user's
        // stream off the small view.
        View view = initRender(FULL_INDEX, userId.equals(mUserId));
        if (!userId.equals(mUserId)) {
            fullUserId = userId;
            bindRemote(view, userId);
        }
        return new MediaView(view, userId);
    }

    @Override
    public void exitFullView() {
        XLog.i(TAG, "exitFullView");
        // For full screen of user 42, the full view is hidden and forgotten, and 42's own view, if
        // still kept, gets the stream back.
        View fullView = rendererMap.remove(FULL_INDEX);
        if (fullView != null) {
            fullView.setVisibility(View.GONE);
            View own = fullUserId == null ? null : rendererMap.get(fullUserId);
            if (own != null) {
                bindRemote(own, fullUserId);
            }
            fullUserId = null;
        }
    }

    @Override
    public void pauseAllView() {
        for (String uid : rendererMap.keySet()) {
            pauseVideoView(uid);
        }
    }

    @Override
    public void resumeAllView() {
        for (String uid : rendererMap.keySet()) {
            resumeVideoView(uid);
        }
    }

    @Override
    public void pauseVideoView(String userId) {
        View view = rendererMap.get(userId);
        // Unknown ids and views already hidden are skipped, so repeated pauses don't mute twice.
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }
        view.setVisibility(View.GONE);
        if (!userId.equals(mUserId) && !userId.equals(FULL_INDEX)) {
            // Stops receiving that remote user's video while the view is hidden.
            AgoraHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), true);
        }
    }

    @Override
    public void resumeVideoView(String userId) {
        View view = rendererMap.get(userId);
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        // Rebinding unmutes the stream and points it at this view again before it shows.
        if (!userId.equals(mUserId) && !userId.equals(FULL_INDEX)) {
            bindRemote(view, userId);
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeVideoView(String userId) {
        XLog.i(TAG, "removeVideoView: %s", userId);
        View view = rendererMap.remove(userId);
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (!userId.equals(mUserId)) {
                // A null view mutes the user and unbinds their canvas.
                bindRemote(null, userId);
            }
        }
    }

    @Override
    public void removeAllView() {
        // Only forgets the views and the full-screen user; it neither detaches views nor calls the
        // engine.
        rendererMap.clear();
        fullUserId = null;
    }
}
