/*
 * On each tick, formats the time elapsed since the chronometer's base as hh:mm:ss and shows it.
 */
package com.cysavan.hisrtcengine.leialive.callback;

import android.os.SystemClock;
import android.widget.Chronometer;

/**
 * 推流计时。
 */
public class LeiaPushOnChronometerTickListener  implements Chronometer.OnChronometerTickListener {
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // 已经过的时间
        long time = SystemClock.elapsedRealtime() - chronometer.getBase();
        // Example: 3,725,000 ms gives h=1, remainder 125,000, m=2, remainder 5,000, s=5, shown as
        // 01:02:05.
        int h = (int) (time / 3600000);
        long remainder = time - h * 3600000;
        int m = (int)remainder / 60000;
        remainder = remainder - m * 60000;
        int s = (int)remainder / 1000;
        // Padding applies only below 10, so 100 hours shows as 100.
        String hh = h < 10 ? "0" + h : h + "";
        String mm = m < 10 ? "0" + m : m + "";
        String ss = s < 10 ? "0" + s : s + "";
        chronometer.setText(hh+":"+mm+":"+ss);
    }
}
