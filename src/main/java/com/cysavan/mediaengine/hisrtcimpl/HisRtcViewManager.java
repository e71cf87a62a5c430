/*
 * Keeps one Android view per video user in a map keyed by user id, plus one shared full-screen
 * view under the fixed key "0". Remote users' video is bound to those views through the RTC engine
 * from HisRtcHelper. The local user is recognised by equality with the id given to the
 * constructor; it gets a HisRtcLocalRenderView and no engine calls. Every other id is parsed as an
 * integer uid: it is unmuted and bound with a VideoCanvas when shown, muted when paused, and bound
 * to a null view when removed. init() must run before any other method, since it creates the map.
 */
package com.cysavan.mediaengine.hisrtcimpl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miriren.common.utils.XLog;
import com.cysavan.cctalk.cloudrtc.CloudRtcService;
import com.cysavan.cctalk.video.VideoCanvas;
import com.cysavan.mediaengine.api.IMediaView;
import com.cysavan.mediaengine.entity.MediaView;

import java.util.HashMap;
import java.util.Map;

public class HisRtcViewManager implements IMediaView {

    private static final String TAG = "HisRtcViewManager";

    /**
     * 全屏时固定index为0
     */
    private static final String FULL_INDEX = "0";

    private final Context mContext;
    private final String mUserId;
    /**
     * Holds the user currently in the full-screen view, with "0" meaning none; exitFullView reads
     * it to rebind that user and then resets it to "0".
     */
    private String mFullUserId = FULL_INDEX;
    /**
     * Null until init() runs, so any other method called first throws NullPointerException. Keys
     * are user ids, plus "0" for the full-screen view.
     */
    private Map<String, View> rendererMap;

    public HisRtcViewManager(Context context, String userId) {
        mContext = context;
        mUserId = userId;
    }

    /**
     * Returns the view stored under index, creating and storing one only when none exists: a
     * HisRtcLocalRenderView when isMyself is set, otherwise an engine-created renderer. The view
     * is made VISIBLE in both cases, so a caller gets a shown view even if it had been paused.
     */
    private View initRender(final String index, boolean isMyself) {
        View view = rendererMap.get(index);
        if (view == null) {
            XLog.i(TAG, "create HisRtcRenderSurfaceView " + index + " isMyself: " + isMyself);
            if(isMyself){
                view = new HisRtcLocalRenderView(mContext);
            }else{
                view = CloudRtcService.CreateRendererView(mContext, false);
            }
            view.setTag("" + index);
            rendererMap.put(index, view);
        }
        view.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public MediaView addVideoView(String userId) {
        XLog.i(TAG, "addVideoView: %s", userId);
        // Dropping the entry first makes initRender always create a fresh view for this user, even
        // if one was already shown.
        rendererMap.remove(userId);
        View view = initRender(userId, userId.equals(mUserId));
        // removeAllViews clears every child of that parent, not only this view.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        // Remote ids must be numeric: Integer.parseInt turns "1234" into uid 1234 and throws
        // NumberFormatException for anything else. The stream is unmuted before the canvas is
        // bound, which reverses an earlier pauseVideoView.
        if (!userId.equals(mUserId)) {
            HisRtcHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), false);
            HisRtcHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(view, 1, Integer.parseInt(userId)));

        }

        return new MediaView(view, userId);
    }

    @Override
    public MediaView enterFullView(String userId) {
        XLog.i(TAG, "enterFullView: %s", userId);
        mFullUserId = userId;
        // Every user shares the key "0", so a second call reuses the existing full-screen view
        // rather than creating one; isMyself only matters when the view is first created.
        View view = initRender(FULL_INDEX, userId.equals(mUserId));
        view.setVisibility(View.VISIBLE);

        if (!userId.equals(mUserId)) {
            HisRtcHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), false);
            // The canvas is bound to userId. exitFullView binds that user back to their own view.
            HisRtcHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(view, 1, Integer.parseInt(userId)));
        }

        return new MediaView(view, userId);
    }

    @Override
    public void exitFullView() {
        XLog.i(TAG, "exitFullView");
        View simpleRender = rendererMap.get(FULL_INDEX);
        if (simpleRender != null) {
            simpleRender.setVisibility(View.GONE);
            // With the "0" entry gone, the next enterFullView creates a new full-screen view.
            rendererMap.remove(FULL_INDEX);
            // Only remote renderers were bound through setupRemoteVideo, so only their user is bound
            // back to their own view (unbound if they have none).
            if (!(simpleRender instanceof HisRtcLocalRenderView)) {
                HisRtcHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(rendererMap.get(mFullUserId), 1, Integer.parseInt(mFullUserId)));
            }
        }
        // Reset even when there was no full-screen view, so a repeated call only logs and resets
        // again.
        mFullUserId = FULL_INDEX;
    }

    @Override
    public void init() {
        rendererMap = new HashMap<>();
    }

    @Override
    public void pauseAllView() {
        // Visits every key, including "0" for the full-screen view, which pauseVideoView treats as
        // remote uid 0 unless the local id is "0". The map is only read during the loop, so
        // iterating its keySet is not disturbed.
        for (String uid : rendererMap.keySet()) {
            pauseVideoView(uid);
        }
    }

    @Override
    public void pauseVideoView(String userId) {
        XLog.i(TAG, "pauseVideoView: %s", userId);
        View surfaceView = rendererMap.get(userId);
        // Skipping views that are already GONE keeps repeated pauses from muting again; a missing
        // view only logs.
        if (surfaceView == null || surfaceView.getVisibility() == View.GONE) {
            XLog.e(TAG, "pauseVideoView surfaceView Render null");
            return;
        }
        surfaceView.setVisibility(View.GONE);
        if (!userId.equals(mUserId)) {
            HisRtcHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), true);
        }
    }

    @Override
    public void removeAllView() {
        XLog.i(TAG, "removeAllView");
        // Only empties the map: views stay in their parents, remote canvases stay bound and
        // mFullUserId keeps its value.
        rendererMap.clear();
    }

    @Override
    public void removeVideoView(String userId) {
        XLog.i(TAG, "removeVideoView: %s", userId);
        View simpleRenderView = rendererMap.get(userId);
        if (simpleRenderView != null) {
            if (simpleRenderView.getParent() != null) {
                ((ViewGroup) simpleRenderView.getParent()).removeAllViews();
            }
            rendererMap.remove(userId);
            if (!userId.equals(mUserId)) {
                // Remote users are bound to a null view once their own view is dropped; the local
                // view needs no engine call.
                HisRtcHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(null, 1, Integer.parseInt(userId)));
            }
        }
    }

    @Override
    public void resumeAllView() {
        for (String uid : rendererMap.keySet()) {
            resumeVideoView(uid);
        }
    }

    @Override
    public void resumeVideoView(String userId) {
        XLog.i(TAG, "resumeVideoView id=%s,my id=%s", userId, mUserId);
        View surfaceView = rendererMap.get(userId);
        // Views that are already VISIBLE are skipped, so a view just created by initRender is not
        // bound a second time here.
        if (surfaceView == null || surfaceView.getVisibility() == View.VISIBLE) {
            XLog.e(TAG, "resumeVideoView surfaceView Render null");
            return;
        }
        // The stream is unmuted and rebound before the view is made visible again.
        if (!userId.equals(mUserId)) {
            HisRtcHelper.getInstance().getRtcEngine().muteRemoteVideoStream(Integer.parseInt(userId), false);
            HisRtcHelper.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceView, 1, Integer.parseInt(userId)));
        }
        surfaceView.setVisibility(View.VISIBLE);
    }
}
