/*
 * Runs the shared channel round trip against AgoraMediaEngine, with a config built as
 * EngineConfigInfo(1), only an app key set, and a quality argument of 1.
 */
package com.cysavan.mediaengine.agoraimpl;

import android.content.Context;

import com.cysavan.mediaengine.ChannelRoundTrip;
import com.cysavan.mediaengine.entity.EngineConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgoraMediaEngineTest {

    @Test
    public void joinsAndLeavesTheCallChannel() {
        Context context = RuntimeEnvironment.getApplication();
        // Servers and paths are left to ChannelRoundTrip, which fills them in.
        EngineConfigInfo config = new EngineConfigInfo(1);
        config.setAppKey("agora-app-id");
        ChannelRoundTrip.check(new AgoraMediaEngine(context), config, 1);
    }
}
