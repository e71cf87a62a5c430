/*
 * A SurfaceViewRenderer that tags itself with a user id for its log lines and keeps the
 * SurfaceHolder from its latest surface callback. Each override runs the parent's handling and
 * records the holder, so one view per user can be placed on screen.
 */
package com.cysavan.youmeengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.miriren.common.utils.XLog;
import com.alvivan.voiceengine.video.SurfaceViewRenderer;

//如果你想在你的程序中出现多个画面，请参考这个类来继承SurfaceViewRenderer
public class SurfaceViewRenderImpl extends SurfaceViewRenderer {
    private static final String TAG = "SurfaceImplTAG";
    /**
     * Used only in log messages here; it stays 0 until setUserId is called.
     */
    private long userId;
    private SurfaceHolder surfaceHolder;

    /**
     * Returns the holder from the most recent created, changed or destroyed callback, so after
     * surfaceDestroyed it is the destroyed surface's holder; null before the first callback.
     */
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }
    public SurfaceViewRenderImpl(Context context) {
        super(context);
    }

    public SurfaceViewRenderImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //设置该渲染窗口对应的用户ID
    public void setUserId(long userId){
        this.userId = userId;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        XLog.i(TAG,"surfaceCreated: " + userId);
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        XLog.i(TAG,"surfaceChanged: width: %d, height: %d,id=%s",width,height,userId);
        super.surfaceChanged(holder, format, width, height);
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        XLog.i(TAG,"surfaceDestroyed: " + userId);
        surfaceHolder = holder;
    }
}
