/*
 * Keeps one shared map from user id to render view and turns the engine's frame callbacks into
 * drawn frames. Each callback first passes the frame on to an optional outside callback. It then
 * picks a view: per-user frames through the user id that the model derives from the openId, and
 * mixed frames through the local user id. Byte frames are split into three I420 planes copied into
 * new arrays. GLES frames are wrapped with their texture id and matrix. A per-user rotation is
 * kept beside each view but is only stored and read here.
 */
package com.cysavan.youmeengine;

import android.util.LongSparseArray;

import com.miriren.common.utils.XLog;
import com.alvivan.voiceengine.VideoMgr;
import com.alvivan.voiceengine.video.SurfaceViewRenderer;
import com.alvivan.voiceengine.video.VideoBaseRenderer;

import java.nio.ByteBuffer;

/**
 * 用于管理多个用户的视频渲染
 */
public class VideoRenderer implements VideoMgr.VideoFrameCallback {
    private static final String TAG = "VideoRenderer";

    /**
     * Keyed by user id. Adding a second view for the same id replaces the first.
     */
    private LongSparseArray<RenderInfo> renderers;
    private AlviVanModel model;
    private long localUserId;
    private VideoMgr.VideoFrameCallback videoFrameCallback;
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final VideoRenderer instance = new VideoRenderer();

    private VideoRenderer(){
        renderers = new LongSparseArray<>();
        // Until setLocalUserId is called, mixed frames go to whatever view is registered under id
        // 0.
        localUserId = 0;
        model = new AlviVanModel();
    }

    public static VideoRenderer getInstance(){
        return instance;
    }

    /**
     * Drops every registered view but keeps the local user id and the outside callback.
     */
    public void init(){
        renderers.clear();
    }

    public void setLocalUserId(long userId){
        localUserId = userId;
    }

    public int addRender(long userId, SurfaceViewRenderer view){
        // Each new entry starts at rotation 0, even when it replaces an entry that had been
        // rotated.
        RenderInfo renderer = new RenderInfo(0,view);
        renderers.put(userId,renderer);
        XLog.i(TAG,"addRender userId:"+userId);
        return 0;
    }

    public int getRenderSize(){
        return renderers.size();
    }

    public int  deleteRender(long userId){
        renderers.remove(userId);
        XLog.i(TAG,"deleteRender userId:"+userId);
        return 0;
    }

    public void deleteAllRender(){
        renderers.clear();
    }

    public RenderInfo getRenderInfo(long userId) {
        if(renderers != null) {
            return renderers.get(userId);
        }
        return null;
    }

    @Override
    public int onVideoRenderFilterCallback(int ydata, int udata, int vdata, int reqWidth, int reqHeight) {
        return 0;
    }

    @Override
    public void onVideoFrameCallback(String openId, byte[] data, int length, int width, int height, int fmt, long timestamp) {
        //如果在游戏返回了回调函数则将数据传给游戏层
        if(videoFrameCallback != null){
            videoFrameCallback.onVideoFrameCallback(openId,data,length,width,height,fmt,timestamp);
        }

        long useid = model.transferUserId(openId);
        //根据不同的用户分别渲染不同用户上传的原始数据
        RenderInfo renderInfo = renderers.get(useid);
        if(renderInfo != null){
            // Stride and length of each plane for a planar 4:2:0 frame. For 640x480 the strides
            // are 640, 320 and 320; the Y plane takes 307200 bytes and U and V take 76800 each,
            // starting at offsets 307200 and 384000. The data must hold at least width*height*3/2
            // bytes, or arraycopy throws IndexOutOfBoundsException.
            int [] stripy = new int[3];
            stripy[0]= width;
            stripy[1] = stripy[2] = width/2;
            int rlen1 = width * height;
            int rlen2 = rlen1 / 4;
            byte[] r1 = new byte[rlen1];
            byte[] r2 = new byte[rlen2];
            byte[] r3 = new byte[rlen2];
            System.arraycopy(data,0,r1,0,rlen1);
            System.arraycopy(data,rlen1,r2,0,rlen2);
            System.arraycopy(data,rlen1+rlen2,r3,0,rlen2);
            ByteBuffer[] ydataBuf   = {ByteBuffer.wrap(r1), ByteBuffer.wrap(r2), ByteBuffer.wrap(r3)};
            VideoBaseRenderer.I420Frame frame = new VideoBaseRenderer.I420Frame(width,height,0,stripy,ydataBuf);
            renderInfo.view.renderFrame(frame);
        }
    }

    @Override
    public void onVideoFrameMixed(byte[] data, int length, int width, int height, int fmt, long timestamp) {
        if(videoFrameCallback != null){
            videoFrameCallback.onVideoFrameMixed(data,length,width,height,fmt,timestamp);
        }
        // Mixed frames have no openId, so they always go to the local user's view.
        RenderInfo renderInfo = renderers.get(localUserId);
        if(renderInfo != null){
            int [] stripy = new int[3];
            stripy[0]= width;
            stripy[1] = stripy[2] = width/2;
            int rlen1 = width * height;
            int rlen2 = rlen1 / 4;
            byte[] r1 = new byte[rlen1];
            byte[] r2 = new byte[rlen2];
            byte[] r3 = new byte[rlen2];
            System.arraycopy(data,0,r1,0,rlen1);
            System.arraycopy(data,rlen1,r2,0,rlen2);
            System.arraycopy(data,rlen1+rlen2,r3,0,rlen2);
            ByteBuffer[] ydataBuf   = {ByteBuffer.wrap(r1), ByteBuffer.wrap(r2), ByteBuffer.wrap(r3)};
            VideoBaseRenderer.I420Frame frame = new VideoBaseRenderer.I420Frame(width,height,0,stripy,ydataBuf);
            renderInfo.view.renderFrame(frame);
        }
    }

    @Override
    public void onVideoFrameCallbackGLES(String openId, int format, int viewID, float[] matrix, int width, int height, long timestamp) {
        if(videoFrameCallback != null){
            videoFrameCallback.onVideoFrameCallbackGLES(openId,format,viewID,matrix,width,height,timestamp);
        }

        // Same user-id mapping as the byte path; only the texture id and matrix are passed on,
        // with no copy.
        long useid = model.transferUserId(openId);
        RenderInfo renderInfo = renderers.get(useid);
        if(renderInfo != null){
            final VideoBaseRenderer.I420Frame frame =
                    new VideoBaseRenderer.I420Frame(width, height, 0, viewID, matrix, format == 7);
            renderInfo.view.renderFrame(frame);
        }
    }

    @Override
    public void onVideoFrameMixedGLES(int format, int viewID, float[] matrix, int width, int height, long timestamp) {
        if(videoFrameCallback != null){
            videoFrameCallback.onVideoFrameMixedGLES(format,viewID,matrix,width,height,timestamp);
        }
        RenderInfo renderInfo = renderers.get(localUserId);
        if(renderInfo != null){
            final VideoBaseRenderer.I420Frame frame =
                    new VideoBaseRenderer.I420Frame(width, height, 0, viewID, matrix, format == 7);
            renderInfo.view.renderFrame(frame);
        }
    }

    /**
     * Returns 0 for a user with no registered view, the same value as an unrotated one.
     */
    public int getRotation(long userId) {
        RenderInfo renderInfo = renderers.get(userId);
        if (renderInfo != null) {
            return renderInfo.rotation;
        }
        return 0;
    }


    public void switchRotation(long userId) {
        RenderInfo renderInfo = renderers.get(userId);
        if (renderInfo != null) {
            // Moves in 90-degree steps: 0, 90, 180, 270, then back to 0. The wrap checks for
            // exactly 360, so a value stored through setRotation that is not a multiple of 90,
            // such as 45, keeps growing past 360.
            renderInfo.rotation += 90;
            renderInfo.rotation = renderInfo.rotation == 360 ? 0 : renderInfo.rotation;
        }
    }


    public void setRotation(long userId, int rotation) {
        XLog.i(TAG,"setRotation: id=" + userId + ",rotation=" + rotation);
        RenderInfo renderInfo = renderers.get(userId);
        if (renderInfo != null) {
            // The value is stored unchecked. For an unknown user only the log line happens.
            renderInfo.rotation = rotation;
        }
    }

    /**
     * Only one outside callback is held; a new one replaces the old.
     */
    public void setFrameCallback(VideoMgr.VideoFrameCallback callback){
        videoFrameCallback = callback;
    }

    public void removeFrameCallback(){
        videoFrameCallback = null;
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the VideoRenderer that
     * created it.
     */
    public class RenderInfo{
        public int rotation;
        public SurfaceViewRenderer view;
        public RenderInfo(int rot, SurfaceViewRenderer surfaceViewRenderer) {
            rotation = rot;
            view = surfaceViewRenderer;
        }
    }
}
