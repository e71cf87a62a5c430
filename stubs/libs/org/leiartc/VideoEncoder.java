/*
 * Stand-in for VideoEncoder of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a video encoder:
 * the rate control the code forwards.
 */
package org.leiartc;

public interface VideoEncoder {

    class BitrateAllocation {
    }

    class RateControlParameters {
        public final BitrateAllocation bitrate;
        public final double framerateFps;

        public RateControlParameters(BitrateAllocation bitrate, double framerateFps) {
            this.bitrate = bitrate;
            this.framerateFps = framerateFps;
        }
    }

    class ResolutionBitrateLimits {
    }

    VideoCodecStatus setRateAllocation(BitrateAllocation allocation, int framerate);
}
