package app.compat;

import org.leiartc.CalledByNative;
import org.leiartc.VideoCodecInfo;
import org.leiartc.VideoDecoderFactory;

/**
 * Static fallbacks for the default methods of VideoDecoderFactory.
 */
public final class VideoDecoderFactoryDefaults {

    /**
     * Always returns an empty array, so a factory using this advertises no codecs.
     */
    @CalledByNative
    public static VideoCodecInfo[] getSupportedCodecs(VideoDecoderFactory adapter) {
        return new VideoCodecInfo[0];
    }
}
