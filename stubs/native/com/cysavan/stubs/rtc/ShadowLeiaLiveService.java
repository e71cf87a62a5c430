/*
 * Stand-in for the native live media engine (libmiriren_media-jni over libijkffmpeg) behind LeiaLiveService and
 * the RTMP server it pushes to (RtmpServer). A push connects when its URL names an rtmp(s) server and stream; while the
 * preview runs, the engine asks the registered VideoFrameObserver for a frame at the profile's rate, renders what it is
 * given as the local view (uid 0) and, while pushing, sends it to the stream. Events reach the LeiaLiveHandler
 * asynchronously, on the main looper.
 */
package com.cysavan.stubs.rtc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cysavan.cctalk.live.LeiaLiveHandler;
import com.cysavan.cctalk.live.LeiaLiveService;
import com.cysavan.cctalk.video.VideoFrame;
import com.cysavan.cctalk.video.VideoFrameObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Robolectric shadow of LeiaLiveService driven from the main looper. Starting the preview posts a
 * capture task every 66 ms. While video is enabled, that task asks the registered observer for a
 * frame at the profile's size, renders it as uid 0 and, while pushing, hands it to RtmpServer for
 * each added URL. nativeStartMedia posts one connect event per added media; a connect succeeds
 * only for an rtmp or rtmps URL with a host and at least two path segments. Stopping media or
 * releasing the service unpublishes the URLs while pushing.
 */
@Implements(LeiaLiveService.class)
public class ShadowLeiaLiveService {
    public static final int ERR_NO_MEDIA = -2;
    public static final int ERR_BAD_URL = -7;
    private static final long FRAME_INTERVAL_MS = 66;

    private final Handler events = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> media = new LinkedHashMap<>();
    private final long createdAt = SystemClock.elapsedRealtime();
    private LeiaLiveHandler handler;
    private VideoFrameObserver observer;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean pushing;
    private boolean firstLocalFrame;
    private int width = 640;
    private int height = 360;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (!previewing) {
                return;
            }
            if (videoEnabled && observer != null) {
                VideoFrame frame = observer.onCaptureVideoFrame(width, height, 0);
                if (frame != null && frame.useFrame && frame.data != null) {
                    if (!firstLocalFrame) {
                        firstLocalFrame = true;
                        handler.onFirstLocalVideoFrame(frame.width, frame.height, elapsed());
                    }
                    observer.onRenderVideoFrame(0, frame.data, frame.width, frame.height, frame.rotation);
                    if (pushing) {
                        for (String url : media.values()) {
                            RtmpServer.receive(url, frame.data, frame.width, frame.height);
                        }
                    }
                }
            }
            events.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - createdAt);
    }

    @Implementation
    protected long nativeInit(Context context, String name, boolean enableVideoPreview, LeiaLiveHandler handler) {
        if (handler == null) {
            return 0L;
        }
        this.handler = handler;
        return System.identityHashCode(this) | 1L;
    }

    @Implementation
    protected void nativeRelease(long service) {
        if (pushing) {
            media.values().forEach(RtmpServer::unpublish);
        }
        previewing = false;
        pushing = false;
        events.removeCallbacksAndMessages(null);
    }

    @Implementation
    protected static String nativeGetVersion() {
        return "live-media-stand-in 1.0";
    }

    @Implementation
    protected int nativeEnableVideo(long service, boolean enabled) {
        videoEnabled = enabled;
        return 0;
    }

    @Implementation
    protected int nativeRegisterVideoFrameObserver(long service, VideoFrameObserver observer, boolean render) {
        this.observer = observer;
        return 0;
    }

    @Implementation
    protected int nativeSetVideoProfile(long service, int profile, boolean swappedWidthAndHeight) {
        int h = profile >= 60 ? 1080 : profile >= 50 ? 720 : profile >= 40 ? 480 : 360;
        int w = h * 16 / 9;
        width = swappedWidthAndHeight ? h : w;
        height = swappedWidthAndHeight ? w : h;
        return 0;
    }

    @Implementation
    protected int nativeStartPreview(long service) {
        if (!previewing) {
            previewing = true;
            events.post(capture);
        }
        return 0;
    }

    @Implementation
    protected int nativeStopPreview(long service) {
        previewing = false;
        events.removeCallbacks(capture);
        return 0;
    }

    @Implementation
    protected long nativeAddMedia(long service, int uid, byte[] bytes, int flag, Object obj, int extraFlag) {
        if (bytes == null || bytes.length == 0) {
            return ERR_BAD_URL;
        }
        media.put(uid, new String(bytes, StandardCharsets.UTF_8));
        return 0;
    }

    @Implementation
    protected int nativeDelMedia(long service, int uid) {
        String url = media.remove(uid);
        if (pushing && url != null) {
            RtmpServer.unpublish(url);
        }
        return 0;
    }

    @Implementation
    protected int nativeStartMedia(long service) {
        if (media.isEmpty()) {
            return ERR_NO_MEDIA;
        }
        long started = SystemClock.elapsedRealtime();
        for (Map.Entry<Integer, String> entry : media.entrySet()) {
            int uid = entry.getKey();
            Uri url = Uri.parse(entry.getValue());
            boolean valid = ("rtmp".equals(url.getScheme()) || "rtmps".equals(url.getScheme()))
                    && url.getHost() != null && !url.getHost().isEmpty() && url.getPathSegments().size() >= 2;
            events.post(() -> {
                handler.onMediaEngineStartCall((int) (SystemClock.elapsedRealtime() - started));
                if (valid) {
                    pushing = true;
                    RtmpServer.publish(entry.getValue());
                    handler.onMediaConnectSuccess(0, uid, elapsed());
                } else {
                    handler.onMediaConnectFailed(ERR_BAD_URL, uid);
                }
            });
        }
        return 0;
    }

    @Implementation
    protected int nativeStopMedia(long service) {
        long started = SystemClock.elapsedRealtime();
        boolean wasPushing = pushing;
        pushing = false;
        if (wasPushing) {
            media.values().forEach(RtmpServer::unpublish);
            events.post(() -> handler.onMediaEngineStopCall((int) (SystemClock.elapsedRealtime() - started)));
        }
        return 0;
    }
}
