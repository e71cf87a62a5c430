/*
 * Checks SettingShared against the application's storage under Robolectric. isFirst answers true
 * once and false after that, and the call resolution starts at 1 and reads back what was set.
 */
package com.cysavan.publiclib.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The first-launch rule CleanApplication writes its defaults by, and a setting read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingSharedTest {

    @Test
    public void firstLaunchIsReportedOnceAndSettingsAreKept() {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(SettingShared.isFirst(context));
        // The first call also records the launch, so the second must give false; the two asserts
        // cannot swap places.
        assertFalse(SettingShared.isFirst(context));

        // Before any write the resolution reads 1.
        assertEquals(1, SettingShared.getCallResolution(context));
        SettingShared.setCallResolution(context, 2);
        assertEquals(2, SettingShared.getCallResolution(context));
    }
}
