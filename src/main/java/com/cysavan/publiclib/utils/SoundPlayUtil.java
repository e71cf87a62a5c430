/*
 * Plays the app's sound cues from one shared instance built on the application context. The ring
 * is a looping MediaPlayer made anew for each ring and freed by stopRing. The shutter and the
 * tones reuse objects made on first use, and audio focus keeps its one request so it can be given
 * back. release frees these and drops the instance, so the next getInstance starts fresh.
 */
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import com.cysavan.publiclib.R;
import com.miriren.common.utils.XLog;

/**
 * The app's sounds: the looping ring of an incoming call, the shutter, the end of a call and a
 * new message; and audio focus for calls.
 */
public class SoundPlayUtil {
    private static final String TAG = "SoundPlayUtil";

    private static SoundPlayUtil sInstance;

    private final Context mContext;
    private MediaPlayer mRingPlayer;
    private MediaActionSound mActionSound;
    private ToneGenerator mToneGenerator;
    private AudioFocusRequest mFocusRequest;

    private SoundPlayUtil(Context context) {
        // The application context keeps the long-lived singleton from holding an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized SoundPlayUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SoundPlayUtil(context);
        }
        return sInstance;
    }

    public synchronized void playRing() {
        // A ring already playing is left running, so repeated calls don't restart it.
        if (mRingPlayer != null && mRingPlayer.isPlaying()) return;
        stopRing();
        mRingPlayer = MediaPlayer.create(mContext, R.raw.ring);
        // MediaPlayer.create returns null when the resource can't be prepared.
        if (mRingPlayer == null) {
            XLog.e(TAG, "playRing: ring can't be played");
            return;
        }
        mRingPlayer.setLooping(true);
        mRingPlayer.start();
    }

    public synchronized void stopRing() {
        if (mRingPlayer != null) {
            if (mRingPlayer.isPlaying()) mRingPlayer.stop();
            // A released player can't be reused, hence the null; the next ring creates a new one.
            mRingPlayer.release();
            mRingPlayer = null;
        }
    }

    public synchronized void playShootSound() {
        if (mActionSound == null) {
            mActionSound = new MediaActionSound();
            // Loading ahead lets the first play start sooner.
            mActionSound.load(MediaActionSound.SHUTTER_CLICK);
        }
        mActionSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    public void playEndCallSound() {
        playTone(ToneGenerator.TONE_PROP_PROMPT, 300);
    }

    public void playReceiveMsgSound() {
        playTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    private synchronized void playTone(int tone, int durationMs) {
        try {
            if (mToneGenerator == null) {
                // Volume 80 on ToneGenerator's 0 to 100 scale. If creation throws, the error is
                // logged and the field stays null, so the next tone tries again.
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            // startTone returns at once, and the tone stops by itself after durationMs.
            mToneGenerator.startTone(tone, durationMs);
        } catch (RuntimeException e) {
            XLog.e(TAG, "playTone: " + e.getMessage());
        }
    }

    /**
     * Takes audio focus for a call when isPlay is true, and gives it back when false.
     */
    public synchronized void requestAudioFocus(Context context, boolean isPlay) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        if (isPlay) {
            if (mFocusRequest == null) {
                mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build())
                        .build();
            }
            // The same request object is kept because abandonAudioFocusRequest must get the one
            // that was used to request focus.
            audioManager.requestAudioFocus(mFocusRequest);
        } else if (mFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(mFocusRequest);
            mFocusRequest = null;
        }
    }

    public static synchronized void release() {
        if (sInstance == null) return;
        sInstance.stopRing();
        if (sInstance.mActionSound != null) sInstance.mActionSound.release();
        if (sInstance.mToneGenerator != null) sInstance.mToneGenerator.release();
        sInstance = null;
    }
}
