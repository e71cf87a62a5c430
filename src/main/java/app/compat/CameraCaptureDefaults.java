/*
 * Gives the two deprecated media-recorder operations of CameraVideoCapturer static bodies, each
 * taking the capturer as an explicit self argument.
 */
package app.compat;

import android.media.MediaRecorder;

import org.leiartc.CameraVideoCapturer;

/**
 * Static fallbacks for the default methods of CameraVideoCapturer.
 */
public final class CameraCaptureDefaults {

    @Deprecated
    public static void addMediaRecorderToCamera(CameraVideoCapturer self, MediaRecorder mediaRecorder,
                                                CameraVideoCapturer.MediaRecorderHandler resultHandler) {
        // Every call fails at once; nothing is attached and resultHandler is never invoked.
        throw new UnsupportedOperationException(
                "Deprecated and not implemented.");
    }

    @Deprecated
    public static void removeMediaRecorderFromCamera(CameraVideoCapturer self,
                                                     CameraVideoCapturer.MediaRecorderHandler resultHandler) {
        // Same behaviour as addMediaRecorderToCamera: the handler is never called.
        throw new UnsupportedOperationException(
                "Deprecated and not implemented.");
    }
}
