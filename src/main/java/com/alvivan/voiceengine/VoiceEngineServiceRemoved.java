/*
 * Service whose onCreate runs AlviVanManager.Init with the service itself as context, once each
 * time the system creates it. Start requests only log and return the Service defaults.
 */
package com.alvivan.voiceengine;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.alvivan.voiceengine.mgr.AlviVanManager;

/**
 * Bound service that starts AlviVanManager when created and hands local clients this instance
 * through LocalBinder.
 */
public class VoiceEngineServiceRemoved extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        Log.v(TAG, "ServiceDemo onBind");

        // Every client gets the same binder, created together with the service.
        return mBinder;
    }

    @SuppressLint("InlinedApi")
	@Override
    public void onCreate() {
        final String m = "ServiceDemo onCreate";
        Log.v(TAG, m);
        super.onCreate();

        // Runs after super.onCreate, so the service is fully set up as a Context.
        AlviVanManager.Init(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v(TAG, "ServiceDemo onStart");
        super.onStart(intent, startId);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "ServiceDemo onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
    
    @Override
    public void onDestroy() {
    }

    public class LocalBinder extends Binder {
        String stringToSend = "I'm the test String";

        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        VoiceEngineServiceRemoved getService() {
            Log.i("TAG", "getService ---> " + VoiceEngineServiceRemoved.this);
            return VoiceEngineServiceRemoved.this;
        }
    }

    private static final String TAG = "VoiceEngineService";
    private final IBinder mBinder = new LocalBinder();
}
