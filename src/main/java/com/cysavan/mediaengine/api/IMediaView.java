/*
 * Declares management of video views keyed by play URL: adding, removing, pausing and resuming
 * single or all views, plus entering and leaving a full view.
 */
package com.cysavan.mediaengine.api;

import com.cysavan.mediaengine.entity.MediaView;

public interface IMediaView {

    void init();

    MediaView addVideoView(String playUrl);

    MediaView enterFullView(String playUrl);

    void exitFullView();

    void pauseAllView();

    void resumeAllView();

    void resumeVideoView(String playUrl) throws Exception;

    void pauseVideoView(String playUrl) throws Exception;

    void removeVideoView(String playUrl);

    void removeAllView();


}
