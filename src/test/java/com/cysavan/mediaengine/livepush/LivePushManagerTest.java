/*
 * Robolectric tests of pushing a stream through the LivePushManager singleton. The startPush
 * helper repeats the push screen's set-up, registers a listener that records start, heartbeat and
 * stop calls as strings, and expects startPush to return 1 whatever the URL. With an rtmp URL the
 * push starts, reports once and stops, giving three events in order. With an http URL nothing
 * starts, report fails and no event is recorded. tearDown destroys the shared manager after each
 * test.
 */
package com.cysavan.mediaengine.livepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.LivePushMediaConfig;
import com.cysavan.mediaengine.entity.RtmpUrlData;
import com.cysavan.mediaengine.livepush.callback.LeiaPushOperationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePushManagerTest {
    /**
     * JUnit makes a new test object per test, so events and listener start fresh each time, while
     * manager is always the same singleton.
     */
    private final List<String> events = new ArrayList<>();
    private final LeiaPushOperationListener listener = new LeiaPushOperationListener() {
        @Override
        public void startPushStream(String userId, String streamId) {
            events.add("started " + userId + " " + streamId);
        }

        @Override
        public void sendPushStreamBeatHeart(String userId, String streamId) {
            events.add("beat " + userId + " " + streamId);
        }

        @Override
        public void stopPushStream(String userId, String streamId) {
            events.add("stopped " + userId + " " + streamId);
        }
    };
    private final LivePushManager manager = LivePushManager.getInstance();

    // The steps LivePushActivity takes: initPushManager, setMediaConfig, initSurfaceView, initListener, then the
    // RTMP data broadcast and startPush.
    private void startPush(String url) {
        Context context = RuntimeEnvironment.getApplication();
        EngineConfigInfo configInfo = new EngineConfigInfo(2);
        configInfo.setAppSecret("");
        manager.init(context, configInfo);
        manager.setLivePusherMediaConfig(new LivePushMediaConfig());
        // The same view is given to the manager and set as the engine's local video.
        View view = manager.CreateRendererView(context, false);
        assertNotNull(view);
        manager.setSurfaceView(view);
        manager.getLivePushEngine().setupLocalVideo(view);
        manager.getLivePushEngine().setLeiaPushOperationListener(listener);
        RtmpUrlData rtmpData = new RtmpUrlData();
        rtmpData.UserID = "1001";
        rtmpData.StreamID = "s-7";
        rtmpData.RtmpURL = url;
        manager.setRtmpData(rtmpData);

        assertFalse(manager.isInPush());
        // Set before startPush; both tests expect it cleared once the looper has idled, whether or
        // not the push connected.
        manager.setStartPushing(true);
        // 1 is expected for both URLs, so a bad URL only shows later, in isInPush and the events.
        assertEquals(1, manager.startPush());
        // Lets work posted to the main looper finish before the callers check state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, on the one shared manager.
        manager.destroy(false);
    }

    @Test
    public void pushConnectsReportsAndStops() {
        startPush("rtmp://localhost/live/s-7");
        assertTrue(manager.isInPush());
        assertFalse(manager.isStartPushing());
        // report is expected to succeed only while pushing, and it produces the single "beat"
        // event.
        assertTrue(manager.report());

        manager.stopPush(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isInPush());
        assertFalse(manager.report());
        // Exactly one heartbeat, from the one report call, between start and stop.
        assertEquals(Arrays.asList("started 1001 s-7", "beat 1001 s-7", "stopped 1001 s-7"), events);
    }

    @Test
    public void badUrlFailsWithoutStarting() {
        // An http scheme instead of rtmp; startPush still returns 1, and the test then expects no
        // push.
        startPush("http://localhost/s-7");
        assertFalse(manager.isInPush());
        assertFalse(manager.isStartPushing());
        assertFalse(manager.report());
        assertTrue(events.isEmpty());
    }
}
