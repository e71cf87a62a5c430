/*
 * Runs the shared channel round trip against HisRtcMediaEngine, with a config built as
 * EngineConfigInfo(2), an app key and an app secret, and a quality argument of 1280.
 */
package com.cysavan.mediaengine.hisrtcimpl;

import android.content.Context;

import com.cysavan.mediaengine.ChannelRoundTrip;
import com.cysavan.mediaengine.entity.EngineConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HisRtcMediaEngineTest {

    @Test
    public void joinsAndLeavesTheCallChannel() {
        Context context = RuntimeEnvironment.getApplication();
        EngineConfigInfo config = new EngineConfigInfo(2);
        config.setAppKey("key");
        config.setAppSecret("secret");
        // The round trip also sets the servers, paths and media size before joining.
        ChannelRoundTrip.check(new HisRtcMediaEngine(context), config, 1280);
    }
}
