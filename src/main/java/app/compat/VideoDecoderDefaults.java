package app.compat;

import org.leiartc.CalledByNative;
import org.leiartc.VideoDecoder;

/**
 * Static fallbacks for the default methods of VideoDecoder.
 */
public final class VideoDecoderDefaults {

    /**
     * Always returns 0L, so native code gets a zero handle for this decoder.
     */
    @CalledByNative
    public static long createNativeVideoDecoder(VideoDecoder adapter) {
        return 0L;
    }
}
