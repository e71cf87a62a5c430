/*
 * Declares the push-engine contract: listener setters, starting and stopping a push, heartbeat
 * reporting, push state, camera switching, preview start and teardown.
 */
package com.cysavan.hisrtcengine.leialive;

import android.content.Context;

import com.cysavan.hisrtcengine.leialive.callback.LeiaPushOperationListener;
import com.cysavan.hisrtcengine.leialive.callback.LeiaPushStateListener;

public interface ILivePushEngine {

     void setLeiaPushOperationListener(LeiaPushOperationListener listener);

     void setLeiaPushStateListener(LeiaPushStateListener listener);

     int startPush();

     void stopPush(boolean keepAudioMode);

     boolean reportPushStreamingStatus();

     boolean isPushStreaming();

     boolean switchCamera();

     void initPushStreamConfig(Context context, boolean initLiveShow);

     void startPreview();

     /**
      * The implementation forwards this boolean to stopPush as its keep-audio-mode flag.
      */
     void destroy(boolean mCallHold);


}
