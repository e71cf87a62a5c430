package com.cysavan.mediaengine;

import com.cysavan.mediaengine.api.IMediaView;
import com.cysavan.mediaengine.entity.MediaView;

/**
 * Process-wide holder of the view manager of the current media engine and of which user, if any,
 * is shown full screen.
 */
public class MediaViewHolder {

    private IMediaView mediaView;
    private String fullScreenId;

    private MediaViewHolder() {
    }

    /**
     * The nested class is loaded on the first getInstance, and class initialisation makes creating
     * the instance thread-safe.
     */
    private static class SingletonHolder {
        static final MediaViewHolder INSTANCE = new MediaViewHolder();
    }

    public static MediaViewHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public IMediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(IMediaView mediaView) {
        this.mediaView = mediaView;
    }

    public boolean isInFullScreen() {
        // A null id means no full screen, so entering with a null id leaves this false.
        return fullScreenId != null;
    }

    public String getFullScreenId() {
        return fullScreenId;
    }

    public MediaView enterFullScreen(String userId) {
        fullScreenId = userId;
        // Needs setMediaView first, or this throws NullPointerException.
        return mediaView.enterFullView(userId);
    }

    public void exitFullScreen() {
        if (fullScreenId != null) {
            fullScreenId = null;
            mediaView.exitFullView();
        }
    }

    /**
     * Leaving the channel drops every view and the full screen state.
     */
    public void leaveChannel() {
        // exitFullView is not called; removeAllView drops the full view with the rest.
        fullScreenId = null;
        if (mediaView != null) {
            mediaView.removeAllView();
        }
    }
}
