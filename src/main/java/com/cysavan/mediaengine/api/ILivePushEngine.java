/*
 * Declares the controls of a live push-streaming engine: preview, starting and stopping the push,
 * camera switching, status queries, teardown and an operation listener.
 */
package com.cysavan.mediaengine.api;

import com.cysavan.mediaengine.livepush.callback.LeiaPushOperationListener;

/**
 * 推流引擎
 */

public interface ILivePushEngine {



    boolean reportPushStreamingStatus();

    void stopPush(boolean clearLastScreen);

    int startPush();


    boolean switchCamera();




    boolean isPushStreaming();

    void destroy(boolean clearLastScreen);

    void startPreview();









    void setLeiaPushOperationListener(LeiaPushOperationListener leiaPushOperationListener);

}
