/*
 * Shared check that drives one media engine through a call channel. It points the config at a
 * single localhost server with log and root paths in the app's files dir, registers engine and
 * context with the MediaEngineHolder singleton, sets a 640x360, 15 fps media config and has a
 * RemotePeer join room-7 as user 2002 first. Entering through the holder must report the join,
 * then the peer. After the peer leaves and the holder leaves, the engine must be out of the room
 * and the peer must have seen itself join, then user 1001; the holder is destroyed last.
 */
package com.cysavan.mediaengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.stubs.rtc.RemotePeer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The call-channel round trip the engine tests share: the engine joins a room through MediaEngineHolder, sees a
 * remote member that is already there, sees it leave, and leaves; the member sees the engine's user join.
 */
public final class ChannelRoundTrip {
    private ChannelRoundTrip() {
    }

    public static void check(IMediaEngine engine, EngineConfigInfo config, int quality) {
        // Callbacks append plain strings so that the order can be checked with a single list
        // comparison.
        List<String> events = new ArrayList<>();
        IMediaEngine.ChannelStatusListener listener = new IMediaEngine.ChannelStatusListener() {
            @Override
            public void onJoinChannelSuccess() {
                events.add("joined");
            }

            @Override
            public void onUserJoined(String userId) {
                events.add("user joined " + userId);
            }

            @Override
            public void onUserOffline(String userId) {
                events.add("user left " + userId);
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // Count and list are set together, each naming one server.
        config.setServerAddressCount(1);
        config.setServerAddressList(Collections.singletonList("localhost"));
        config.setLogPath(context.getFilesDir() + "/rtc.log");
        config.setRootPath(context.getFilesDir().getPath());
        MediaEngineHolder holder = MediaEngineHolder.getInstance();
        // Engine and context must be in the holder before enterChannel, which works through it.
        holder.setMediaEngine(engine);
        holder.setContext(context);
        engine.init(config);
        MediaConfig mediaConfig = new MediaConfig();
        mediaConfig.setWidth(640);
        mediaConfig.setHeight(360);
        mediaConfig.setFps(15);
        engine.setMediaConfig(mediaConfig);
        // The peer joins before the engine, so the engine must report a member already in the
        // room, not only one arriving later.
        RemotePeer peer = RemotePeer.join("room-7", 2002);

        holder.enterChannel("1001", "room-7", quality, false, context.getFilesDir().getPath(), listener, null, null);
        // Runs work posted to the main looper so the callbacks have landed before events are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("joined", "user joined 2002"), events);
        assertTrue(engine.isInChannel("room-7"));

        // The peer leaves before the holder does, so "user left 2002" comes third, at index 2.
        peer.leave();
        holder.leaveChannel(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user left 2002", events.get(2));
        assertFalse(engine.isInChannel("room-7"));
        // Only the peer's first two events are compared; anything it records later is not checked.
        assertEquals(Arrays.asList("joined 2002", "user joined 1001"), peer.events.subList(0, 2));
        // Runs only when every assertion above has passed; a failure skips it.
        holder.destroy();
    }
}
