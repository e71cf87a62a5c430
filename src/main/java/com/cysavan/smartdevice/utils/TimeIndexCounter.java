/*
 * Sums the absolute gaps between successive microsecond timestamps given to calcTotalTime; the
 * first call, or one after reset, only records its timestamp and adds zero.
 */
package com.cysavan.smartdevice.utils;

public class TimeIndexCounter {

    private int timeIndex;

    private long lastTimeUs;

    public void calcTotalTime(long newTimeUs) {
        if (lastTimeUs <= 0) {
            lastTimeUs = newTimeUs;
        }
        int timestampDifUs = (int) (newTimeUs - lastTimeUs);
        lastTimeUs = newTimeUs;
        timeIndex += Math.abs(timestampDifUs);
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    public void reset() {
        lastTimeUs = 0;
        timeIndex = 0;
    }
}
