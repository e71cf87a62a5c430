/*
 * Turns a captured frame into an adapted one by cropping and scaling its buffer per the adaptation
 * parameters, then hands it to the processor's single-argument onFrameCaptured.
 */
package app.compat;

import androidx.annotation.Nullable;

import org.leiartc.VideoFrame;
import org.leiartc.VideoProcessor;

/**
 * Static fallbacks for the default methods of VideoProcessor.
 */
public final class VideoProcessorDefaults {

    @Nullable
    public static VideoFrame adaptFrame(
            VideoFrame frame, VideoProcessor.FrameAdaptationParameters parameters) {
        // A drop request yields null, which onFrameCaptured treats as a skip.
        if (parameters.drop) {
            return null;
        }

        final VideoFrame.Buffer adaptedBuffer = frame.getBuffer().cropAndScale(parameters.cropX,
                parameters.cropY, parameters.cropWidth, parameters.cropHeight, parameters.scaleWidth,
                parameters.scaleHeight);

        // Keeps the source rotation but takes the timestamp from the parameters.
        return new VideoFrame(adaptedBuffer, frame.getRotation(), parameters.timestampNs);
    }

    /**
     * Adapts the frame and passes it on to the processor; dropped frames are skipped.
     */
    public static void onFrameCaptured(VideoProcessor self, VideoFrame frame, VideoProcessor.FrameAdaptationParameters parameters) {
        final VideoFrame adaptedFrame = app.compat.VideoProcessorDefaults.adaptFrame(frame, parameters);
        if (adaptedFrame != null) {
            self.onFrameCaptured(adaptedFrame);
            // The adapted frame is released right after the call; the incoming frame is left to
            // the caller.
            adaptedFrame.release();
        }
    }
}
