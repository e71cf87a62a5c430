/*
 * Shows how long a push has run, as zero-padded hh:mm:ss, by redrawing a Chronometer's text on
 * each tick.
 */
package com.cysavan.mediaengine.livepush.callback;

import android.os.SystemClock;
import android.widget.Chronometer;

/**
 * 实时推流时间的刷新
 */
public class LeiaPushOnChronometerTickListener implements Chronometer.OnChronometerTickListener {
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        long time = SystemClock.elapsedRealtime() - chronometer.getBase();
        // Example: 3,725,000 ms elapsed gives h=1, m=125,000/60,000=2, s=5,000/1,000=5, shown as
        // 01:02:05. Hours are not capped, so 100 or more shows three digits.
        int h = (int) (time / 3600000);
        int m = (int) (time - h * 3600000) / 60000;
        int s = (int) (time - h * 3600000 - m * 60000) / 1000;
        String hh = h < 10 ? "0" + h : h + "";
        String mm = m < 10 ? "0" + m : m + "";
        String ss = s < 10 ? "0" + s : s + "";
        chronometer.setText(hh + ":" + mm + ":" + ss);
    }
}
