/*
 * Stand-in for the RTMP server that live pushes go to (behind libmiriren_media-jni): streams by path, each counting
 * the video frames it was sent and keeping the last one; a player of a stream's address finds it while it is published.
 */
package com.cysavan.stubs.rtc;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public final class RtmpServer {

    /** A published stream, as a player sees it. */
    public static final class Stream {
        public int frames;
        public byte[] lastFrame;
        public int width;
        public int height;
    }

    private static final Map<String, Stream> streams = new HashMap<>();

    private RtmpServer() {
    }

    private static String path(String url) {
        return URI.create(url).getPath();
    }

    static synchronized void publish(String url) {
        streams.put(path(url), new Stream());
    }

    static synchronized void unpublish(String url) {
        streams.remove(path(url));
    }

    static synchronized void receive(String url, byte[] frame, int width, int height) {
        Stream stream = streams.get(path(url));
        if (stream != null) {
            stream.frames++;
            stream.lastFrame = frame;
            stream.width = width;
            stream.height = height;
        }
    }

    /** What a player of the address finds: the stream, or null when nothing is published there. */
    public static synchronized Stream play(String url) {
        return streams.get(path(url));
    }
}
