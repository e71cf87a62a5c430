/*
 * Drives a VSlamEngine through a stub 320×180 camera fed the same checkerboard frame, then checks
 * that picture-relative mark positions land on preview pixels and that removing one user's mark
 * leaves the other marks in place. The engine must be started with the camera and have processed
 * frames before marks are added, and each change shows in slamInfo only after the next processed
 * frame.
 */
package com.cysavan.mediaengine.vslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;

import com.cysavan.mediaengine.api.AbstractCameraEngine;
import com.cysavan.mediaengine.entity.SlamMarkNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Marks sent with positions relative to the picture land on those pixels of the camera frame, and
 * undo takes back only the last mark of the user who asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VSlamEngineTest {

    /**
     * Builds a circle mark for a user at picture-relative x and y, with the radius fixed at 0.05.
     * The test expects these values to be scaled by the preview size, so 0.25, 0.75 on 320×180
     * gives pixel 80, 135.
     */
    private static SlamMarkNotify circle(String user, float x, float y) {
        SlamMarkNotify notify = new SlamMarkNotify();
        notify.setMarkType(MarkerInfo.MarkType.MARK_CIRCLE.ordinal());
        notify.setControlUserId(user);
        notify.setPosX(x);
        notify.setPosY(y);
        notify.setRadius(0.05f);
        return notify;
    }

    @Test
    public void marksLandOnTheirPixelsAndUndoTakesTheUsersLastMark() {
        Context context = RuntimeEnvironment.getApplication();
        // The stub camera only supplies the preview size, which is set in an instance initializer
        // because the size fields belong to the abstract class. Opening and closing the stub
        // camera return 0.
        AbstractCameraEngine camera = new AbstractCameraEngine() {
            {
                previewWidth = 320;
                previewHeight = 180;
            }

            @Override
            public int openCamera(int resolution, SurfaceTexture surfaceTexture) {
                return 0;
            }

            @Override
            public int closeCamera() {
                return 0;
            }

            @Override
            public String getInfo() {
                return "camera";
            }
        };
        // 320*180*3/2 is 86400 bytes: a full luma plane of 57600 bytes plus half as much again for
        // chroma, which is left at zero.
        byte[] frame = new byte[320 * 180 * 3 / 2];
        for (int i = 0; i < 320 * 180; i++) {
            // Fills the luma plane with a checkerboard of 8-pixel squares. A pixel is 255 when x/8
            // + y/8 is odd and 0 otherwise; for example, i = 8 is x 8, y 0, so it gets 255.
            frame[i] = (byte) ((((i % 320) / 8 + (i / 320) / 8) % 2) * 255);
        }

        VSlamEngine engine = new VSlamEngine(context, context.getFilesDir().getPath());
        assertTrue(engine.startSlam(camera));
        // Two identical frames are processed before the state check, and the test expects tracking
        // by then.
        engine.process(frame, false);
        engine.process(frame, false);
        assertEquals(SlamInfo.SlamState.STATE_TRACKING, engine.slamInfo.state[0]);

        assertTrue(engine.addMarker(circle("u1", 0.5f, 0.5f)));
        assertTrue(engine.addMarker(circle("u1", 0.25f, 0.75f)));
        assertTrue(engine.addMarker(circle("u2", 0.75f, 0.25f)));
        // A frame is processed so the added marks appear in slamInfo in the order they were added.
        // Index 1 is u1's second mark: 0.25·320 = 80 and 0.75·180 = 135.
        engine.process(frame, false);
        assertEquals(3, engine.slamInfo.markers.size());
        assertEquals(80f, engine.slamInfo.markers.get(1).screenPoints[0], 0.01f);
        assertEquals(135f, engine.slamInfo.markers.get(1).screenPoints[1], 0.01f);

        // Only u1's last mark, at (0.25, 0.75), goes. What remains is u1's first mark at 0.5·320 =
        // 160 and u2's mark at 0.75·320 = 240, still in the order they were added.
        engine.removeMarker("u1", false);
        engine.process(frame, false);
        assertEquals(2, engine.slamInfo.markers.size());
        assertEquals(160f, engine.slamInfo.markers.get(0).screenPoints[0], 0.01f);
        assertEquals(240f, engine.slamInfo.markers.get(1).screenPoints[0], 0.01f);
        engine.stopSlam(false);
    }
}
