/*
 * Stand-in for the pixels of a camera frame in an ImageReader (the native buffer behind ImageReader's SurfaceImage):
 * a YUV 4:2:0 test pattern the size of the reader, vertical bars of light and dark luma that move two pixels to the
 * right each frame (the image's timestamp counts the frames), and neutral chroma. Robolectric's shadow keeps the
 * image's size and format.
 */
package com.cysavan.stubs.camera;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowCameraImage extends ShadowImageReader.ShadowSurfaceImage {

    private static final int BAR = 32;
    private static final int STEP = 2;

    @RealObject
    private Image image;

    @Implementation
    @Override
    protected int getWidth() {
        return super.getWidth();
    }

    @Implementation
    @Override
    protected int getHeight() {
        return super.getHeight();
    }

    @Implementation
    @Override
    protected int getFormat() {
        return super.getFormat();
    }

    /**
     * Unlike Android, which throws IllegalStateException once the image is closed, this stub hands
     * out planes even after close.
     */
    @Implementation
    protected Image.Plane[] getPlanes() {
        int w = getWidth();
        int h = getHeight();
        int shift = (int) (image.getTimestamp() * STEP);
        byte[] y = new byte[w * h];
        for (int row = 0; row < h; row++) {
            for (int x = 0; x < w; x++) {
                y[row * w + x] = (byte) (((x + w - shift % w) / BAR) % 2 == 0 ? 200 : 56);
            }
        }
        byte[] u = new byte[(w / 2) * (h / 2)];
        byte[] v = new byte[u.length];
        Arrays.fill(u, (byte) 128);
        Arrays.fill(v, (byte) 128);
        return new Image.Plane[]{new Plane(y, w), new Plane(u, w / 2), new Plane(v, w / 2)};
    }

    private static class Plane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        Plane(byte[] data, int rowStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
