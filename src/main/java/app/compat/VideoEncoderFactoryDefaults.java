package app.compat;

import org.leiartc.CalledByNative;
import org.leiartc.VideoCodecInfo;
import org.leiartc.VideoEncoderFactory;

/**
 * Static fallbacks for the default methods of VideoEncoderFactory.
 */
public final class VideoEncoderFactoryDefaults {
    // 默认返回所有支持的编码器
    @CalledByNative
    public static VideoCodecInfo[] getImplementations(VideoEncoderFactory self) {
        // Every supported codec counts as an implementation; the result is exactly what
        // getSupportedCodecs returns.
        return self.getSupportedCodecs();
    }
}
