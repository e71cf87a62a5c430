/*
 * Writes a one-shot snapshot of the device's audio state to the log and returns nothing. It logs
 * vendor speaker and mic parameters, then input devices and active recordings, each only on API
 * levels that support those calls, then the audio and ringer modes.
 */
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;

import com.miriren.common.utils.XLog;

import java.util.List;

public class AudioTestUtil {
    private static final String TAG = "AudioTestUtil";

    public static void printAudioInfo(Context context) {
        int version = Build.VERSION.SDK_INT;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The strings returned by the audio hardware for these keys are logged unchanged, so their
        // format depends on the device.
        XLog.i(TAG, "speaker: " + audioManager.getParameters("speaker")
                + " mic: " + audioManager.getParameters("mic_group"));
        // getDevices exists only from API 23, so older devices skip this block.
        if (version >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] inputList = (audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS));
            if (inputList != null) {
                for (AudioDeviceInfo info : inputList) {
                    XLog.i(TAG, "in id: " + info.getId() + " productName: " + info.getProductName() + " type: " + info.getType());
                }
            }
        }
        // getActiveRecordingConfigurations exists only from API 24; an empty list logs nothing.
        if (version >= Build.VERSION_CODES.N) {
            List<AudioRecordingConfiguration> configurations = audioManager.getActiveRecordingConfigurations();

            for (AudioRecordingConfiguration info : configurations) {
                XLog.i(TAG, "id: " + info.getAudioDevice().getId() + " type: " + info.getAudioDevice().getType() + " sessionId: " + info.getClientAudioSessionId() + " client format: " + info.getClientFormat());
            }
        }
        // Both modes are logged as raw integers, for example 0 for MODE_NORMAL.
        XLog.i(TAG, "mode: " + audioManager.getMode());
        XLog.i(TAG, "ringerMode: " + audioManager.getRingerMode());
    }
}
