/*
 * Formats a chronometer's elapsed time as zero-padded hours, minutes and seconds on every tick,
 * replacing its default display.
 */
package com.cysavan.presentation.ui.activity

import android.os.SystemClock
import android.widget.Chronometer

object ElapsedTimeTickListener: Chronometer.OnChronometerTickListener{
    override fun onChronometerTick(chronometer: Chronometer) {
        val time = SystemClock.elapsedRealtime() - chronometer.base
        val h = (time / 3600000).toInt()
        // Example: time 3725000 ms gives h 1, m 2 and s 5, shown as 01:02:05.
        val m = (time - h * 3600000).toInt() / 60000
        val s = (time - h * 3600000 - m * 60000).toInt() / 1000
        val hh: String = (if (h < 10) "0$h" else h).toString()
        val mm: String = (if (m < 10) "0$m" else m).toString()
        val ss: String = (if (s < 10) "0$s" else s).toString()
        chronometer.text = "$hh:$mm:$ss"
    }
}
