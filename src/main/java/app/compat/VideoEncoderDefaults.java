/*
 * Supplies static bodies for VideoEncoder methods called from native code, each taking the encoder
 * as its first argument.
 */
package app.compat;

import org.leiartc.CalledByNative;
import org.leiartc.VideoCodecStatus;
import org.leiartc.VideoEncoder;

/**
 * Static fallbacks for the default methods of VideoEncoder.
 */
public final class VideoEncoderDefaults {

    @CalledByNative
    public static VideoCodecStatus setRates(VideoEncoder adapter,
                                            VideoEncoder.RateControlParameters rcParameters) {
        // The fractional frame rate is rounded up, so 29.97 fps is passed as 30 and 0.5 as 1.
        return adapter.setRateAllocation(
                rcParameters.bitrate, (int) Math.ceil(rcParameters.framerateFps));
    }

    @CalledByNative
    public static boolean isHardwareEncoder(VideoEncoder adapter) {
        // Reports hardware for every encoder, whatever the adapter.
        return true;
    }

    @CalledByNative
    public static long createNativeVideoEncoder(VideoEncoder encoder){
        return 0L;
    }

    @CalledByNative
    public static VideoEncoder.ResolutionBitrateLimits[] getResolutionBitrateLimits(VideoEncoder encoder){
        return new VideoEncoder.ResolutionBitrateLimits[0];
    }
}
